/*
 * Shows a modal for choosing observations that are stored as comma-separated text.
 * ObservationDialog loads the observation list for the saved server and token, filters it by item
 * and search text, and passes the result to ObservationDialogContent inside a card on a dimmed
 * backdrop. The selection is a list of description strings, seeded by splitting the incoming text
 * on commas. Deletion goes through a confirmation AlertDialog: its confirm button raises a flag,
 * and an effect keyed on that flag deletes the entry, pauses, reloads the list and removes the
 * description from the selection. NewObservationField, ObservationChips and ObservationChip
 * provide the text entry row, the grid of entries and a single entry.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.models.api.Observations
import com.talsadex.talsadex_food.ui.components.textFields.AutoScrollingTextSimple
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.ObservationDeleteViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsFormViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsViewModel
import kotlinx.coroutines.delay

/**
 * Holds all dialog state and passes it down as plain values. Only onSave and onDismiss lead out to
 * the caller.
 */
@Composable
fun ObservationDialog(
    currentObservation: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
    observationsViewModel: ObservationsViewModel,
    observationsFormViewModel: ObservationsFormViewModel,
    observationsDeleteViewModel: ObservationDeleteViewModel,
    itemId: Int?,
    filterByItem: Boolean = false,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // A missing token becomes "" and is still passed to every view-model call below.
    val token = sharedPref.getString("token", "") ?: ""
    val fqdn = getSavedFqdn(context) ?: ""

    // Keyed on currentObservation. For example, " SIN SAL, ,EXTRA QUESO," becomes ["SIN SAL",
    // "EXTRA QUESO"] after trimming and dropping empty pieces.
    val observations = remember(currentObservation) {
        currentObservation.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toMutableList()
    }

    // remember has no key, so the state keeps the first parsed list for the life of the dialog. A
    // new currentObservation arriving while the dialog is open does not reset the selection.
    var selectedObservations by remember { mutableStateOf(observations) }
    // Rebuilt on every recomposition from the current selection. For example, ["A", "B"] becomes
    // "A, B".
    var selectedText = selectedObservations.joinToString(", ")
    val maxLength = 80
    // allObservations stays null until the LiveData emits, so the filter below treats that case as
    // an empty list.
    val allObservations by observationsViewModel.observations.observeAsState()
    val isLoading by observationsViewModel.isLoading.observeAsState(false)
    val errorMessage by observationsViewModel.error.observeAsState()

    var newObservationText by remember { mutableStateOf("") }
    var isSavingObservation by remember { mutableStateOf(false) }
    var createObservationErrorMessage by remember { mutableStateOf<String?>(null) }
    var showSuccessMessage by remember { mutableStateOf(false) }

    var searchText by remember { mutableStateOf("") }
    var showAddObservationForm by remember { mutableStateOf(false) }

    // Estados para el diálogo de eliminación
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Holds the whole Observations object so the effect can read both its id for the delete call
    // and its description for pruning the selection.
    var selectedObservationToDelete by remember { mutableStateOf<Observations?>(null) }
    var deleteInProgress by remember { mutableStateOf(false) }
    var deleteErrorMessage by remember { mutableStateOf<String?>(null) }
    // Trigger flag. Setting it true is the only way the delete effect does any work.
    var deleteAndRefresh by remember { mutableStateOf(false) }

    // Filters by item first, then by search text. With filterByItem = true and itemId = 3, only
    // entries whose item_id is 3 are kept. A search of "sal" then also matches "SIN SAL", because
    // the match ignores case. A blank search leaves the list as it is.
    val filteredObservations = remember(allObservations, searchText, filterByItem, itemId) {
        val baseList = allObservations ?: emptyList()
        val filteredByItem = if (filterByItem && itemId != null) {
            baseList.filter { it.item_id == itemId }
        } else {
            baseList
        }

        if (searchText.isNotBlank()) {
            filteredByItem.filter { it.description.contains(searchText, ignoreCase = true) }
        } else {
            filteredByItem
        }
    }

    // Runs again whenever fqdn changes, so the form view model always targets the current server.
    LaunchedEffect(fqdn) {
        observationsFormViewModel.initializeApiService(fqdn)
    }

    // Keyed on Unit, so the list is fetched once when the dialog enters composition. Later reloads
    // happen only after a delete.
    LaunchedEffect(Unit) {
        observationsViewModel.recordObservations(token, fqdn)
    }

    // Manejar la eliminación con delay
    LaunchedEffect(deleteAndRefresh) {
        // The effect also runs on first composition and when the flag is reset to false, so this
        // guard makes those runs do nothing.
        if (deleteAndRefresh && selectedObservationToDelete != null) {
            // Copied into a local because selectedObservationToDelete is cleared further down
            // while this coroutine still needs the id and description.
            val observationToDelete = selectedObservationToDelete!!
            deleteInProgress = true
            deleteErrorMessage = null

            // Iniciar eliminación
            observationsDeleteViewModel.deleteObservation(token, fqdn, observationToDelete.id.toString())

            // Esperar antes de refrescar
            delay(700)

            // Refrescar datos
            deleteInProgress = false

            // The list reloads after a fixed 700 ms pause and does not wait for any completion
            // signal from the delete view model.
            observationsViewModel.recordObservations(token, fqdn)
            // Matches by description, so every selected string equal to the deleted entry's
            // description is removed.
            selectedObservations = selectedObservations.filter { it != observationToDelete.description }.toMutableList()
            showDeleteDialog = false
            selectedObservationToDelete = null
            // Reset last. Changing the key starts the effect again, but the guard above stops it
            // at once.
            deleteAndRefresh = false
        }
    }

    // Marca la observación seleccionada para que el efecto la elimine
    fun handleDeleteObservation() {
        // Does nothing unless a target is set. Otherwise it only raises the flag; the
        // LaunchedEffect above does the actual work.
        if (selectedObservationToDelete != null) {
            deleteAndRefresh = true
        }
    }

    // Fills the screen with a half-transparent black scrim and centres the card on it. The
    // caller's modifier is applied to the card, not to the scrim.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f)),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = modifier,
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.White
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 8.dp
            )
        ) {
            ObservationDialogContent(
                selectedText = selectedText,
                maxLength = maxLength,
                filterByItem = filterByItem,
                itemId = itemId,
                observationsFormViewModel = observationsFormViewModel,
                token = token,
                observationsViewModel = observationsViewModel,
                fqdn = fqdn,
                onDismiss = onDismiss,
                filteredObservations = filteredObservations,
                isLoading = isLoading,
                errorMessage = errorMessage,
                allObservations = allObservations,
                selectedObservations = selectedObservations,
                searchText = searchText,
                showAddObservationForm = showAddObservationForm,
                selectedObservationToDelete = selectedObservationToDelete,
                showDeleteDialog = showDeleteDialog,
                newObservationText = newObservationText,
                isSavingObservation = isSavingObservation,
                createObservationErrorMessage = createObservationErrorMessage,
                showSuccessMessage = showSuccessMessage,
                onSave = onSave
            )
        }
    }

    // Diálogo de confirmación para eliminar
    if (showDeleteDialog) {
        // Appears only while showDeleteDialog is true.
        AlertDialog(
            onDismissRequest = {
                if (!deleteInProgress) {
                    // While a delete is in progress, outside taps and back presses are ignored, so
                    // the target cannot be cleared mid-delete.
                    showDeleteDialog = false
                    selectedObservationToDelete = null
                }
            },
            title = { Text("Eliminar Observación") },
            text = {
                Column {
                    Text("¿Está seguro de que desea eliminar la observación:")
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        "\"${selectedObservationToDelete?.description ?: ""}\"",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("Esta acción no se puede deshacer.")

                    // Shown only when deleteErrorMessage holds text. The effect above clears it at
                    // the start of each delete.
                    if (deleteErrorMessage != null) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = deleteErrorMessage!!,
                            color = Color.Red,
                            fontSize = 12.sp
                        )
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = { handleDeleteObservation() },
                    enabled = !deleteInProgress,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Red
                    )
                ) {
                    // Receives the progress flag so the label can reflect a running delete. The
                    // button itself is disabled during that time.
                    ObservationDeleteButtonLabel(deleteInProgress)
                }
            },
            dismissButton = {
                Button(
                    onClick = {
                        if (!deleteInProgress) {
                            // Same guard as onDismissRequest, so Cancel cannot close the dialog
                            // while a delete is running.
                            showDeleteDialog = false
                            selectedObservationToDelete = null
                        }
                    },
                    enabled = !deleteInProgress,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Gray
                    )
                ) {
                    Text("Cancelar")
                }
            }
        )
    }
}

