/*
 * Names the two views that WaiterParent switches between.
 */
package com.talsadex.talsadex_food.ui.waiter

enum class WaiterScreen {
    MAIN,
    ATTENTION_AREA}
