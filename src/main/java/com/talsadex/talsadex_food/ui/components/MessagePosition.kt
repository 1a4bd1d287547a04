/*
 * Sealed choice between two singleton positions, bottom or top, for placing messages.
 */
package com.talsadex.talsadex_food.ui.components

/**
 * 메시지 표시 위치 (하단 / 상단)
 */
sealed class MessagePosition {
    object Bottom : MessagePosition()
    object Top : MessagePosition()
}
