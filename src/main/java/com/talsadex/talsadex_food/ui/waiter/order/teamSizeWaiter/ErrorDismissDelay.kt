package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Waits 1500 ms, then hides the error dialog, clears its message and navigates back.
 */
internal class ErrorDismissDelay(
    private val onBack: () -> Unit,
    private val showErrorDialog: MutableState<Boolean>,
    private val errorDialogMessage: MutableState<String>
) {
    /**
     * Cancelling the calling coroutine during the delay leaves the dialog shown and skips
     * navigating back.
     */
    suspend operator fun invoke() {
        delay(1500)
        showErrorDialog.value = false
        errorDialogMessage.value = ""
        // onBack runs only after the dialog state is reset.
        onBack()
    }
}
