package com.talsadex.talsadex_food.ui.qotations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.paging.compose.LazyPagingItems

import com.talsadex.talsadex_food.models.api.Qotations
import com.talsadex.talsadex_food.viewModel.EthernetPrintViewModel
import com.talsadex.talsadex_food.viewModel.QotationsViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Builds the per-index item lambda for a lazy list. A null entry from the paging source, which is
 * a placeholder not yet loaded, renders nothing for that slot.
 */
internal fun qotationItemContent(
    items: LazyPagingItems<Qotations>,
    qotationsViewModel: QotationsViewModel,
    fqdn: String,
    token: String,
    isBluetoothConnected: Boolean,
    isEthernetConfigured: Boolean,
    coroutineScope: CoroutineScope,
    ethernetViewModel: EthernetPrintViewModel,
    printAfterDownload: MutableState<Boolean>,
    printErrorMessage: MutableState<String>,
    showPrintErrorDialog: MutableState<Boolean>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val quotation = items[index]
    quotation?.let { q ->
        // The print callback is kept across recompositions until one of its inputs changes
        val handlePrint = remember(
            qotationsViewModel,
            isBluetoothConnected,
            token,
            fqdn,
            isEthernetConfigured,
            coroutineScope,
            ethernetViewModel,
            q
        ) {
            {
                // The shared MutableState holders are left out of the remember keys on purpose.
                // They are passed by reference, so the cached callback still writes to the current
                // state objects.
                handlePrint(
                    qotationsViewModel,
                    isBluetoothConnected,
                    token,
                    fqdn,
                    isEthernetConfigured,
                    coroutineScope,
                    printAfterDownload,
                    ethernetViewModel,
                    printErrorMessage,
                    showPrintErrorDialog,
                    q
                )
            }
        }
        // The card gets the remembered callback, so its identity stays stable while the keyed
        // inputs are unchanged.
        QotationCard(
            q,
            qotationsViewModel,
            fqdn,
            token,
            handlePrint
        )
    }
}
