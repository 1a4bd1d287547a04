/*
 * Lists the three screens the cash section can show: main, attention area and record.
 */
package com.talsadex.talsadex_food.ui.cash

enum class CashScreen { MAIN, ATTENTION_AREA, RECORD }
