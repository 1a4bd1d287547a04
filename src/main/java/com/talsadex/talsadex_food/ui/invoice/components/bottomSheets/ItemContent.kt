/*
 * Builds the per-index item lambda for a lazy list of split documents, rendering each as a
 * SplitVoidDocumentCard with an action handler. The handler switches on the document's void_action
 * and does one of four things: it forwards the document id to onCreateCreditNote, shows an error
 * through msg, or stores the chosen id in the caller's MutableState holders. In that last case it
 * also clears reason and sets showView to 1 for a sale-note void or 2 for an internal document
 * void. The caller owns those state holders and reads them after showView changes to decide what
 * to display.
 */
package com.talsadex.talsadex_food.ui.invoice.components.bottomSheets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talsadex.talsadex_food.models.api.documents.DocumentsSplit
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType

// Renders one split document and dispatches its void action
internal fun ItemContent(
    items: List<Any?>,
    msg: FloatingMessageState,
    onCreateCreditNote: (Int) -> Unit,
    selectedSaleNoteId: MutableState<Int?>,
    reason: MutableState<String>,
    showView: MutableIntState,
    selectedDocumentId: MutableState<Int?>,
    selectedDocumentAction: MutableState<String>
): @Composable LazyItemScope.(index: Int) -> Unit {
        // index is a position in items, so an index out of range makes items.get throw. The cast
        // on the next line fails with ClassCastException unless every element is a DocumentsSplit.
        return { index ->
                val selectedDocument = items.get(index) as DocumentsSplit
                // The handler is rebuilt only when msg or onCreateCreditNote changes. It receives
                // the document as an argument rather than capturing it, so one remembered handler
                // still acts on whatever document the card passes in.
                val onAction: (DocumentsSplit) -> Unit = remember(msg, onCreateCreditNote) {
                    object : Function1<DocumentsSplit, Unit> {
                        override operator fun invoke(selectedDocument: DocumentsSplit) {
                            // Each branch ends in return, so at most one effect happens per call.
                            when (selectedDocument.void_action) {
                                "CREATE_CREDIT_NOTE" -> {
                                    // A null document_id shows an error and stops here, so
                                    // onCreateCreditNote is never called without an id.
                                    val documentId = selectedDocument.document_id
                                        ?: run {
                                            msg.show(
                                                "No se encontró el ID del documento para generar nota de crédito.",
                                                FloatingMessageType.Error
                                            )
                                            // run is inline, so this return leaves invoke itself,
                                            // not just the run block.
                                            return
                                        }

                                    onCreateCreditNote(documentId)
                                    return
                                }

                                "INTERNAL_VOID_DOCUMENT" -> {
                                    val documentId = selectedDocument.document_id
                                        ?: run {
                                            msg.show(
                                                "No se encontró el ID del documento.",
                                                FloatingMessageType.Error
                                            )
                                            return
                                        }

                                    // The id and action are written before showView changes, so
                                    // view 2 finds them already set when it reads them.
                                    selectedDocumentId.value = documentId
                                    selectedDocumentAction.value = "INTERNAL_VOID_DOCUMENT"
                                    // Clearing reason starts the void form empty instead of
                                    // carrying over text from a previous document.
                                    reason.value = ""
                                    // View 2 is for internal voids; the sale-note branch below
                                    // uses view 1.
                                    showView.intValue = 2
                                    return
                                }

                                "CREDIT_NOTE_EXISTS" -> {
                                    // Only a message is shown; no state changes and no view
                                    // switch.
                                    msg.show(
                                        "Este documento ya tiene una nota de crédito asociada.",
                                        FloatingMessageType.Error
                                    )
                                    return
                                }

                                "VOID_SALE_NOTE" -> {
                                    // This branch keys on sale_note_id rather than document_id,
                                    // and stores it in selectedSaleNoteId.
                                    val saleNoteId = selectedDocument.sale_note_id
                                        ?: run {
                                            msg.show(
                                                "No se encontró el ID de la nota de venta.",
                                                FloatingMessageType.Error
                                            )
                                            return
                                        }

                                    selectedSaleNoteId.value = saleNoteId
                                    reason.value = ""
                                    showView.intValue = 1
                                    return
                                }

                                else -> {
                                    // Unrecognised actions are ignored silently, with no message
                                    // and no state change.
                                    return
                                }
                            }
                        }
                    }
                }
                SplitVoidDocumentCard(
                    selectedDocument,
                    onAction
                )
        }
    }
