/*
 * Holds the observable state of one floating message and hides it after a delay. show writes the
 * text, type and position, sets visible, then replaces any pending hide coroutine launched on the
 * given scope. dismiss cancels that coroutine and hides at once. Composables that read these
 * fields recompose when they change.
 */
package com.talsadex.talsadex_food.ui.components.floating.floatingMessage

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FloatingMessageState(private val scope: CoroutineScope) {
    var visible by mutableStateOf(false)
        internal set
    var message by mutableStateOf("")
        private set
    var type by mutableStateOf(FloatingMessageType.Info)
        private set
    var size by mutableFloatStateOf(0f)
        private set
    var position by mutableStateOf(FloatingMessagePosition.Top)
        private set

    private var hideJob: Job? = null

    fun show(
        message: String,
        type: FloatingMessageType = FloatingMessageType.Info,
        autoDismissMillis: Long = 2200L,
        position: FloatingMessagePosition = FloatingMessagePosition.Top
    ) {
        this.message = message
        this.type = type
        this.position = position
        this.visible = true

        // Cancelling first means a newer show restarts the timer: showing at 0 ms and again at
        // 1000 ms, each with 2200 ms, hides at 3200 ms, not at 2200 ms.
        hideJob?.cancel()
        hideJob = scope.launch {
            delay(autoDismissMillis)
            visible = false
        }
    }

    fun dismiss() {
        hideJob?.cancel()
        visible = false
    }
}
