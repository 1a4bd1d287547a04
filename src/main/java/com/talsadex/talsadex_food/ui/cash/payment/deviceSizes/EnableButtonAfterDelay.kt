/*
 * Suspends for one second, then sets the passed Compose state to true, enabling the button.
 */
package com.talsadex.talsadex_food.ui.cash.payment.deviceSizes

import androidx.compose.runtime.MutableState

internal suspend fun enableButtonAfterDelay(isButtonEnabled: MutableState<Boolean>) {
        kotlinx.coroutines.delay(1000) // 1000ms = 1 segundo
        isButtonEnabled.value = true
    }
