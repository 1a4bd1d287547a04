/*
 * Holds one user-facing message with its type, duration (default 1500) and screen position.
 */
package com.talsadex.talsadex_food.ui.components

data class AppMessage(
    val message: String,
    val type: MessageType = MessageType.Neutral,
    val duration: Long = 1500L,
    val position: MessagePosition = MessagePosition.Bottom
)
