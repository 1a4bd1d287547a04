package com.talsadex.talsadex_food.ui.components.floating.floatingMessage

/**
 * Every message carries one of these; show() defaults to Info.
 */
enum class FloatingMessageType { Success, Error, Info }
