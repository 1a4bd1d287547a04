/*
 * Renders one delivery-order cell of a lazy grid. It casts the item at the index to OrdenT, finds
 * the delivery table whose id equals the order's table_id, and shows a DeliveryOrderGridCard whose
 * clicks go through DeliveryOrderSelected.
 */
package com.talsadex.talsadex_food.ui.waiter

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.ui.components.DeliveryOrderGridCard

class DeliveryTableItem(
    private val items: List<Any?>,
    private val deliveryTables: List<Tables>,
    private val onTableSelected: (String, String, String, String, String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // The cast throws if the item at this index is anything other than an OrdenT.
        val orden = items[index] as OrdenT
        // The !! throws when no delivery table matches, so every order in items needs a table in
        // deliveryTables.
        val table = deliveryTables.firstOrNull { it.id == orden.table_id }!!
        DeliveryOrderGridCard(
            table = table,
            orden = orden,
            onOrderClick = remember(onTableSelected, table) {
                DeliveryOrderSelected(onTableSelected, table)
            },
        )
    }
}
