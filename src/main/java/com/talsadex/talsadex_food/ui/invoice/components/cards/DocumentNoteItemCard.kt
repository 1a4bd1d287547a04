/*
 * Draws one line of a credit note's source document as a card: the product name, then quantity and
 * unit price on the left and the line total on the right. The product name prefers
 * name_product_pdf when it is not blank. The edit and delete handlers are accepted but never
 * called.
 */
package com.talsadex.talsadex_food.ui.invoice.components.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.documents.CreditNoteItem

/**
 * One line of the document a note is issued against: product, quantity, unit price and total.
 * The note takes the lines as they are, so the edit and delete handlers get no button.
 */
@Composable
fun DocumentNoteItemCard(
    item: CreditNoteItem,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // A null or blank name_product_pdf, such as "  ", falls back to the item's
            // description, and to an empty string if that is null.
            Text(
                item.name_product_pdf?.takeIf { it.isNotBlank() } ?: item.item.description.orEmpty(),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Values are printed as they are, with no number formatting: quantity 2 and unit
                // price 5.5 give "Cant: 2  P.U.: S/ 5.5".
                Text("Cant: ${item.quantity}  P.U.: S/ ${item.unit_price}", style = MaterialTheme.typography.bodySmall)
                Text("S/ ${item.total}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
