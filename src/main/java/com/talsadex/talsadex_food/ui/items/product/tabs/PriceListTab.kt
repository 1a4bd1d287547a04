/*
 * Builds the list of per-unit prices of a product. Remembered local fields form a draft, which the
 * button turns into an ItemUnitTypes row and appends to formState.item_unit_types through
 * onFormChange. Each existing row is shown as a card with a delete button. The draft lives only in
 * this composable and is lost when the tab leaves composition, while the rows belong to the form
 * passed in. Each new row's id is one more than the largest id in the list, and deletion filters
 * on that id.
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
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material.icons.filled.Warehouse
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.ItemUnitTypes
import com.talsadex.talsadex_food.models.api.ItemsForm
import com.talsadex.talsadex_food.models.api.Unit_types
import com.talsadex.talsadex_food.models.api.Warehouse
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta

// ----------------------------------------------------
// LISTA DE PRECIOS (precios por unidad de medida)
// ----------------------------------------------------
@Composable
fun PriceListTab(
    formState: ItemsForm,
    onFormChange: (ItemsForm) -> Unit,
    unitTypes: List<Unit_types>,
    warehouses: List<Warehouse>,
) {
    // Draft fields for the next row, all kept as text. Only unitTypeId and warehouseId survive an
    // add, so consecutive rows can share a unit and a warehouse.
    var unitTypeId by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var quantityUnit by remember { mutableStateOf("") }
    var price1 by remember { mutableStateOf("") }
    var price2 by remember { mutableStateOf("") }
    var price3 by remember { mutableStateOf("") }
    var warehouseId by remember { mutableStateOf("") }

    // The tab scrolls as one column, including the list of rows below the button.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Choosing a unit sets the draft id, which is also what enables the add button.
        SelectorTarjeta(
            label = "Unidad",
            selected = unitTypes.find { it.id == unitTypeId }?.description ?: "Seleccione unidad",
            options = unitTypes.map { it.description },
            onSelected = { selected -> unitTypes.find { it.description == selected }?.let { unitTypeId = it.id } },
            icon = Icons.Default.Straighten,
            modifier = Modifier.fillMaxWidth()
        )
        Row(modifier = Modifier.fillMaxWidth()) {
            TextFieldTarjeta(
                value = description,
                onValueChange = { description = it },
                label = "Descripción",
                modifier = Modifier.weight(1f).padding(end = 8.dp)
            )
            // The factor stays text as typed; the "1" placeholder is only a hint, and an empty
            // field is stored as "".
            TextFieldTarjeta(
                value = quantityUnit,
                onValueChange = { quantityUnit = it },
                label = "Factor",
                placeholder = "1",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f)
            )
        }
        // The three price tiers share the row evenly, and each is stored as text, so an empty tier
        // becomes "".
        Row(modifier = Modifier.fillMaxWidth()) {
            TextFieldTarjeta(
                value = price1,
                onValueChange = { price1 = it },
                label = "Precio 1",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f).padding(end = 8.dp)
            )
            TextFieldTarjeta(
                value = price2,
                onValueChange = { price2 = it },
                label = "Precio 2",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f).padding(end = 8.dp)
            )
            TextFieldTarjeta(
                value = price3,
                onValueChange = { price3 = it },
                label = "Precio 3",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f)
            )
        }
        // The warehouse is optional: with nothing chosen, the row is stored with warehouse_id "".
        SelectorTarjeta(
            label = "Almacén",
            selected = warehouses.find { it.id.toString() == warehouseId }?.description ?: "Seleccione almacén",
            options = warehouses.map { it.description },
            onSelected = { selected -> warehouses.find { it.description == selected }?.let { warehouseId = it.id.toString() } },
            icon = Icons.Default.Warehouse,
            modifier = Modifier.fillMaxWidth()
        )
        // A unit is the only thing required; the new row gets the next free id of the list.
        Button(
            onClick = {
                val newUnit = ItemUnitTypes(
                    id = (formState.item_unit_types.maxOfOrNull { it.id } ?: 0) + 1,
                    unit_type_id = unitTypeId,
                    description = description,
                    quantity_unit = quantityUnit,
                    price1 = price1,
                    price2 = price2,
                    price3 = price3,
                    warehouse_id = warehouseId
                )
                onFormChange(formState.copy(item_unit_types = formState.item_unit_types + newUnit))
                description = ""; quantityUnit = ""; price1 = ""; price2 = ""; price3 = ""
            },
            enabled = unitTypeId.isNotEmpty(),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Agregar precio")
        }

        // Rows appear in the order they were added. With ids 1 and 4 present, the next row gets 5.
        // Deleting the row with the highest id lets the next added row reuse that id.
        formState.item_unit_types.forEach { unit ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted column takes the width left by the delete button.
                    Column(modifier = Modifier.weight(1f)) {
                        // Shows the unit's description when its id is found in unitTypes, else the
                        // raw id, followed by the row's own description.
                        Text(
                            "${unitTypes.find { it.id == unit.unit_type_id }?.description ?: unit.unit_type_id} ${unit.description}",
                            fontWeight = FontWeight.Bold
                        )
                        // Empty values appear as blanks, e.g. "Factor   ·  10 /  / " when only
                        // price 1 was filled.
                        Text("Factor ${unit.quantity_unit}  ·  ${unit.price1} / ${unit.price2} / ${unit.price3}", color = Color.DarkGray)
                    }
                    // Builds a new list without every row whose id equals this row's id and hands
                    // it to the form.
                    IconButton(onClick = {
                        onFormChange(formState.copy(item_unit_types = formState.item_unit_types.filter { it.id != unit.id }))
                    }) {
                        Icon(Icons.Default.Delete, contentDescription = "Eliminar precio", tint = Color(0xFFD32F2F))
                    }
                }
            }
        }
    }
}
