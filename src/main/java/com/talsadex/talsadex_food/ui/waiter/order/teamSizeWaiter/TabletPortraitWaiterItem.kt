/*
 * Renders one line of the selected order inside a lazy list for the tablet portrait layout, and
 * turns that line's delete action into a pending deletion. The three MutableState holders are
 * shared with the caller, which reads them to show a confirmation dialog and act on the chosen
 * item.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import android.util.Log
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
import com.talsadex.talsadex_food.ui.waiter.order.OrdenListItemView
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel

/**
 * Item renderer for a single order line item in the tablet portrait layout.
 *
 * Wraps [OrdenListItemView] in a full-width box with a light blue background.
 */
internal class TabletPortraitWaiterItem(
    private val ordenSeleccionada: OrdenT,
    private val configurationViewModel: ConfigurationViewModel,
    private val itemIdToDelete: MutableState<Int?>,
    private val datoToDelete: MutableState<String>,
    private val showDeleteOrderDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index selects the line from ordenSeleccionada.orden_items, so the list's item count
        // must match that collection.
        val item = ordenSeleccionada.orden_items[index]
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFE6F2FF)),
            contentAlignment = Alignment.TopStart
        ) {
            // remember keeps one callback instance across recompositions, so OrdenListItemView
            // receives the same lambda each time.
            val onDelete = remember {
                { id: Int, dato: String ->
                    Log.d("MobileLayout", "Eliminar item con ID: $id, dato: $dato")
                    // The id and text are stored before the flag is raised, so the dialog opens
                    // with both values already set.
                    itemIdToDelete.value = id
                    datoToDelete.value = dato
                    showDeleteOrderDialog.value = true
                }
            }
            OrdenListItemView(item, onDelete, configurationViewModel)
        }
    }
}
