/*
 * Sealed set of message kinds, each singleton fixing the Compose color used to show it.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.ui.graphics.Color

sealed class MessageType(val color: Color) {
    object Error : MessageType( Color(0xFFF44336))
    object Warning : MessageType(Color(0xFFFF9800))
    object Info : MessageType(Color(0xFF2196F3))
    object Success : MessageType(Color(0xFF4CAF50))
    /**
     * Neutral is the default type in showMessage.
     */
    object Neutral: MessageType(Color(0xFF323232))
}
