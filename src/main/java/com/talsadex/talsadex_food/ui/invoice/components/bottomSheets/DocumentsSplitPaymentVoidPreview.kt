/*
 * Shows a bottom sheet that fetches a void preview for the given split payment groups and order,
 * lists the returned documents, and voids one of them after a reason is typed. A LaunchedEffect
 * keyed on reload points the three view models at the saved fqdn and posts the preview request,
 * and its callback fills documents and message. The rows are built by ItemContent, which receives
 * the selection states and showView. When showView is 1 or 2 a ReasonDialog sends the void, and
 * onVoided closes it, shows a floating message and increments reload, which runs the preview
 * again.
 */
package com.talsadex.talsadex_food.ui.invoice.components.bottomSheets

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.models.api.documents.DocumentsSplit
import com.talsadex.talsadex_food.ui.components.dialogs.ReasonDialog
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.AnulateSaleNoteViewModel
import com.talsadex.talsadex_food.viewModel.documents.DocumentDeleteDocumentFormViewModel
import com.talsadex.talsadex_food.viewModel.documents.DocumentSplitPaymentVoidPreviewFormViewModel

/**
 * Void of a split bill: lists the documents of the order's payment groups (void-preview) and lets
 * each be voided as its void_action says (a sale note, an internal document, or a credit note,
 * which [onCreditNoteClick] opens). [onConfirmSelected] closes the sheet after the voids.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DocumentsSplitPaymentVoidPreview(
    onCancel: () -> Unit,
    onConfirmSelected: () -> Unit,
    onCreditNoteClick: (Int) -> Unit,
    splitPaymentGroupIds: List<Int>,
    orderId: Int,
) {
    val context = LocalContext.current
    // A missing token or fqdn falls back to an empty string, so the requests below are still sent
    // with it rather than skipped.
    val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", null) ?: ""
    val fqdn = getSavedFqdn(context) ?: ""
    val msg = LocalFloatingMessageState.current
    // viewModel() scopes each instance to the nearest ViewModelStoreOwner, so the same objects
    // survive recomposition.
    val previewViewModel: DocumentSplitPaymentVoidPreviewFormViewModel = viewModel()
    val anulateSaleNoteViewModel: AnulateSaleNoteViewModel = viewModel()
    val deleteDocumentViewModel: DocumentDeleteDocumentFormViewModel = viewModel()

    // Null means the preview has not answered yet and shows the spinner; the callback always
    // stores a list, empty when the preview is null, so the spinner goes away even when the
    // request fails.
    var documents by remember { mutableStateOf<List<DocumentsSplit>?>(null) }
    var message by remember { mutableStateOf("") }
    // Key of the LaunchedEffect: each increment restarts it. documents is not reset to null, so
    // the old rows stay visible until the new answer arrives.
    var reload by remember { mutableIntStateOf(0) }
    // 0 shows no dialog; only 1 and 2 open the ReasonDialog below.
    val showView = remember { mutableIntStateOf(0) }
    // Text typed in the ReasonDialog, sent as the reason by both the sale note and the document
    // void.
    val reason = remember { mutableStateOf("") }
    // These three selections are passed to ItemContent and read only when the dialog is confirmed.
    val selectedSaleNoteId = remember { mutableStateOf<Int?>(null) }
    val selectedDocumentId = remember { mutableStateOf<Int?>(null) }
    val selectedDocumentAction = remember { mutableStateOf("") }

    // Runs once on entering composition and again on each reload change, setting up the API
    // services each time before the preview call.
    LaunchedEffect(reload) {
        previewViewModel.initializeApiService(fqdn)
        anulateSaleNoteViewModel.initializeApiService(fqdn)
        deleteDocumentViewModel.initializeApiService(fqdn)
        // On success the message is the preview's own text or empty, which hides the message line;
        // on failure it is the error text or the fixed fallback.
        previewViewModel.postSplitPaymentVoidPreview(token, splitPaymentGroupIds, orderId) { preview, success, error ->
            documents = preview?.documents ?: emptyList()
            message = if (success) preview?.message.orEmpty() else error ?: "No se pudo obtener los documentos"
        }
    }
    // After a void the preview is asked again, so each row shows its new state.
    val onVoided: (Boolean, String?) -> Unit = { success, text ->
        showView.intValue = 0
        msg.show(
            text ?: if (success) "Documento anulado" else "No se pudo anular el documento",
            if (success) FloatingMessageType.Success else FloatingMessageType.Error
        )
        reload++
    }

    // Dismissing the sheet calls onCancel, the same action as the Cancel button.
    ModalBottomSheet(
        onDismissRequest = onCancel,
        dragHandle = DocumentsSplitPaymentVoidPreviewContents.dragHandle,
        containerColor = Color(0xFFF0F6FF)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("Anulación de pagos partidos", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            if (message.isNotEmpty()) Text(message, color = Color(0xFF6A6A6A))
            // Copied to a local value because a delegated state property cannot be smart cast from
            // null.
            val list = documents
            if (list == null) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
            } else {
                // Caps the list at 420 dp; longer lists scroll inside it and the buttons below
                // stay in view.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // One item per document; each item's content comes from ItemContent, built
                    // from the whole list and the shared states.
                    items(
                        list.size,
                        itemContent = ItemContent(
                            list, msg, onCreditNoteClick, selectedSaleNoteId, reason, showView,
                            selectedDocumentId, selectedDocumentAction
                        )
                    )
                }
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                Button(
                    onClick = onCancel,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF848484)),
                    content = DocumentsSplitPaymentVoidPreviewContents.cancelLabel
                )
                // Only calls onConfirmSelected; the voids themselves are sent one at a time from
                // the rows.
                Button(onClick = onConfirmSelected) { Text("Listo", fontWeight = FontWeight.Bold) }
            }
            Spacer(Modifier.height(8.dp))
        }
    }

    // View 1 voids a sale note of the group, view 2 an internal document; both ask the reason.
    if (showView.intValue == 1 || showView.intValue == 2) {
        ReasonDialog(
            modifier = Modifier.fillMaxWidth(0.85f),
            reason = reason.value,
            onReasonChange = { reason.value = it },
            onClose = { showView.intValue = 0 },
            onClick = {
                if (showView.intValue == 1) {
                    // forceGroupVoid is true for both calls; the dialog stays open until onVoided
                    // sets showView back to 0.
                    anulateSaleNoteViewModel.deleteSaleNote(
                        token, selectedSaleNoteId.value.toString(), reason.value, forceGroupVoid = true, onResult = onVoided
                    )
                } else {
                    deleteDocumentViewModel.deleteDocument(
                        token, selectedDocumentId.value.toString(), reason.value, forceGroupVoid = true, onResult = onVoided
                    )
                }
            }
        )
    }
}

/** One document of the group: number, type, total, state, and its void action. */
@Composable
internal fun SplitVoidDocumentCard(document: DocumentsSplit, onAction: (DocumentsSplit) -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // For example, series B001 and number 12 give the title B001-12.
                Text("${document.series}-${document.number}", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                Text(document.document_type, style = MaterialTheme.typography.bodySmall)
                Text("S/ ${document.total}", style = MaterialTheme.typography.bodyMedium)
                // State id "11" gives a red tint and any other id gives green; the badge behind it
                // uses the same color at 15% alpha.
                val stateColor = if (document.state_type_id == "11") Color(0xFFE53E3E) else Color(0xFF4CAF50)
                Row(modifier = Modifier.background(stateColor.copy(alpha = 0.15f), RoundedCornerShape(12.dp))) {
                    // StateLabel returns a composable function, which is called at once inside the
                    // badge row.
                    StateLabel(document.state_type_description, stateColor)()
                }
                // The credit note line appears only when the document has a credit note number.
                document.credit_note_full_number?.let { Text("Nota de crédito: $it", style = MaterialTheme.typography.bodySmall) }
            }
            // The action button is hidden when void_action is empty or "NONE"; otherwise it passes
            // the whole document to onAction.
            if (document.void_action.isNotEmpty() && document.void_action != "NONE") {
                OutlinedButton(onClick = { onAction(document) }) { Text(document.void_action_label) }
            }
        }
    }
}
