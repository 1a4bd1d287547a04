/*
 * Draws one paged document as a card in a lazy list and matches the grid version, except that
 * opening details sets the width fraction to 0.85 instead of 0.45. Reprint taps call rePrinter
 * with the reprint view model, the token and the floating message state. Detail taps store the
 * dialog mode, the selected document and its id, full number and type in caller-owned states,
 * which is how the surrounding screen learns what to show.
 */
package com.talsadex.talsadex_food.ui.invoice.receiptsInvoices

import androidx.compose.foundation.lazy.LazyItemScope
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

class DocumentListItem(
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
     * Indexing documents marks the position as accessed, so scrolling to it can prompt the pager
     * to fetch more pages.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Null entries, such as unloaded placeholders, render nothing. A missing fqdn is passed to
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
                    widthSize.floatValue = 0.85f
                    showDocuments.value = doc
                    docId.intValue = doc.id
                    docNumber.value = doc.full_number
                    docType.value = doc.document_type_id
                }
            )
        }
    }
}
