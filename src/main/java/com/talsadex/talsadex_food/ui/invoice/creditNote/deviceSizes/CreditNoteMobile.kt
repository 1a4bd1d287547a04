/*
 * Builds the mobile form for issuing a note against an existing document (documentsId), with the
 * list of that document's items and cancel/generate buttons. It reads four LiveData lists from
 * DocumentsTablesViewModel and derives the dropdown options from them. Every selection and the
 * reason text belong to the caller: the screen only shows the values passed in and reports changes
 * through the on… callbacks. Two LaunchedEffects keep the chosen series and note subtype in line
 * with the chosen note type. The generate button is enabled only when the fields needed for that
 * type are filled.
 */
package com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talsadex.talsadex_food.models.api.Customer
import com.talsadex.talsadex_food.models.api.documents.DocumentTypesNote
import com.talsadex.talsadex_food.models.api.documents.DocumentsId
import com.talsadex.talsadex_food.models.api.documents.NoteCreditTypes
import com.talsadex.talsadex_food.models.api.documents.NoteDebitTypes
import com.talsadex.talsadex_food.models.api.documents.Series
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.header.AppHeader
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.ui.theme.AppColors
import com.talsadex.talsadex_food.viewModel.documents.DocumentsTablesViewModel

/**
 * Stateless form: each selected value is paired with a callback, and the screen shows a change
 * only once the caller passes the new value back in. establishmentId and
 * documentsId.document_type_id decide which series can be offered.
 */
