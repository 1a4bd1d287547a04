/*
 * Draws one order item from orden as a full-width, light-blue row in a lazy list, and turns the
 * item view's delete request into writes on three MutableState holders passed in by the caller,
 * which reads them to show a confirmation dialog.
 */
package com.talsadex.talsadex_food.ui.cash.teamSize

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.ui.cash.OrdenItemView

class TabletLandscapeItemContent(
    private val orden:OrdenT,
    private val itemIdToDelete: MutableState<Int?>,
    private val datoToDelete: MutableState<String>,
    private val showDeleteOrderDialog: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must lie in 0 until orden.orden_items.size; any index outside that range makes
        // this lookup throw.
        val item = orden.orden_items[index]
        val modifier = Modifier.fillMaxWidth().background(Color(0xFFE6F2FF))
        // Marks the item for deletion and opens the confirmation dialog
        val onDelete = remember {
            { itemId: Int, dato: String ->
                itemIdToDelete.value = itemId
                datoToDelete.value = dato
                showDeleteOrderDialog.value = true
            }
        }

        // TopStart pins the item view to the top-left of the tinted full-width row.
        Box(modifier, contentAlignment = Alignment.TopStart) {
            OrdenItemView(item, onDelete)
        }
    }
}
