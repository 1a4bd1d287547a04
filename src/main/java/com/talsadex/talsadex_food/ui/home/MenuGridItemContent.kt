/*
 * Renders one grid cell as a MenuItemCard; clicking it writes the item's title into the shared
 * state, which marks matching cells selected.
 */
package com.talsadex.talsadex_food.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class MenuGridItemContent(
    private val items: List<MenuItem>,
    private val selectedItemTitleState: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val item = items[i]
        // Selection compares titles, so items with equal titles show as selected together.
        val isSelected = selectedItemTitleState.value == item.title
        MenuItemCard(item = item,
            isSelected = isSelected,
            onClick = remember(item) { { selectedItemTitleState.value = item.title } })
    }
}
