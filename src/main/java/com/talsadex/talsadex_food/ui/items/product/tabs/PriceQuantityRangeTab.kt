/*
 * Lets the user add and remove quantity-based price ranges of a product. Two remembered draft
 * fields feed RangeFields. The add button builds an ItemPriceRanges from them and appends it to
 * formState.item_price_ranges through onFormChange. Each stored range is listed with a delete
 * button. RangeFields is also used by PricesRangePricePolicyTab, which keeps its own draft and
 * builds a different range type.
 */
package com.talsadex.talsadex_food.ui.items.product.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.ItemPriceRanges
import com.talsadex.talsadex_food.models.api.ItemsForm
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta

// ----------------------------------------------------
// RANGOS (precio según la cantidad vendida)
// ----------------------------------------------------
@Composable
fun PriceQuantityRangeTab(
    formState: ItemsForm,
    onFormChange: (ItemsForm) -> Unit
) {
    // Draft text for the next range; both fields are cleared after each add.
    var quantityMin by remember { mutableStateOf("") }
    var price by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // RangeFields only reports changes; this tab owns the values and passes setters that write
        // the draft.
        RangeFields(quantityMin, { quantityMin = it }, price, { price = it })
        // Quantity and price stay text as typed. The new id is the largest existing id plus one,
        // or 1 for an empty list, and item_id is 0 while the form has no id.
        Button(
            onClick = {
                val range = ItemPriceRanges(
                    id = (formState.item_price_ranges.maxOfOrNull { it.id } ?: 0) + 1,
                    item_id = formState.id ?: 0,
                    quantity_min = quantityMin,
                    price = price
                )
                onFormChange(formState.copy(item_price_ranges = formState.item_price_ranges + range))
                quantityMin = ""; price = ""
            },
            enabled = quantityMin.isNotBlank() && price.isNotBlank(),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Agregar rango")
        }
        // Ranges are listed in the order they were added, not sorted by minimum quantity.
        formState.item_price_ranges.forEach { range ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Shows the stored text, e.g. "Desde 5 unid.: S/ 2.50" for quantity "5" and price
                // "2.50".
                Text("Desde ${range.quantity_min} unid.: S/ ${range.price}", modifier = Modifier.weight(1f))
                // Deletion filters by id, so the form gets a list rebuilt without this range.
                IconButton(onClick = {
                    onFormChange(formState.copy(item_price_ranges = formState.item_price_ranges.filter { it.id != range.id }))
                }) {
                    Icon(Icons.Default.Delete, contentDescription = "Eliminar rango", tint = Color(0xFFD32F2F))
                }
            }
        }
    }
}

/** The minimum quantity and price of a new range, shared by both range tabs. */
@Composable
internal fun RangeFields(quantityMin: String, onQuantityMin: (String) -> Unit, price: String, onPrice: (String) -> Unit) {
    // Both fields share the row by weight, with 8 dp between them.
    Row(modifier = Modifier.fillMaxWidth()) {
        // KeyboardType.Number only picks the keyboard; the caller receives whatever text is typed.
        TextFieldTarjeta(
            value = quantityMin,
            onValueChange = onQuantityMin,
            label = "Cantidad mínima",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.weight(1f).padding(end = 8.dp)
        )
        TextFieldTarjeta(
            value = price,
            onValueChange = onPrice,
            label = "Precio",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.weight(1f)
        )
    }
}