/**
 * Stateless input row: the text and the flags come from the caller, and edits go back through
 * onNewObservationTextChange.
 */
@Composable
fun NewObservationField(
    newObservationText: String,
    onNewObservationTextChange: (String) -> Unit,
    isSavingObservation: Boolean,
    createObservationErrorMessage: String?,
    showSuccessMessage: Boolean,
    onAddNewObservation: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
    ) {
        Text(
            text = "Buscar o Crear observación:",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = newObservationText,
                onValueChange = {
                    val capitalizedText = it.uppercase()
                    if (capitalizedText.length <= 25) {
                        onNewObservationTextChange(capitalizedText)
                    }
                },
                modifier = Modifier.weight(1f),
                readOnly = isSavingObservation,
                placeholder = { Text("Escriba su observación aquí", fontSize = 14.sp) },
                maxLines = 1,
                shape = RoundedCornerShape(8.dp)
            )

            Spacer(modifier = Modifier.width(8.dp))

            Button(
                onClick = onAddNewObservation,
                modifier = Modifier.padding(top = 8.dp),
                enabled = newObservationText.isNotBlank() && !isSavingObservation
            ) {
                // While saving, a spinner replaces the label inside the button.
                if (isSavingObservation) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text("Agregar")
                }
            }
        }

        // Counts characters after upper-casing. Because of the 25-character check above, it never
        // shows more than 25/25.
        Text(
            text = "${newObservationText.length}/25",
            color = Color.Gray,
            fontSize = 12.sp,
            textAlign = TextAlign.End,
            modifier = Modifier.fillMaxWidth()
        )

        // The error and success lines are independent, so both show if the caller sets both.
        if (createObservationErrorMessage != null) {
            Text(
                text = createObservationErrorMessage,
                color = Color.Red,
                fontSize = 12.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
            )
        }

        if (showSuccessMessage) {
            Text(
                text = "Observación creada con éxito",
                color = Color(0xFF00C853),
                fontSize = 12.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
            )
        }
    }
}

