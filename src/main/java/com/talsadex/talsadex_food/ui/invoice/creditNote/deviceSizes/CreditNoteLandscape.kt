/*
 * Renders a two-panel landscape form for raising a note against the referenced document `id`. The
 * left panel holds the note-type, series, subtype and reason inputs plus a read-only customer
 * field, and the right panel shows the referenced items in a grid above two buttons. Option lists
 * come from the ViewModel's LiveData, while every selection is hoisted: it is read from a
 * parameter and changed only through the matching `onSelected…` callback. Two `LaunchedEffect`s
 * keep the dependent choices (series, credit/debit subtype) consistent whenever the note type or
 * the series list changes. The second button calls `onAddClic(1)`, and only while `isFormValid`
 * holds.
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talsadex.talsadex_food.models.api.Customer
import com.talsadex.talsadex_food.models.api.documents.DocumentTypesNote
import com.talsadex.talsadex_food.models.api.documents.DocumentsId
import com.talsadex.talsadex_food.models.api.documents.NoteCreditTypes
import com.talsadex.talsadex_food.models.api.documents.NoteDebitTypes
import com.talsadex.talsadex_food.models.api.documents.Series
import com.talsadex.talsadex_food.ui.components.columns.SectionCard
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.header.AppHeader
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.ui.theme.AppColors
import com.talsadex.talsadex_food.viewModel.documents.DocumentsTablesViewModel

// -------------------------------------------------------------------------------------------------------
@Composable
fun CreditNoteLandscape(
    id: DocumentsId?, // El documento referenciado (factura/boleta)
    customerSearch: Customer?, // El cliente seleccionado/buscado.
    documentsTablesViewModel: DocumentsTablesViewModel,
    selectedDocumentTypesNote: DocumentTypesNote?, onSelectedDocumentTypesNote: (DocumentTypesNote?) -> Unit,
    selectedSeries: Series?, onSelectedSeries: (Series?) -> Unit,
    establishmentId: Int?,
    dateOfIssue: String,
    selectedNoteCreditTypes : NoteCreditTypes?, onSelectedNoteCreditTypes: (NoteCreditTypes?) -> Unit,
    selectedNoteDebitTypes : NoteDebitTypes?, onSelectedNoteDebitTypes: (NoteDebitTypes?) -> Unit,
    reason: String, onReasonChange: (String) -> Unit,
    onBack: () -> Unit,
    onAddClic: (Int) -> Unit
) {
    // ── Estado del ViewModel ──────────────────────────────────────────────────────────────────────
    val documentTypesNote by documentsTablesViewModel.documentTypesNote.observeAsState(initial = emptyList())
    // Each list starts empty until its LiveData emits, so the selectors offer no options and
    // `filteredSeries` stays empty on the first frames.
    val series by documentsTablesViewModel.series.observeAsState(initial = emptyList())
    // Only read when the credit branch is active, both for the option descriptions and to map a
    // picked description back to an object.
    val noteCreditType by documentsTablesViewModel.noteCreditType.observeAsState(initial = emptyList())
    // Same role as `noteCreditType`, but for the debit branch.
    val noteDebitType by documentsTablesViewModel.noteDebitType.observeAsState(initial = emptyList())
    // Selectors work on plain strings, so descriptions are extracted here and mapped back with
    // `firstOrNull` on selection; two entries sharing a description would always resolve to the
    // first.
    val documentTypeNoteOption = remember(documentTypesNote) { documentTypesNote.map { it.description } }

    // Both flags are false when no note type is chosen, which hides both subtype selectors and
    // forces `isFormValid` to false.
    val isCreditNote = selectedDocumentTypesNote?.id == "07"
    // A note type id other than these two behaves the same as having none selected.
    val isDebitNote  = selectedDocumentTypesNote?.id == "08"

    // ── Filtrado de series ────────────────────────────────────────────────────────────────────────
    val filteredSeries = remember(series, selectedDocumentTypesNote, establishmentId, id) {
        // Recomputed only when the series list, the note type, the establishment or the referenced
        // document changes, because those are the `remember` keys.
        series.filter { serie ->
            val matchesEstablishment = establishmentId != null && serie.establishment_id == establishmentId
            // With no note type selected this compares against null, so only series whose
            // `document_type_id` is null could pass.
            val matchesType = serie.document_type_id == selectedDocumentTypesNote?.id
            // The series prefix must follow the referenced document's type; for example a
            // referenced type "01" keeps "F001" and drops "B001", and any other or missing type
            // drops every series.
            val matchesPrefix = when (id?.document_type_id) {
                "01" -> serie.number.startsWith("F")
                "03" -> serie.number.startsWith("B")
                else -> false
            }
            // Example: establishmentId 5, note type "07", referenced type "03" keeps only series
            // with establishment_id 5, document_type_id "07" and a number starting with "B"; a
            // null establishmentId empties the list.
            matchesEstablishment && matchesType && matchesPrefix
        }
    }
    // Kept in the same order as `filteredSeries`, so the first option is also the auto-selected
    // series.
    val seriesOption = remember(filteredSeries) { filteredSeries.map { it.number } }
    // Seleccionar automáticamente la primera serie válida
    LaunchedEffect(filteredSeries, selectedDocumentTypesNote) {
        // Runs again whenever the filtered list or the note type changes, replacing any series the
        // user picked by hand with the first valid one.
        if (filteredSeries.isNotEmpty()){
            // The first entry is chosen, so the series shown always belongs to the current filter
            // right after each refilter.
            onSelectedSeries(filteredSeries.first())
        } else {
            // Clearing the series prevents a series that no longer passes the filter from staying
            // selected.
            onSelectedSeries(null)
        }
    }

    // Resetear tipo de nota al cambiar de documento
    LaunchedEffect(selectedDocumentTypesNote?.id) {
        // Keyed on the id rather than the object, so this fires only when the type actually
        // switches, and it clears the subtype belonging to the other branch.
        when (selectedDocumentTypesNote?.id){
            "07" -> onSelectedNoteDebitTypes(null)
            "08" -> onSelectedNoteCreditTypes(null)
            else -> {
                // With no recognised type both subtypes are cleared, which keeps `isFormValid`
                // false until a type is picked again.
                onSelectedNoteCreditTypes(null)
                // Both callbacks run in this effect, so the parent receives two separate null
                // updates.
                onSelectedNoteDebitTypes(null)
            }
        }
    }

    // ── Lista de productos (items del documento referenciado) ────────────────────────────────────
    val products = id?.items ?: emptyList()

    // ── Validación ────────────────────────────────────────────────────────────────────────────────
    val isFormValid = when {
        // Whitespace-only text counts as empty, so "   " still leaves the form invalid.
        isCreditNote -> selectedNoteCreditTypes != null && reason.trim().isNotEmpty()
        // Uses the same reason check as the credit branch but requires the debit subtype instead.
        isDebitNote  -> selectedNoteDebitTypes  != null && reason.trim().isNotEmpty()
        else         -> false
    }

    // Root container that paints the theme background behind the full screen before the column is
    // laid out.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background)) {

        // The header sits on top, and the two-panel row fills the rest of the height.
        Column(modifier = Modifier.fillMaxSize()) {

            // Header
            AppHeader("N. de Crédito (${id?.series ?: ""}-${id?.number ?: ""})", Icons.Default.Description, onClose = onBack)

            // Fixed gap between the header and the panels.
            Spacer(Modifier.height(10.dp))

            // The panels share width 0.9 : 1.1, so after the 14dp gap the left gets 45% and the
            // right 55%.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {

                // ── Panel izquierdo: Selectores ───────────────────────────────────────────────────
                Column(
                    modifier = Modifier
                        .weight(0.9f)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {

                    // Inside, the type and series selectors split their row 1 : 0.55, so the type
                    // selector takes about 65% of it.
                    SectionCard(title = "Datos del comprobante") {

                        // Tipo de comprobante y serie
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // Tipo de comprobante
                            SelectorTarjeta(
                                label = "Tipo comprobante",
                                selected = selectedDocumentTypesNote?.description ?: "",
                                options = documentTypeNoteOption,
                                onSelected = { description ->
                                    onSelectedDocumentTypesNote(documentTypesNote.firstOrNull { it.description == description })
                                },
                                modifier = Modifier
                                    .weight(1f)
                            )
                            // Serie
                            SelectorTarjeta(
                                label = "Serie",
                                selected = selectedSeries?.number ?: "",
                                options = seriesOption,
                                onSelected = { serieNumber ->
                                    onSelectedSeries(filteredSeries.firstOrNull { it.number == serieNumber })
                                },
                                modifier = Modifier
                                    .weight(0.55f)
                            )
                        }

                        // Fecha de emisión
                        TextFieldTarjeta(
                            value = dateOfIssue,
                            onValueChange = {},
                            label = "Fecha de emisión",
                            modifier = Modifier.fillMaxWidth(),
                            enabled = false
                        )
                    }

                    // Tipo de nota de crédito o nota de débito
                    val notaTitleNota = if (isCreditNote) "Nota de Crédito" else "Nota de Débito"

                    // With no note type selected the title reads "Nota de Débito" and only the
                    // reason field appears.
                    SectionCard(title = notaTitleNota) {
                        // Only one subtype selector is shown, matching the branch whose opposite
                        // subtype the reset effect cleared.
                        if (isCreditNote){
                            // ── Selector de tipo de nota de crédito ───────────────────────────────────────────
                            val noteCreditTypeDescriptions = noteCreditType.map { it.description }
                            // Selecting a description resolves it back to the full
                            // `NoteCreditTypes` object before it is handed to the parent.
                            SelectorTarjeta(
                                label = "Tipo de Nota de Crédito",
                                selected = selectedNoteCreditTypes?.description ?: "",
                                options = noteCreditTypeDescriptions,
                                onSelected = { description ->
                                    onSelectedNoteCreditTypes(noteCreditType.firstOrNull { it.description == description })
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                            )
                        } else if (isDebitNote) {
                                // ── Selector de tipo de nota de débito ────────────────────────────────────────────
                                val noteDebitTypeDescriptions = noteDebitType.map { it.description }
                                // Mirrors the credit selector, drawing its options from
                                // `noteDebitType`.
                                SelectorTarjeta(
                                    label = "Tipo de Nota de Débito",
                                    selected = selectedNoteDebitTypes?.description ?: "",
                                    options = noteDebitTypeDescriptions,
                                    onSelected = { description ->
                                        onSelectedNoteDebitTypes(noteDebitType.firstOrNull { it.description == description })
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                )
                        }
                        // Motivo
                        TextFieldTarjeta(
                            value = reason,
                            onValueChange = { onReasonChange(it) },
                            label = "Motivo de la nota",
                            modifier = Modifier
                                .fillMaxWidth()
                        )
                    }

                    // Tarjeta de cliente.
                    SectionCard(title = "Cliente") {
                        // Read-only; a missing customer shows as " - ", because each null part
                        // falls back to an empty string.
                        TextFieldTarjeta(
                            value = "${customerSearch?.number ?: ""} - ${customerSearch?.name ?: ""}",
                            onValueChange = {},
                            label = "Cliente",
                            modifier = Modifier.fillMaxWidth(),
                            enabled = false
                        )
                    }
                }

                // ── Panel derecho: Productos ──────────────────────────────────────────────────────────
                Column(
                    modifier = Modifier
                        .weight(1.1f)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Weight 1 lets the product card take all vertical space left over after the
                    // button row.
                    SectionCard(title = "Productos", modifier = Modifier.weight(1f)) {
                        // Two fixed columns; the grid's own weight makes it fill the card's height
                        // so it scrolls inside it instead of growing.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(2),
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ){
                            // Item ids are used as stable keys, so they must be unique within
                            // `products`, since Compose rejects duplicate keys in a lazy grid.
                            items(products.size, key = { products[it].id }) { index ->
                                CreditNoteLandscapeItemsContent(products)(this, index)
                            }
                        }
                    }

                    // ── Botones Cancelar / Siguiente ──────────────────────────────────────────────────────
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ){
                        // Calls the same `onBack` callback as the header.
                        Button(
                            onClick = { onBack() },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = AppColors.Error),
                            content = CreditNoteButtonLabels.Landscape.cancelLabel
                        )

                        // Stays disabled until `isFormValid` is true, and always passes the
                        // literal 1 to `onAddClic`.
                        Button(
                            onClick = { onAddClic(1) },
                            modifier = Modifier.weight(1f),
                            enabled = isFormValid,
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                            content = CreditNoteButtonLabels.Landscape.generateLabel
                        )
                    }
                }
            }
        }
    }
}
// -------------------------------------------------------------------------------------------------------
