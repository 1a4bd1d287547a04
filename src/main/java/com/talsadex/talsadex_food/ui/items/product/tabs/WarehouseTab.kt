/*
 * Edits the per-warehouse price and initial stock of an item form. These values live in
 * state.warehouseForm, a list matched to the warehouses list by position, not by id. WarehouseTab
 * draws one WarehouseItem per warehouse and reports every change by passing a copy of ItemsForm to
 * onStateChange. It never changes state itself, so an edit only appears once the caller feeds the
 * new form back in. When sale_unit_price becomes non-empty, an effect writes that price into every
 * entry and keeps the stock values. Price and stock edits build the list from warehouses if none
 * exists yet, and pad it through padForm so the edited index exists.
 */
package com.talsadex.talsadex_food.ui.items.product.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warehouse
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.models.api.ItemsForm
import com.talsadex.talsadex_food.models.api.Warehouse
import com.talsadex.talsadex_food.models.api.WarehouseForm
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta

// ----------------------------------------------------
// ALMACÉN (Stock y Precio por Almacén)
// ----------------------------------------------------
@Composable
fun WarehouseTab(
    state: ItemsForm,
    onStateChange: (ItemsForm) -> Unit,
    warehouses: List<Warehouse>
) {
    // 1. Asignar el precio base a todos los almacenes
    LaunchedEffect(state.sale_unit_price) {
        // The effect runs on first composition and again each time sale_unit_price changes. An
        // empty price leaves the form untouched, so clearing the base price does not blank the
        // per-warehouse prices.
        if (state.sale_unit_price.isNotEmpty()) {
            // An existing form is used as it is, even if it has fewer or more entries than
            // warehouses. No padding happens here, so only the entries already present get the
            // price.
            val currentForm = state.warehouseForm ?: warehouses.map {
                WarehouseForm(
                    id = it.id,
                    description = it.description,
                    price = "",
                    stock = ""
                )
            }

            // Actualizar precio en todos los almacenes
            val newForm = currentForm.toMutableList()
            // The loop writes into a copy made by toMutableList, so the list held by state is left
            // as it was until onStateChange delivers the new one.
            for (i in newForm.indices) {
                val item = newForm[i]
                // Example: with sale_unit_price "5.00" and entries priced "4.00" and "", both
                // become "5.00". The copy keeps each entry's id, description and stock.
                newForm[i] = item.copy(price = state.sale_unit_price)
            }

            // Sends the whole updated form up. This also replaces any prices typed by hand into
            // the fields before the base price changed.
            onStateChange(
                state.copy(warehouseForm = newForm)
            )
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {

        // Card de Título
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFFF5F5F5)
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            // Fixed banner text; it does not depend on state.
            Text(
                "¡Excelente! Cree su producto usted mismo.",
                modifier = Modifier.padding(16.dp),
                fontSize = 14.sp,
                color = Color(0xFF1976D2)
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Card de Datos
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {


            // Lista de Almacenes
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
            ) {

                // Rows come from warehouses, not from the form, so there are always
                // warehouses.size rows. Form entries beyond that count are kept but never shown.
                LazyColumn{
                    // The index links each row to the form entry at the same position. getOrNull
                    // shows a missing entry as empty fields instead of failing. For example, with
                    // a null form every row shows a blank price and stock.
                    itemsIndexed(warehouses) { index, warehouse ->
                        WarehouseItem(
                            description = warehouse.description,
                            price = state.warehouseForm?.getOrNull(index)?.price ?: "",
                            stock = state.warehouseForm?.getOrNull(index)?.stock ?: "",
                            // Color diferente para el almacén seleccionado
                            selected = warehouse.id.toString() == state.warehouse_id,

                            onPriceChange = {
                                val currentForm = state.warehouseForm ?: warehouses.map {
                                    // This fallback repeats the one in the effect so the first
                                    // edit can build the full list; a shorter form is padded with
                                    // blank entries before newForm[index] is written.
                                    WarehouseForm(
                                        id = it.id,
                                        description = it.description,
                                        price = "",
                                        stock = ""
                                    )
                                }

                                // Actualizar precio de este almacén
                                val newForm = padForm(currentForm, warehouses)
                                newForm[index] = newForm[index].copy(price = it)

                                onStateChange(
                                    state.copy(warehouseForm = newForm)
                                )
                            },
                            onStockChange = {
                                val currentForm = state.warehouseForm ?: warehouses.map {
                                    WarehouseForm(
                                        id = it.id,
                                        description = it.description,
                                        price = "",
                                        stock = ""
                                    )
                                }
                                // Actualizar stock de este almacén
                                val newForm = padForm(currentForm, warehouses)
                                newForm[index] = newForm[index].copy(stock = it)

                                onStateChange(
                                    state.copy(warehouseForm = newForm)
                                )
                            }

                        )
                        // A divider follows every row, the last one included.
                        HorizontalDivider(
                            Modifier.padding(
                                vertical = 8.dp
                            ),
                            thickness = 2.dp,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }

                }
            }
        }
    }
}

/**
 * Copies the form and appends a blank entry for each warehouse beyond its length.
 */
private fun padForm(currentForm: List<WarehouseForm>, warehouses: List<Warehouse>): MutableList<WarehouseForm> {
    // Example: a form of 1 entry with 3 warehouses gets blank entries for warehouses[1] and
    // warehouses[2], so any row index from 0 to 2 can then be written. A form as long as
    // warehouses, or longer, comes back as a plain copy.
    val newForm = currentForm.toMutableList()
    for (i in newForm.size until warehouses.size) {
        // Entries are appended in warehouse order, so the new entry at position i takes the id and
        // description of warehouses[i]. This keeps the positional match that WarehouseTab relies
        // on.
        val w = warehouses[i]
        newForm.add(WarehouseForm(id = w.id, description = w.description, price = "", stock = ""))
    }
    return newForm
}

/**
 * Draws one warehouse row: a header with icon and name, then the price and stock fields side by
 * side. It holds no state. Values arrive as strings and each keystroke goes to the callbacks, so a
 * field only changes once the parent passes a new value back.
 */
@Composable
fun WarehouseItem(
    description: String,
    price: String,
    stock: String,
    selected: Boolean = false,
    onPriceChange: (String) -> Unit,
    onStockChange: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
    ) {
        // Nombre del almacén
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(bottom = 8.dp)
        ) {
            // When selected, the icon and name turn green, and the name is bold with "
            // (Seleccionado)" appended. Otherwise both use the theme's primary color.
            Icon(
                imageVector = Icons.Default.Warehouse,
                contentDescription = "Información del artículo",
                modifier = Modifier.size(20.dp),
                tint = if (selected) Color(0xFF4CAF50) else MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The suffix is joined to the description, so the full string is what appears on
            // screen.
            Text(
                description + if (selected) " (Seleccionado)" else "",
                fontSize = 16.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                color = if (selected) Color(0xFF4CAF50) else MaterialTheme.colorScheme.primary
            )
        }
        // Both fields take weight 1f, so they split the row width evenly, with 8.dp between them
        // from the price field's end padding. KeyboardType.Number only chooses the on-screen
        // keyboard; the text is not checked here, so any typed string reaches the callbacks.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Campo Precio
            TextFieldTarjeta(
                value = price,
                onValueChange = onPriceChange,
                label = "Precio U.",
                placeholder = "0.00",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
            )

            // Campo Stock
            TextFieldTarjeta(
                value = stock,
                onValueChange = onStockChange,
                label = "Stock Inicial",
                placeholder = "0",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                modifier = Modifier
                    .weight(1f),
            )
        }
    }
}
