/*
 * Edits the price ranges of a single unit. It reads the ranges from the ItemUnitTypes it is given
 * and builds a new ItemUnitTypePriceRanges from the RangeFields draft. The whole updated unit is
 * reported through onItemUnitTypesChange. With no unit, the button stays disabled and the heading
 * asks for one to be added in the price list. Unlike the quantity range tab, the draft text is
 * parsed into numbers before it is stored.
 */
package com.talsadex.talsadex_food.ui.items.product.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.ItemUnitTypePriceRanges
import com.talsadex.talsadex_food.models.api.ItemUnitTypes

// ----------------------------------------------------
// POLÍTICAS DE PRECIOS (rangos de la unidad de medida)
// ----------------------------------------------------
@Composable
fun PricesRangePricePolicyTab(
    itemUnitTypes: ItemUnitTypes?,
    onItemUnitTypesChange: (ItemUnitTypes) -> Unit
) {
    var quantityMin by remember { mutableStateOf("") }
    var price by remember { mutableStateOf("") }
    // A null unit and a null range list both give an empty list, so the id and list code below
    // need no null checks.
    val ranges = itemUnitTypes?.itemUnitTypePriceRanges ?: emptyList()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Shows the raw unit_type_id, not a unit description, because no unit table is passed to
        // this tab.
        Text(
            text = itemUnitTypes?.let { "Unidad: ${it.unit_type_id} ${it.description}" } ?: "Agregue una unidad en Lista de Precios",
            fontWeight = FontWeight.Bold
        )
        RangeFields(quantityMin, { quantityMin = it }, price, { price = it })
        // The comma is turned into a point before parsing, so "2,5" stores 2.5, while text that
        // still fails to parse, such as "abc", stores 0.0. The new id is the largest range id plus
        // one.
        Button(
            onClick = {
                itemUnitTypes?.let { unit ->
                    val range = ItemUnitTypePriceRanges(
                        id = (ranges.maxOfOrNull { it.id } ?: 0) + 1,
                        unit_type_id = unit.unit_type_id,
                        quantity_min = quantityMin.replace(',', '.').toDoubleOrNull() ?: 0.0,
                        price = price.replace(',', '.').toDoubleOrNull() ?: 0.0
                    )
                    // The unit is copied with the longer list and handed back whole. ranges is
                    // read from the parameter, so the new range only appears once the caller
                    // stores this copy.
                    onItemUnitTypesChange(unit.copy(itemUnitTypePriceRanges = ranges + range))
                }
                quantityMin = ""; price = ""
            },
            enabled = itemUnitTypes != null && quantityMin.isNotBlank() && price.isNotBlank(),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Agregar rango")
        }
        // This LazyColumn sits inside a Column that does not scroll, so it takes the height left
        // below the button.
        LazyColumn {
            // One entry per range. ItemsRangeContent(...) returns a function, which is called with
            // the item scope and the index to draw each entry. The content type comes from
            // RangeContentTypeLookup over the same ranges.
            items(
                count = ranges.size,
                contentType = RangeContentTypeLookup(RangeItemNullKey, ranges)
            ) { index ->
                ItemsRangeContent(ranges, itemUnitTypes, onItemUnitTypesChange)(this, index)
            }
        }
    }
}

/**
 * One price range of a unit: from which quantity the price applies, and a button that removes it.
 */
@Composable
fun RangeItem(range: ItemUnitTypePriceRanges, onRemove: () -> Unit) {
    // The Double values print with Kotlin's default formatting, e.g. quantity 3.0 and price 2.5
    // show as "Desde 3.0 unid.: S/ 2.5".
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("Desde ${range.quantity_min} unid.: S/ ${range.price}", modifier = Modifier.weight(1f))
        // The removal itself is left to the caller through onRemove.
        IconButton(onClick = onRemove) {
            Icon(Icons.Default.Delete, contentDescription = "Eliminar rango", tint = Color(0xFFD32F2F))
        }
    }
}
