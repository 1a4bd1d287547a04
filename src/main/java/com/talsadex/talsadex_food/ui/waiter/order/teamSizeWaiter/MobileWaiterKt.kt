/*
 * After a 1.5-second pause, hides the error dialog, clears its message, then calls onBack.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun resetErrorDialogAndBack(
    showErrorDialog: MutableState<Boolean>,
    errorDialogMessage: MutableState<String>,
    onBack: () -> Unit
) {
    // Cancellable suspension: if the coroutine is cancelled here, the dialog stays and onBack
    // never runs.
    delay(1500)
    showErrorDialog.value = false
    errorDialogMessage.value = ""
    onBack()
}
