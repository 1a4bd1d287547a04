/*
 * Compose pointer-input helper that makes every tap on the modified element request focus through
 * the given FocusRequester.
 */
package com.talsadex.talsadex_food.ui.cash.boxes.responsive.closeCash

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectFocusTap(
    focusRequester: FocusRequester
) {
    detectTapGestures(
        onTap = { focusRequester.requestFocus() }
    )
}
