package com.talsadex.talsadex_food.ui.cash.payment

/**
 * How the surcharge input is read: a percentage of the total or a fixed amount.
 */
enum class ChargeMode { PERCENT, AMOUNT }
