/*
 * Renders one order line in a light-blue, full-width box and turns a delete request from the item
 * view into shared state. The caller owns the three mutable states, and a dialog elsewhere reads
 * the stored id and dato once the flag turns true.
 */
package com.talsadex.talsadex_food.ui.cash.teamSize

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.talsadex.talsadex_food.models.api.OrdenItem
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.ui.cash.OrdenItemView

class TabletPortraitOrdenItemContent(
    private val orden: OrdenT,
    private val itemIdToDelete: MutableState<Int?>,
    private val datoToDelete: MutableState<String>,
    private val showDeleteOrderDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within orden_items or the list access throws; itemScope goes unused
        // here.
        val item: OrdenItem = orden.orden_items[index]
        Box(modifier = Modifier
            .fillMaxWidth()
            .background(color = Color(0xFFE6F2FF)), contentAlignment = Alignment.TopStart) {
            // Deleting an item only records what to delete and opens the confirmation dialog
            OrdenItemView(
                item,
            ) { itemId, dato ->
                itemIdToDelete.value = itemId
                datoToDelete.value = dato
                // The flag is raised only after the id and dato are stored.
                showDeleteOrderDialog.value = true
            }
        }
    }
}
