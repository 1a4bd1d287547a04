/*
 * Builds a full-screen overlay in which the user picks observation labels from a list loaded from
 * the server, adds new labels, and deletes a label after confirming. ObservationDialog owns all
 * state: it splits the incoming comma-separated text into a selection list and loads the list once
 * through observationsViewModel. It filters that list by item and by the text typed in
 * NewObservationField, then hands it to ObservationChips, whose ObservationChip tiles report taps
 * and long presses back up. Creating goes through observationsFormViewModel and deleting through
 * observationsDeleteViewModel, and each reloads the list after a success. "Guardar" returns the
 * selection joined with ", " through onSave, and "Cancelar" calls onDismiss.
 */
package com.talsadex.talsadex_food.ui.components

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.ui.components.textFields.AutoScrollingTextSimple
import com.talsadex.talsadex_food.models.api.Observations
import com.talsadex.talsadex_food.viewModel.ObservationDeleteViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsFormViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsViewModel

import kotlinx.coroutines.CompletableDeferred

/**
 * Every server call uses token and fqdn. itemId is used only when itemsByItem is true, both to
 * narrow the list and as the item of a newly created observation; otherwise new observations are
 * saved with a null item.
 */
@Composable
fun ObservationDialog(
    currentObservation: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
    observationsViewModel: ObservationsViewModel,
    observationsFormViewModel: ObservationsFormViewModel,
    observationsDeleteViewModel: ObservationDeleteViewModel,
    token: String,
    fqdn: String,
    itemId: Int?,
    itemsByItem: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The text is split on commas, and blank pieces are dropped after trimming, so "SIN SAL,
    // ,FRÍO" gives ["SIN SAL", "FRÍO"]. A description that itself contains a comma would come back
    // as two entries.
    val initialObservations = remember(currentObservation) {
        currentObservation.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toMutableList()
    }
    // The selection is held as a list of description strings, not as observation objects, so it
    // can be matched against the incoming text and the chips alike.
    var selectedObservations by remember { mutableStateOf(initialObservations) }
    // For example, ["SIN SAL", "FRÍO"] becomes "SIN SAL, FRÍO", whose length of 13 is shown
    // against the limit as 13/80.
    val selectedObservationsText = selectedObservations.joinToString(", ")

    // This stays null until the LiveData first emits, and every use below treats null as an empty
    // list.
    val observations by observationsViewModel.observations.observeAsState()
    val isLoading by observationsViewModel.isLoading.observeAsState(false)
    val error by observationsViewModel.error.observeAsState()

    var newObservationText by remember { mutableStateOf("") }
    var isSaving by remember { mutableStateOf(false) }
    var formErrorMessage by remember { mutableStateOf<String?>(null) }
    var showSuccessMessage by remember { mutableStateOf(false) }
    var searchText by remember { mutableStateOf("") }
    var selectionChanged by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var observationToDelete by remember { mutableStateOf<Observations?>(null) }
    var isDeleting by remember { mutableStateOf(false) }
    var deleteError by remember { mutableStateOf<String?>(null) }
    var deleteTriggered by remember { mutableStateOf(false) }

    // Filtra por ítem (si corresponde) y por el texto de búsqueda
    val filteredObservations = remember(observations, searchText, itemsByItem, itemId) {
        var list = observations ?: emptyList()
        if (itemsByItem && itemId != null) {
            list = list.filter { it.item_id == itemId }
        }
        if (searchText.isBlank()) {
            list
        } else {
            list.filter { it.description.contains(searchText, ignoreCase = true) }
        }
    }

    // Keyed on fqdn, so the form's service is set up again if the host changes; onSave also
    // repeats this before each save.
    LaunchedEffect(fqdn) {
        observationsFormViewModel.initializeApiService(fqdn)
    }

    // The Unit key runs this load only on the first composition of the dialog, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        observationsViewModel.recordObservations(token, fqdn)
    }

    // Keyed on the trigger flag, this effect restarts on each change of deleteTriggered. Resetting
    // the flag to false starts it again, but the guard below returns at once in that case.
    LaunchedEffect(deleteTriggered) {
        if (!deleteTriggered || observationToDelete == null) return@LaunchedEffect
        // The target is captured before any suspension, so the reload and selection update below
        // use the same observation even if the state changes meanwhile.
        val obs = observationToDelete!!

        isDeleting = true
        deleteError = null
        // The delete view model reports through a callback, and the deferred turns that callback
        // into a value this coroutine can suspend on until the result arrives.
        val deleted = CompletableDeferred<Boolean>()
        observationsDeleteViewModel.deleteObservation(token, fqdn, obs.id.toString()) { deleted.complete(it) }

        // The list is reloaded only once the delete call has reported back. A failed delete keeps
        // the confirm dialog open with its error and leaves the list and the selection as they were.
        val success = deleted.await()

        // The flag is cleared before branching, so the confirm and cancel buttons are enabled
        // again whether the delete succeeded or failed.
        isDeleting = false
        if (!success) {
            deleteError = "No se pudo eliminar la observación"
            // The trigger must go back to false here; otherwise a second "Eliminar" press would
            // set an unchanged value and would not restart the effect.
            deleteTriggered = false
            return@LaunchedEffect
        }

        // Recargar lista
        observationsViewModel.recordObservations(token, fqdn)

        // Actualizar selección
        selectedObservations = selectedObservations.filter { it != obs.description }.toMutableList()

        // Cerrar estados
        showDeleteDialog = false
        // The confirm dialog hides and its target clears only here, after the delete. While
        // isDeleting is true, the dismiss paths below refuse to close it.
        observationToDelete = null
        // Setting this to false restarts the effect one more time, and that run stops at the
        // guard.
        deleteTriggered = false
    }

    // This only raises the flag that the effect above is keyed on. It does nothing when no
    // observation is targeted.
    fun handleDeleteObservation() {
        if (observationToDelete != null) {
            deleteTriggered = true
        }
    }

    // This limit is only displayed in the counter next to the joined selection.
    val maxCharacters = 80

    // The dialog is drawn as a half-transparent black layer filling the parent with the card
    // centred on it, rather than as a separate window.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f)),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = modifier,
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                Text(
                    text = "Observaciones",
                    color = Color(0xFF003366),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(8.dp))

                // Observaciones seleccionadas y su longitud frente al máximo
                Text(
                    text = selectedObservationsText,
                    color = Color.Gray,
                    fontSize = 12.sp
                )
                Text(
                    text = "${selectedObservationsText.length}/$maxCharacters",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Gray,
                    fontSize = 12.sp,
                    textAlign = TextAlign.End
                )

                // Typing also drives searchText, so the chip list narrows as the user types a new
                // label, and any earlier error or success message is cleared.
                NewObservationField(
                    newObservationText = newObservationText,
                    onNewObservationTextChange = {
                        newObservationText = it
                        searchText = it
                        formErrorMessage = null
                        showSuccessMessage = false
                    },
                    isSaving = isSaving,
                    errorMessage = formErrorMessage,
                    showSuccessMessage = showSuccessMessage,
                    onSave = {
                        isSaving = true
                        formErrorMessage = null
                        showSuccessMessage = false
                        observationsFormViewModel.initializeApiService(fqdn)
                        observationsFormViewModel.saveObservations(
                            token = token,
                            active = 1,
                            description = newObservationText,
                            itemId = if (itemsByItem) itemId else null
                        ) { success ->
                            isSaving = false
                            // On success the field and the search are cleared and the list is
                            // reloaded, so the new label appears among the chips. It is not added
                            // to the selection.
                            if (success) {
                                showSuccessMessage = true
                                newObservationText = ""
                                searchText = ""
                                observationsViewModel.recordObservations(token, fqdn)
                            } else {
                                // On failure the typed text is kept, so the user can press
                                // "Agregar" again.
                                formErrorMessage = "No se pudo guardar la observación"
                            }
                        }
                    }
                )

                Spacer(modifier = Modifier.height(8.dp))

                // The value is copied into a local because a delegated state property cannot be
                // smart-cast to non-null inside the branch below.
                val loadError = error
                // The branches are checked in order, so the spinner takes precedence over an
                // error, and an error over the empty message. The empty check uses the unfiltered
                // list, so a search with no matches shows an empty grid instead of the message.
                when {
                    isLoading -> {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator()
                        }
                    }

                    loadError != null -> {
                        Text(
                            text = loadError,
                            color = Color.Red,
                            fontSize = 12.sp
                        )
                    }

                    observations.isNullOrEmpty() -> {
                        Text(
                            text = "No hay observaciones registradas",
                            color = Color.Gray,
                            fontSize = 12.sp
                        )
                    }

                    else -> {
                        // A weight without fill lets the grid take only the height it needs while
                        // still shrinking when space runs out, which keeps the button row below it
                        // on screen.
                        Box(modifier = Modifier.weight(1f, fill = false)) {
                            ObservationChips(
                                observations = filteredObservations,
                                selectedObservations = selectedObservations,
                                onObservationClick = { description ->
                                    selectedObservations = if (selectedObservations.contains(description)) {
                                        // A tap toggles membership. Tapping "FRÍO" when the
                                        // selection is ["SIN SAL", "FRÍO"] leaves ["SIN SAL"], and
                                        // tapping it again appends it at the end.
                                        selectedObservations.filter { it != description }.toMutableList()
                                    } else {
                                        (selectedObservations + description).toMutableList()
                                    }
                                    selectionChanged = true
                                },
                                onObservationLongClick = { observation ->
                                    observationToDelete = observation
                                    showDeleteDialog = true
                                }
                            )
                        }
                    }
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    horizontalArrangement = Arrangement.End
                ) {
                    // Cancelling hands nothing back, so any changes to the selection are dropped
                    // by the caller.
                    Button(
                        onClick = onDismiss,
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Gray)
                    ) {
                        Text("Cancelar")
                    }

                    Spacer(modifier = Modifier.width(8.dp))

                    // The same joined text shown at the top of the card is what the caller
                    // receives.
                    Button(onClick = { onSave(selectedObservationsText) }) {
                        Text("Guardar")
                    }
                }
            }
        }
    }

    // This dialog appears on top of the overlay only after a long press has set the target
    // observation.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = {
                // Solo permitir cerrar si no está en proceso de eliminación
                if (!isDeleting) {
                    // Both dismiss paths clear the target along with the flag, so the next long
                    // press always sets a fresh target.
                    showDeleteDialog = false
                    observationToDelete = null
                }
            },
            confirmButton = {
                Button(
                    onClick = { handleDeleteObservation() },
                    enabled = !isDeleting,
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
                ) {
                    if (isDeleting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text("Eliminar", color = Color.White)
                    }
                }
            },
            dismissButton = {
                Button(
                    onClick = {
                        // Solo permitir cancelar si no está en proceso
                        if (!isDeleting) {
                            showDeleteDialog = false
                            observationToDelete = null
                        }
                    },
                    enabled = !isDeleting,
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Gray)
                ) {
                    Text("Cancelar", color = Color.White)
                }
            },
            title = {
                Text("CONFIRMAR ELIMINACIÓN")
            },
            text = {
                Column {
                    Text("¿Está seguro de que desea eliminar la observación:")
                    Spacer(modifier = Modifier.height(8.dp))
                    // The fallback keeps the text from failing when the target has been cleared in
                    // the same pass that hides the dialog.
                    Text(
                        text = "\"${observationToDelete?.description ?: ""}\"",
                        color = Color(0xFF003366),
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("Esta acción no se puede deshacer.")

                    if (deleteError != null) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = deleteError!!,
                            color = Color.Red,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        )
    }
}

