/*
 * Holds one observable app message: showMessage replaces whatever is current, clearMessage empties
 * it, and Compose readers of currentMessage recompose on each change.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class MessageState {
    /**
     * Null means no message is showing, and only this class's two methods can write it.
     */
    var currentMessage by mutableStateOf<AppMessage?>(null)
        private set

    fun showMessage(
        message: String,
        type: MessageType = MessageType.Neutral,
        duration: Long = 1500,
        position: MessagePosition = MessagePosition.Bottom
    ) { currentMessage = AppMessage(message, type, duration, position) }

    fun clearMessage() {
        currentMessage = null
    }
}
