/*
 * Builds the scrollable order list of the cash screen from several sources, in a fixed order from
 * top to bottom. First comes the order-splitting switch, which appears only when detailed orders
 * are configured. Then come the orders already held by the API with their lines, then the local
 * cart, then the variation products and a button to add another. Sent lines can only be deleted,
 * through onDeleteOrderItem. Cart lines are changed directly on CashViewModel by index, while
 * variation edits and observation edits go back to the caller through callbacks. Every line is
 * drawn by CartLine, which receives its buttons as a composable slot.
 */
package com.talsadex.talsadex_food.ui.cash.cashes.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Comment
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.viewModel.CashViewModel

/**
 * The order list of the cash screen: the table's orders already sent (each line and each order can
 * be cancelled: dato "2" an item, "1" the whole order), the local cart (quantity, take-away,
 * observation, remove) and the variation products.
 */
@Composable
fun OrderCartLazyColumn(
    cashViewModel: CashViewModel,
    localOrden: List<LocalOrden>,
    orderApi: List<OrdenT>?,
    configOrdenDetallada: Boolean,
    dividirOrdenes: Boolean,
    onDividirOrdenesChange: (Boolean) -> Unit,
    onEditObservation: (Int, String?) -> Unit,
    onDeleteOrderItem: (Int, String) -> Unit,
    onClickPriceChanged: (Double, Double) -> Unit,
    onEditClick: (Int) -> Unit,
    onAddVariationProduct: () -> Unit,
    onRemoveClick: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is kept and the width is forced to full; items sit 6 dp apart.
    LazyColumn(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The split switch row exists only when configOrdenDetallada is true; its checked state
        // lives in the caller, which gets each flip through onDividirOrdenesChange.
        if (configOrdenDetallada) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Dividir órdenes", color = Color.White, modifier = Modifier.weight(1f))
                    Switch(checked = dividirOrdenes, onCheckedChange = onDividirOrdenesChange)
                }
            }
        }
        // A null orderApi behaves like an empty list, so no sent orders are shown. The prefixes
        // keep an order and one of its items apart even when their ids are equal: order 7 gets
        // "orden-7" and item 7 gets "orden-item-7", and LazyColumn needs unique keys.
        orderApi.orEmpty().forEach { orden ->
            item(key = "orden-${orden.id}") {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Text("Orden #${orden.id}", color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // The same callback deletes whole orders and single items, so the id is an
                    // order id only when it is paired with "1".
                    IconButton(onClick = { onDeleteOrderItem(orden.id, "1") }) {
                        Icon(Icons.Default.Delete, contentDescription = "Eliminar orden", tint = Color.White)
                    }
                }
            }
            orden.orden_items.forEach { ordenItem ->
                item(key = "orden-item-${ordenItem.id}") {
                    // Sent lines show the API's price string as it arrives, with no line total,
                    // and offer only deletion.
                    CartLine(
                        title = ordenItem.food.description,
                        detail = "${ordenItem.quantity} x S/ ${ordenItem.price}",
                        observation = ordenItem.observations
                    ) {
                        IconButton(onClick = { onDeleteOrderItem(ordenItem.id, "2") }) {
                            Icon(Icons.Default.Delete, contentDescription = "Eliminar pedido", tint = Color.Red)
                        }
                    }
                }
            }
        }
        // Cart items have no key, so LazyColumn tracks them by position; every action passes the
        // view model the index captured at this composition.
        localOrden.forEachIndexed { index, orden ->
            item {
                // The line total parses the price string and falls back to 0 when it is not a
                // number. For example, price "12.50" with quantity 2.0 reads "2 x S/ 12.50  =  S/
                // 25.00", while price "abc" gives "S/ 0.00".
                CartLine(
                    title = orden.product.description,
                    detail = "${formatQuantity(orden.quantity)} x S/ ${orden.price}" +
                            "  =  S/ ${"%.2f".format((orden.price.toDoubleOrNull() ?: 0.0) * orden.quantity)}",
                    observation = orden.observation
                ) {
                    // The minus button never leaves a quantity of zero or below. Any quantity
                    // above 1 drops by one (2 becomes 1, 1.5 becomes 0.5), and a quantity of 1 or
                    // less removes the line instead.
                    IconButton(onClick = {
                        if (orden.quantity > 1) cashViewModel.updateProduct(index, orden.copy(quantity = orden.quantity - 1))
                        else cashViewModel.removeProduct(index)
                    }) { Icon(Icons.Default.Remove, contentDescription = "Menos") }
                    IconButton(onClick = {
                        cashViewModel.updateProduct(index, orden.copy(quantity = orden.quantity + 1))
                    }) { Icon(Icons.Default.Add, contentDescription = "Más") }
                    // Flips take-away for this line only; the bag icon is orange while it is set
                    // and gray otherwise.
                    IconButton(onClick = { cashViewModel.updateParaLlevar(index, !orden.paraLlevar) }) {
                        Icon(
                            Icons.Default.ShoppingBag,
                            contentDescription = "Para llevar",
                            tint = if (orden.paraLlevar) Color(0xFFFF9800) else Color.Gray
                        )
                    }
                    // The observation is not edited here: the caller gets the index and the
                    // current text, which may be null.
                    IconButton(onClick = { onEditObservation(index, orden.observation) }) {
                        Icon(Icons.Default.Comment, contentDescription = "Observación")
                    }
                    IconButton(onClick = { cashViewModel.removeProduct(index) }) {
                        Icon(Icons.Default.Delete, contentDescription = "Quitar", tint = Color.Red)
                    }
                }
            }
        }
        // Variation lines read variationProducts straight from the view model and, like the cart,
        // are tracked by position; editing and removal go to the caller with that index.
        cashViewModel.variationProducts.forEachIndexed { index, variation ->
            item {
                // A null variation name shows as an empty title, and variations never show an
                // observation row.
                CartLine(
                    title = variation.item.name.orEmpty(),
                    detail = "${formatQuantity(variation.quantity)} x S/ ${variation.item.sale_unit_price}",
                    observation = null
                ) {
                    IconButton(onClick = { onEditClick(index) }) { Icon(Icons.Default.Edit, contentDescription = "Editar variación") }
                    IconButton(onClick = { onRemoveClick(index) }) {
                        Icon(Icons.Default.Delete, contentDescription = "Quitar variación", tint = Color.Red)
                    }
                }
            }
        }
        // The add-variation button appears only once at least one variation exists.
        if (cashViewModel.variationProducts.isNotEmpty()) {
            item { TextButton(onClick = onAddVariationProduct) { Text("+ Variación", color = Color.White) } }
        }
    }
}

/**
 * Whole values lose their decimal part and others print as Double's default text: 3.0 gives "3",
 * 2.5 gives "2.5".
 */
private fun formatQuantity(quantity: Double): String =
    if (quantity % 1.0 == 0.0) quantity.toInt().toString() else quantity.toString()

/**
 * Draws one line as a white rounded card: the title, the detail, an "Obs:" row only when the
 * observation is neither null nor empty, and then the caller's buttons.
 */
@Composable
private fun CartLine(
    title: String,
    detail: String,
    observation: String?,
    actions: @Composable () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(8.dp))
            .padding(8.dp)
    ) {
        Text(title, fontWeight = FontWeight.Bold, color = Color.Black)
        Text(detail, color = Color.Black, fontSize = 13.sp)
        if (!observation.isNullOrEmpty()) Text("Obs: $observation", color = Color.Gray, fontSize = 12.sp)
        // The actions row has a fixed size of 260 by 40 dp, so the buttons share that box whatever
        // the card's width.
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.size(width = 260.dp, height = 40.dp)) {
            actions()
        }
    }
}
