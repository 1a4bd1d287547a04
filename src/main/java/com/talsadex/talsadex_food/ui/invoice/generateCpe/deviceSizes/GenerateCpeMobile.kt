/*
 * Builds the portrait CPE form from top to bottom: header, selectors and read-only fields, a
 * scrollable product list that absorbs the leftover height, and a Cancel/Generar row. Like the
 * landscape variant, it keeps no state: selections arrive as parameters and changes leave through
 * callbacks. It also defines the two internal helpers that both layouts use for product rows and
 * buttons. A null sale note yields an empty identifier in the title, a bare "S/ " total and no
 * rows.
 */
package com.talsadex.talsadex_food.ui.invoice.generateCpe.deviceSizes

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.documents.Series
import com.talsadex.talsadex_food.models.api.saleNotes.DocumentTypesInvoice
import com.talsadex.talsadex_food.models.api.saleNotes.SaleNotesGenerateItems
import com.talsadex.talsadex_food.models.api.saleNotes.SaleNotesReocordIdData
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.header.AppHeader
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.ui.theme.AppColors

/**
 * Generar un CPE desde una nota de venta: tipo de comprobante, serie y fecha arriba, los productos
 * de la nota debajo y los botones Cancelar / Generar. Las selecciones las guarda la pantalla.
 */
@Composable
fun GenerateCpeMobile(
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
        AppHeader(
            title = "Generar CPE (${saleNote?.identifier ?: ""})",
            icon = Icons.Default.Description,
            onClose = onBack
        )
        Spacer(Modifier.height(10.dp))
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // Positional arguments here are label, selected text and options. A picked description
            // maps back to the first document type that carries it, or to null when none does.
            SelectorTarjeta(
                "Tipo comprobante",
                selectedDocumentType?.description ?: "",
                documentTypes.map { it.description },
                onSelected = { selected -> onSelectedDocumentType(documentTypes.firstOrNull { it.description == selected }) },
                modifier = Modifier.fillMaxWidth()
            )
            // Serie and the issue date share one row at equal widths, since each has weight(1f).
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                SelectorTarjeta(
                    "Serie",
                    selectedSeries?.number ?: "",
                    series.map { it.number },
                    onSelected = { selected -> onSelectedSeries(series.firstOrNull { it.number == selected }) },
                    modifier = Modifier.weight(1f)
                )
                // Read-only: disabled, with a change handler that drops any input.
                TextFieldTarjeta(
                    value = dateOfIssue,
                    onValueChange = {},
                    label = "Fec. de emisión",
                    modifier = Modifier.weight(1f),
                    enabled = false
                )
            }
            // Shows "S/ " followed by the note's total as given, with no number formatting applied
            // here.
            TextFieldTarjeta(
                value = "S/ ${saleNote?.total ?: ""}",
                onValueChange = {},
                label = "Total",
                modifier = Modifier.fillMaxWidth(),
                enabled = false
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(
            "Productos",
            modifier = Modifier.padding(horizontal = 14.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(Modifier.height(8.dp))
        // weight(1f) gives the list whatever height the fields, the title and the buttons leave.
        // Padding comes before background, so the rounded 30%-alpha primary tint is drawn inside
        // the 14dp side margins.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 14.dp)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.3f), RoundedCornerShape(12.dp)),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Keys use item ids, so one note must not contain two items with the same id.
            items(saleNote?.sale_note?.items ?: emptyList(), key = { it.id }) { item ->
                GenerateCpeItemRow(item)
            }
        }
        Spacer(Modifier.height(10.dp))
        // Padding goes on all sides here, unlike the landscape call, whose outer Row already
        // supplies the margins.
        GenerateCpeButtons(canGenerate, onBack, onGenerate, Modifier.fillMaxWidth().padding(14.dp))
    }
}

/** Una línea de la nota: producto, cantidad y total. */
@Composable
internal fun GenerateCpeItemRow(item: SaleNotesGenerateItems) {
    // Only the name text has weight(1f), so long names take the spare width while the total keeps
    // its own width at the right edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // name_product_pdf is used when set, otherwise the nested item's description. For example,
        // a null name_product_pdf with description "Arroz" prints "<quantity> x Arroz".
        Text("${item.quantity} x ${item.name_product_pdf ?: item.item.description}", modifier = Modifier.weight(1f))
        Text("S/ ${item.total}", fontWeight = FontWeight.Bold)
    }
}

/** Cancelar vuelve atrás; Generar emite el comprobante y solo se habilita con tipo y serie elegidos. */
@Composable
internal fun GenerateCpeButtons(canGenerate: Boolean, onBack: () -> Unit, onGenerate: () -> Unit, modifier: Modifier) {
    // Both buttons have weight 1f, so they split the row width equally, minus the 10dp gap.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Cancel calls the same onBack as the header's close action and is tinted with
        // AppColors.Error.
        Button(
            onClick = onBack,
            colors = ButtonDefaults.buttonColors(containerColor = AppColors.Error),
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.weight(1f)
        ) { Text("Cancelar") }
        // Enabling depends on canGenerate alone, which the caller computes; while it is false,
        // taps do nothing.
        Button(
            onClick = onGenerate,
            enabled = canGenerate,
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.weight(1f)
        ) { Text("Generar") }
    }
}
