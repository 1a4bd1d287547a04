/*
 * Draws one sale note row of a paged lazy list and connects its card to printing and selection.
 * Printing forwards the card's URL to rePrinter with the reprint view model, token and message
 * state. Selecting writes the clicked note's details into caller-owned state holders, from which
 * the document dialog is shown.
 */
package com.talsadex.talsadex_food.ui.invoice.saleNote

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.SaleNotes
import com.talsadex.talsadex_food.ui.components.cards.SalesNoteCard
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.viewModel.RePrinterInvoiceViewModel
import com.talsadex.talsadex_food.viewModel.SaleNoteViewModel

/**
 * Each mutable holder belongs to the caller and is shared with the dialog, so assigning it here
 * recomposes its readers.
 */
internal class SaleNoteListItem(
    val saleNotes: LazyPagingItems<SaleNotes>,
    val saleNoteViewModel: SaleNoteViewModel,
    val fqdn: String,
    val token: String,
    val rePrinterInvoiceViewModel: RePrinterInvoiceViewModel,
    val msg: FloatingMessageState,
    val showDialog: MutableIntState,
    val widthSize: MutableFloatState,
    val showDocuments: MutableState<SaleNotes?>,

    val docId: MutableIntState,
    val docNumber: MutableState<String?>,
    val docOrdenId: MutableIntState,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // Reading by index lets paging prefetch around the visible row; a placeholder that has not
        // loaded returns null, which leaves the row empty.
        saleNotes[index]?.let { sale ->
            val onPrint = remember(rePrinterInvoiceViewModel, token, msg) {
                { url: String ->
                    rePrinter(
                        rePrinterInvoiceViewModel, token, msg, url
                    )
                }
            }
            // Opens the document dialog for the chosen note at list width
            val onSelect: (Int, SaleNotes) -> Unit = remember {
                { dialog: Int, doc: SaleNotes ->
                    setShowDialog(showDialog, dialog)
                    // List rows open the dialog at 0.85 of the width, wider than the grid's 0.4.
                    setWidthSize(widthSize, 0.85f)
                    setShowDocuments(showDocuments, doc)
                    setDocId(docId, doc.id)
                    setDocNumber(docNumber, doc.full_number)
                    // When orden_id is missing, 0 is written; for example, a note whose orden_id
                    // is null leaves docOrdenId at 0.
                    setDocOrdenId(docOrdenId, doc.orden_id ?: 0)
                }
            }
            SalesNoteCard(
                doc = sale,
                saleNoteViewModel = saleNoteViewModel,
                fqdn = fqdn,
                token = token,
                onPrintClick = onPrint,
                onClick = onSelect,
            )
        }
    }
}
