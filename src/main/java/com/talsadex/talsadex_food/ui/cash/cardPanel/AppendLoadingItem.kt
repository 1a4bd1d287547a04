package com.talsadex.talsadex_food.ui.cash.cardPanel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.loading.AppendLoadingState

/**
 * Handles rendering of the "append loading" item at the end of the list.
 */
internal object AppendLoadingItem {
    /**
     * A stateless object, since the footer needs no list or filter state.
     */
    @Composable
    fun LazyItemScope.Item() {
        AppendLoadingState()
    }
}
