/*
 * Handles a click on an order. It logs the order id, then passes five strings to onTableSelected:
 * the bound table's id, number, status id and delivery flag, followed by the order id.
 */
package com.talsadex.talsadex_food.ui.waiter

import android.util.Log
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.Tables

internal class DeliveryOrderSelected(
    private val onTableSelected: (String, String, String, String, String) -> Unit,
    private val table: Tables,
) : Function1<OrdenT?, Unit> {

    override fun invoke(it: OrdenT?) {
        Log.d("Delivery", "Orden seleccionada: ${it?.id}")
        // A null order, or an order with a null id, is passed on as the literal text "null".
        onTableSelected(
            table.id.toString(),
            table.number,
            table.status_table.id.toString(),
            table.is_delivery,
            it?.id?.toString() ?: "null"
        )
    }
}
