/*
 * Keeps the list of orders ready for payment as Compose state, and builds such a list by putting
 * fetched order items after the local orders. Each fetched item becomes a local order through a
 * conversion that fills most product fields with fixed defaults. Only the item's food id, product
 * name, price and quantity are carried over. combineOrdersForPayment does not touch the state. Its
 * result is published only by a separate call to setCombinedOrdersForPayment.
 */
package com.talsadex.talsadex_food.viewModel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.models.api.CurrencyType
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.ItemFood
import com.talsadex.talsadex_food.models.api.ItemType
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.api.OrdenItem
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.UnitType

class LocalOrdenWiewModel : ViewModel() {
    // Lista para almacenar todas las órdenes combinadas para el pago
    var combinedOrdersForPayment = mutableStateOf<List<LocalOrden>>(emptyList())

    // Método para establecer las órdenes combinadas
    fun setCombinedOrdersForPayment(orders: List<LocalOrden>) {
        // Replaces the whole list rather than merging with the previous one, so Compose readers of
        // the state see only the new list.
        combinedOrdersForPayment.value = orders
    }

    // Función para combinar las órdenes locales con los items de las órdenes recibidas
    fun combineOrdersForPayment(localOrden: List<LocalOrden>, ordenesT: List<OrdenT>?): List<LocalOrden> {
        // Copies the caller's list so it is left unchanged and the local orders stay at the front.
        // For example, 2 local orders plus one fetched order with 3 items give 5 entries, with the
        // fetched items in their original order.
        val combinedOrders = localOrden.toMutableList()
        // A null ordenesT adds nothing, so the result is just the copy of the local orders.
        ordenesT?.forEach { orden ->
            orden.orden_items.forEach { item ->
                // Convertir cada OrdenItem a LocalOrden
                val localOrdenItem = item.toLocalOrden()
                // Every item becomes its own entry. Two items with the same food_id stay separate
                // and their quantities are not summed.
                combinedOrders.add(localOrdenItem)
            }
        }
        return combinedOrders
    }

    // Función auxiliar para convertir OrdenItem a LocalOrden con valores predeterminados
    fun OrdenItem.toLocalOrden(): LocalOrden {
        // Quantity and price arrive as text. A quantity that does not parse becomes 1.0, and a
        // price that does not parse gives the product a numeric price of 0.0. price and
        // original_price still keep the raw text.
        return LocalOrden(
            product = Foods(
                null, "", emptyList(), emptyList(), this.food_id, "", "", Category(0, "", ""), "", "",
                ItemFood(
                    this.food_id, this.name_product_pdf, null, null, "", "01", "", "", null, null, null, null,
                    null, "NIU", "PEN", this.price, 1, "0.0", 0, null, null, "0.0", null, "0.0", "0.0", "10", "10", 0, null, 0,
                    0, 0, null, "", "", "", "0", "0", "0", null, 0, 0, "0.0", 0, "0.0", emptyList(), 1, null, "", "", 0, 1, 0,
                    null, null, 0, 0, 0, "0.0", 0, 0, 0, "", null, null, null, null, 0, null, 0, "0.0", "", 0, 0.0, emptyList(),
                    ItemType("01", "Producto"), UnitType("NIU", 1, "NIU", "UNIDAD", null, null),
                    CurrencyType("PEN", 1, "S/", "SOLES"), emptyList(), emptyList(), Category(0, "", ""), emptyList(),
                    null, null, emptyList(), emptyList(), emptyList()
                ),
                this.price.toDoubleOrNull() ?: 0.0, 0, 1, emptyList(), emptyList(), null, "PEN", "SOLES",
                emptyList(), emptyList(), false, null
            ),
            quantity = this.quantity.toDoubleOrNull() ?: 1.0,
            price = this.price.toString(),
            original_price = this.price.toString()
        )
    }
}
