/*
 * Draws one paged document as a card in a lazy grid and sends the card's two callbacks back to
 * screen-level state. A reprint tap is forwarded to rePrinter with the reprint view model, the
 * token and the floating message state, so its results appear through msg. A details tap writes
 * the dialog mode, a 0.45 width fraction, the document and its id, full number and type into
 * mutable states owned by the caller. Any composition reading those states recomposes when they
 * change.
 */
package com.talsadex.talsadex_food.ui.invoice.receiptsInvoices

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.paging.compose.LazyPagingItems

import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.models.api.Documents
import com.talsadex.talsadex_food.ui.components.cards.DocumentCard
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.viewModel.DocumentViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterInvoiceViewModel

class DocumentGridItem(
    private val documents: LazyPagingItems<Documents>,
    private val documentViewModel: DocumentViewModel,
    private val fqdn: String?,
    private val token: String,
    private val configurations: Configurations?,
    private val rePrinterInvoiceViewModel: RePrinterInvoiceViewModel,
    private val msg: FloatingMessageState,
    private val showDialog: MutableIntState,
    private val widthSize: MutableFloatState,
    private val showDocuments: MutableState<Documents?>,
    private val docId: MutableIntState,
    private val docNumber: MutableState<String>,
    private val docType: MutableState<String>
) {
    /**
     * Reading documents[index] tells the paging library that this position was reached, which can
     * trigger loading of further pages.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // A null entry, such as a placeholder not yet loaded, draws nothing. A null fqdn reaches
        // the card as an empty string.
        documents[index]?.let { document ->
            // رسم كل عنصر في القائمة
            DocumentCard(
                document = document,
                documentViewModel = documentViewModel,
                fqdn = fqdn ?: "",
                token = token,
                configurations = configurations,
                onRePrintInclick = { uuid ->
                    rePrinter(
                        rePrinterInvoiceViewModel,
                        token,
                        msg,
                        uuid
                    )
                },
                onDetailsInclick = { showD, doc ->
                    showDialog.intValue = showD
                    widthSize.floatValue = 0.45f
                    showDocuments.value = doc
                    docId.intValue = doc.id
                    docNumber.value = doc.full_number
                    docType.value = doc.document_type_id
                }
            )
        }
    }
}
