package com.talsadex.talsadex_food.ui.qotations

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.talsadex.talsadex_food.viewModel.QotationsViewModel

class ScreenActiveDisposable(
    private val qotationsViewModel: QotationsViewModel,
    private val isScreenActive: MutableState<Boolean>
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition. It marks the screen inactive first, then clears the
     * PDF state so nothing stale shows on return.
     */
    override fun dispose() {
        isScreenActive.value = false
        qotationsViewModel.resetPdfState()
    }
}