@Composable
fun CreditNoteMobile(
    documentsId: DocumentsId?,
    customer: Customer?,
    documentsTablesViewModel: DocumentsTablesViewModel,

    selectedDocumentTypesNote: DocumentTypesNote?,
    onSelectedDocumentTypesNote: (DocumentTypesNote?) -> Unit,

    selectedSeries: Series?,
    onSelectedSeries: (Series?) -> Unit,
    establishmentId: Int?,

    dateOfIssue: String,

    selectedNoteCreditTypes: NoteCreditTypes?,
    onSelectedNoteCreditTypes: (NoteCreditTypes?) -> Unit,

    selectedNoteDebitTypes: NoteDebitTypes?,
    onSelectedNoteDebitTypes: (NoteDebitTypes?) -> Unit,

    reason: String,
    onReasonChange: (String) -> Unit,

    onBack: () -> Unit,
    onAddClic: (Int) -> Unit
) {
    // === Estados observados ===
    val documentTypesLive = documentsTablesViewModel.documentTypesNote.observeAsState(emptyList())
    // Each LiveData starts as emptyList(), so on the first composition, before the ViewModel
    // emits, the dropdowns and filters work on empty lists instead of null.
    val seriesLive = documentsTablesViewModel.series.observeAsState(emptyList())
    val creditTypesLive = documentsTablesViewModel.noteCreditType.observeAsState(emptyList())
    val debitTypesLive = documentsTablesViewModel.noteDebitType.observeAsState(emptyList())

    // === Dependencias locales ===
    val documentTypes = documentTypesLive.value
    // Keyed on the list instance, so the descriptions are mapped again only when the ViewModel
    // emits a new list, not on every recomposition.
    val typeDescriptions = remember(documentTypes) { documentTypes.map { it.description } }

    // Both flags are false when no type is selected or the id is neither "07" nor "08"; the rest
    // of the screen branches on them.
    val isPerforma  = selectedDocumentTypesNote?.id == "07" // Nota de Crédito
    val isBoleta    = selectedDocumentTypesNote?.id == "08" // Nota de Débito

    // Current snapshot of all series; the filter below narrows it for the selected type and
    // establishment.
    val copy            = seriesLive.value

    // === Lógica de filtrado de series ===
    val filteredSeries = remember(copy, selectedDocumentTypesNote, establishmentId, documentsId) {
        // A series passes only if the establishment is known and matches, the series'
        // document_type_id equals the selected note type id, and its number prefix fits the source
        // document type. For example, with establishmentId 3, type "07" and source type "01",
        // series "F001" (establishment 3, type "07") passes while "B001" fails. A null
        // establishmentId or a source type other than "01"/"03" yields an empty list.
        copy.filter { s ->
            establishmentId != null &&
                    s.establishment_id == establishmentId &&
                    s.document_type_id == selectedDocumentTypesNote?.id &&
                    when (documentsId?.document_type_id) {
                        "01" -> s.number.startsWith("F")
                        "03" -> s.number.startsWith("B")
                        else -> false
                    }
        }
    }

    // Same order as filteredSeries, so the number chosen in the dropdown can be matched back to
    // its Series; if two series share a number, the first one wins.
    val copyNumber = remember(filteredSeries) { filteredSeries.map { it.number } }

    // Seleccionar serie por defecto cuando cambia la lista filtrada
    LaunchedEffect(filteredSeries, selectedDocumentTypesNote) {
        // Runs whenever the filtered list or the selected type changes. It selects the first
        // matching series or clears it, so a series picked earlier is replaced each time these
        // keys change.
        if (filteredSeries.isNotEmpty()) {
            onSelectedSeries(filteredSeries.first())
        } else {
            onSelectedSeries(null)
        }
    }

    // Limpiar selección de tipo cuando cambia el tipo de nota
    LaunchedEffect(selectedDocumentTypesNote?.id) {
        // Keyed on the id alone, so picking the same type again clears nothing; a change of type
        // drops the subtype that no longer applies.
        when (selectedDocumentTypesNote?.id) {
            "07" -> onSelectedNoteDebitTypes(null) // Si es crédito, limpiamos débito
            "08" -> onSelectedNoteCreditTypes(null) // Si es débito, limpiamos crédito
            else -> {
                // No type or an unknown id: both subtypes are cleared, so neither can count toward
                // canAdd.
                onSelectedNoteCreditTypes(null)
                onSelectedNoteDebitTypes(null)
            }
        }
    }

    // A missing document shows an empty product list instead of failing.
    val items = documentsId?.items ?: emptyList()

    // Habilitación del botón
    // Motivo no vacío y el tipo de nota correspondiente seleccionado
    val canAdd = if (isPerforma) {
        // trim() keeps a reason made only of spaces from enabling the button; "  " gives false
        // even with a credit type chosen.
        selectedNoteCreditTypes != null && reason.trim().isNotEmpty()
    } else {
        // When the type is neither "07" nor "08", isBoleta is false and the button stays disabled.
        isBoleta && selectedNoteDebitTypes != null && reason.trim().isNotEmpty()
    }

    // === UI Principal ===
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Column order: header, form rows, a product list that takes the leftover height (weight
        // 1f), then the footer buttons.
        Column(modifier = Modifier.fillMaxSize()) {
            // With a null documentsId the title shows empty series and number, e.g. "N. de Crédito
            // (-)".
            AppHeader(
                title = "N. de Crédito (${documentsId?.series ?: ""}-${documentsId?.number ?: ""})",
                icon = Icons.Default.Description,
                onClose = onBack
            )
            // The type dropdown returns a description, which is matched back to the first
            // DocumentTypesNote with that text in the latest LiveData value.
            Spacer(Modifier.height(10.dp))

            // Fila 1: Tipo de comprobante
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Selector Tipo de notas
                SelectorTarjeta(
                    "Tipo comprobante",
                    selectedDocumentTypesNote?.description ?: "",
                    typeDescriptions,
                    onSelected = { selected ->
                        onSelectedDocumentTypesNote(documentTypesLive.value.firstOrNull { it.description == selected })
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The series dropdown searches only filteredSeries. The issue date ignores edits
            // because its onValueChange does nothing, so it always shows the caller's dateOfIssue.
            Spacer(Modifier.height(5.dp))

            // Fila 2: Serie + Fecha de emisión
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // selector de serie
                SelectorTarjeta(
                    "Serie",
                    selectedSeries?.number ?: "",
                    copyNumber,
                    onSelected = { selected ->
                        onSelectedSeries(filteredSeries.firstOrNull { it.number == selected })
                    },
                    modifier = Modifier.weight(1f)
                )
                // Fecha de emisión (solo visual)
                TextFieldTarjeta(
                    value = dateOfIssue,
                    onValueChange = {},
                    label = "Fec. de emisión",
                    modifier = Modifier.weight(1f)
                )
            }
            // The subtype row shows the credit or debit selector depending on the flags and stays
            // empty when neither applies; each choice is matched back by description.
            Spacer(Modifier.height(5.dp))

            // Fila 3: Tipo de nota
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // solo se muestra el campo correspondiente al tipo elegido
                if (isPerforma) {
                    // === Tipo de Nota de crédito ===
                    SelectorTarjeta(
                        "Tipo de Nota de Crédito",
                        selectedNoteCreditTypes?.description ?: "",
                        creditTypesLive.value.map { it.description },
                        onSelected = { sel ->
                            onSelectedNoteCreditTypes(creditTypesLive.value.firstOrNull { it.description == sel })
                        },
                        modifier = Modifier.weight(1f)
                    )
                } else if (isBoleta) {
                    // === Tipo de Nota de débito ===
                    SelectorTarjeta(
                        "Tipo de Nota de Débito",
                        selectedNoteDebitTypes?.description ?: "",
                        debitTypesLive.value.map { it.description },
                        onSelected = { sel ->
                            onSelectedNoteDebitTypes(debitTypesLive.value.firstOrNull { it.description == sel })
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            // The reason field follows below.
            Spacer(Modifier.height(5.dp))

            // Fila 4: Motivo de la nota
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Edits go straight to onReasonChange; the field shows the new text only after the
                // caller passes it back as reason.
                TextFieldTarjeta(
                    value = reason,
                    onValueChange = onReasonChange,
                    label = "Motivo de la nota",
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The customer row follows.
            Spacer(Modifier.height(5.dp))

            // The customer field is disabled and shows number and name joined by " - ". A null
            // customer shows just the separator.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // El cliente se muestra como texto: número - nombre
                TextFieldTarjeta(
                    value = "${customer?.number ?: ""} - ${customer?.name ?: ""} ",
                    onValueChange = {},
                    label = "Cliente",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = false
                )
            }
            // Space before the product section title.
            Spacer(Modifier.height(12.dp))

            // Título de ítems
            Text(
                "Productos",
                modifier = Modifier.padding(horizontal = 14.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            // The list below gets its rows from CreditNoteMobileItemContent, called with the items
            // and each index.
            Spacer(Modifier.height(8.dp))

            // Lista de ítems (según documentsId?.items)
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 14.dp)
                    .background(
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.3f),
                        RoundedCornerShape(12.dp)
                    ),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each row is keyed by its item id so Compose can keep row state when the list
                // changes; Compose requires these keys to be distinct within the list.
                items(items.size, key = { items[it].id }) { index ->
                    CreditNoteMobileItemContent(items)(this, index)
                }
            }

            // Footer: two equal-width buttons.
            Spacer(Modifier.height(10.dp))

            // Footer
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel does the same as the header's close action, through onBack.
                Button(
                    onClick = { onBack() },
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.Error),
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1f),
                    content = CreditNoteButtonLabels.Mobile.cancelLabel
                )
                // Enabled only when canAdd holds; on click it calls onAddClic with the constant 1
                // and passes none of the form values, so the caller must read them from the state
                // it holds.
                Button(
                    onClick = {
                        onAddClic(1)
                    },
                    enabled = canAdd,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1f),
                    content = CreditNoteButtonLabels.Mobile.generateLabel
                )
            }
        }
    }
}
