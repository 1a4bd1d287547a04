/*
 * Lays out the CPE generation form for wide screens without holding any state of its own. The
 * caller passes in the sale note, the document types, the series, the current selections, the
 * issue date and the canGenerate flag, and gets every choice back through the callbacks. The
 * selectors work on display strings, so each onSelected maps the picked string back to its object
 * before passing it up. Product rows and the button pair come from GenerateCpeItemRow and
 * GenerateCpeButtons, which are shared with the mobile layout.
 */
package com.talsadex.talsadex_food.ui.invoice.generateCpe.deviceSizes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.documents.Series
import com.talsadex.talsadex_food.models.api.saleNotes.DocumentTypesInvoice
import com.talsadex.talsadex_food.models.api.saleNotes.SaleNotesReocordIdData
import com.talsadex.talsadex_food.ui.components.columns.SectionCard
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.header.AppHeader
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta

/**
 * Generar un CPE desde una nota de venta en dos paneles: a la izquierda el tipo de comprobante,
 * la serie, la fecha y el total; a la derecha los productos de la nota y los botones.
 */
@Composable
fun GenerateCpeLandscape(
    saleNote: SaleNotesReocordIdData?,
    documentTypes: List<DocumentTypesInvoice>,
    selectedDocumentType: DocumentTypesInvoice?,
    onSelectedDocumentType: (DocumentTypesInvoice?) -> Unit,
    series: List<Series>,
    selectedSeries: Series?,
    onSelectedSeries: (Series?) -> Unit,
    dateOfIssue: String,
    canGenerate: Boolean,
    onBack: () -> Unit,
    onGenerate: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // With a null sale note the title reads "Generar CPE ()", the total shows a bare "S/ " and
        // the product list is empty.
        AppHeader("Generar CPE (${saleNote?.identifier ?: ""})", Icons.Default.Description, onClose = onBack)
        Spacer(Modifier.height(10.dp))
        // weight(1f) gives the two panels all the height left under the header and spacer. The
        // inner 0.9 and 1.1 weights split the width about 45% to 55%.
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f).padding(start = 14.dp, end = 14.dp, bottom = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Column(modifier = Modifier.weight(0.9f)) {
                SectionCard(title = "Datos del comprobante") {
                    // The lookup takes the first type whose description equals the picked string,
                    // so duplicate descriptions always resolve to the earliest one. A string with
                    // no match sends null.
                    SelectorTarjeta(
                        label = "Tipo comprobante",
                        selected = selectedDocumentType?.description ?: "",
                        options = documentTypes.map { it.description },
                        onSelected = { selected -> onSelectedDocumentType(documentTypes.firstOrNull { it.description == selected }) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Same string-to-object lookup as above, matched on the series number.
                    SelectorTarjeta(
                        label = "Serie",
                        selected = selectedSeries?.number ?: "",
                        options = series.map { it.number },
                        onSelected = { selected -> onSelectedSeries(series.firstOrNull { it.number == selected }) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Disabled and given a change handler that drops input, so this date and the
                    // total below are shown but can never be edited here.
                    TextFieldTarjeta(
                        value = dateOfIssue,
                        onValueChange = {},
                        label = "Fecha de emisión",
                        modifier = Modifier.fillMaxWidth(),
                        enabled = false
                    )
                    TextFieldTarjeta(
                        value = "S/ ${saleNote?.total ?: ""}",
                        onValueChange = {},
                        label = "Total",
                        modifier = Modifier.fillMaxWidth(),
                        enabled = false
                    )
                }
            }
            Column(modifier = Modifier.weight(1.1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The card takes the free height of the right column, which keeps the buttons
                // below it on screen however many products the note has.
                SectionCard(title = "Productos", modifier = Modifier.weight(1f)) {
                    LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        // Items are keyed by id, so ids must be unique within one note. A missing
                        // note or a missing item list renders nothing.
                        items(saleNote?.sale_note?.items ?: emptyList(), key = { it.id }) { item ->
                            GenerateCpeItemRow(item)
                        }
                    }
                }
                GenerateCpeButtons(canGenerate, onBack, onGenerate, Modifier.fillMaxWidth())
            }
        }
    }
}
