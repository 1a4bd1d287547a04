/*
 * Moves focus to the given requester on each tap, suspending inside the pointer-input scope until
 * its coroutine is cancelled.
 */
package com.talsadex.talsadex_food.ui.cash.boxes

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun focusOnTap(scope: PointerInputScope, focusRequester: FocusRequester) {
    scope.detectTapGestures(
        onTap = {
            focusRequester.requestFocus()
        }
    )
}