/**
 * Selection is decided by description string, not by id, so two entries with the same description
 * are highlighted together.
 */
@Composable
fun ObservationChips(
    observations: List<Observations>,
    selectedObservations: List<String>,
    onObservationClick: (String) -> Unit,
    onObservationLongClick: (Observations) -> Unit
) {
    // GridCells.Adaptive fits as many columns as the width allows with each at least 100 dp. For
    // example, 340 dp of width gives 3 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 100.dp),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        contentPadding = PaddingValues(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(observations) { observation ->
            ObservationChip(
                text = observation.description,
                selected = selectedObservations.contains(observation.description),
                onClick = { onObservationClick(observation.description) },
                onLongClick = { onObservationLongClick(observation) }
            )
        }
    }
}

/**
 * combinedClickable is experimental API, hence the opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ObservationChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .background(
                color = if (selected) Color(0xFFBBDEFB) else Color(0xFFE3F2FD),
                shape = RoundedCornerShape(16.dp)
            )
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongClick
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // The text is given full width and a fixed height of 20 dp inside the padded box.
        AutoScrollingTextSimple(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .height(20.dp),
            color = if (selected) Color(0xFF0D47A1) else Color(0xFF42A5F5),
            fontWeight = FontWeight.Medium,
            fontSize = 14.sp
        )
    }
}