/**
 * This field holds no state of its own; the parent owns the text and the save status and receives
 * every edit through the callbacks.
 */
@Composable
fun NewObservationField(
    newObservationText: String,
    onNewObservationTextChange: (String) -> Unit,
    isSaving: Boolean,
    errorMessage: String?,
    showSuccessMessage: Boolean,
    onSave: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Buscar o Crear observación:",
            color = Color(0xFF003366),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedTextField(
                value = newObservationText,
                onValueChange = {
                    val uppercased = it.uppercase()
                    if (uppercased.length <= 25) {
                        onNewObservationTextChange(uppercased)
                    }
                },
                modifier = Modifier
                    .weight(1f),
                readOnly = isSaving,
                placeholder = { Text("Escriba una observación") },
                maxLines = 1,
                shape = RoundedCornerShape(8.dp)
            )

            Spacer(modifier = Modifier.width(8.dp))

            // The button is enabled only for non-blank text while no save is running, and the
            // field is read-only during a save, so the text being saved cannot change under it.
            Button(
                onClick = onSave,
                modifier = Modifier.padding(top = 8.dp),
                enabled = newObservationText.isNotBlank() && !isSaving
            ) {
                if (isSaving) {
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

        // Contador de caracteres
        Text(
            text = "${newObservationText.length}/25",
            modifier = Modifier.fillMaxWidth(),
            color = Color.Gray,
            fontSize = 12.sp,
            textAlign = TextAlign.End
        )

        // Mostrar errores
        errorMessage?.let { error ->
            Text(
                text = error,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                color = Color.Red,
                fontSize = 12.sp
            )
        }

        // The parent clears this flag on the next edit, so the message lasts only until the user
        // types again.
        if (showSuccessMessage) {
            Text(
                text = "Observación creada con éxito",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                color = Color(0xFF00C853),
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Adaptive columns fit as many cells of at least 100dp as the width allows. At 330dp with 8dp
 * spacing, (330 + 8) / (100 + 8) gives 3 columns.
 */
@Composable
fun ObservationChips(
    observations: List<Observations>,
    selectedObservations: List<String>,
    onObservationClick: (String) -> Unit,
    onObservationLongClick: (Observations) -> Unit
) {
    LazyVerticalGrid (
        columns = GridCells.Adaptive(minSize = 100.dp),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        contentPadding = PaddingValues(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Selection is matched by description, so two observations with the same description are
        // highlighted and toggled together.
        items(observations.size) { index ->
            val observation = observations[index]
            // A tap passes only the description up to the parent, while a long press passes the
            // whole observation so that it can be deleted by its id.
            ObservationChip(
                text = observation.description,
                isSelected = selectedObservations.contains(observation.description),
                onClick = {
                    onObservationClick(observation.description) // Solo llama al callback del padre
                },
                onLongClick = {
                    // Activar confirmación de eliminación
                    onObservationLongClick(observation)
                }
            )
        }
    }
}

/**
 * combinedClickable needs the experimental opt-in. Because it comes after background and before
 * padding, the padded area of the tile responds to touches.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ObservationChip(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .background(
                color = if (isSelected) Color(0xFFBBDEFB) else Color(0xFFE3F2FD),
                shape = RoundedCornerShape(16.dp)
            )
            .combinedClickable(
                onLongClick = onLongClick,
                onClick = onClick
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.CenterStart
    ) {

        // The fixed 20dp height keeps every tile the same height whatever the text, and the colour
        // follows the selection, like the background.
        AutoScrollingTextSimple(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .height(20.dp),
            color = if (isSelected) Color(0xFF0D47A1) else Color(0xFF42A5F5),
            fontWeight = FontWeight.Medium,
            fontSize = 14.sp
        )

    }
}
