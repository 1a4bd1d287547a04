package com.talsadex.talsadex_food.ui.qotations

import com.talsadex.talsadex_food.viewModel.EthernetPrintViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps the connection test as a suspend lambda, so callers decide which scope and when it runs.
 */
internal fun isReachableCheck(ethernetViewModel: EthernetPrintViewModel): suspend CoroutineScope.() -> Boolean {
    return { ethernetViewModel.testBasicConnection() }
}
