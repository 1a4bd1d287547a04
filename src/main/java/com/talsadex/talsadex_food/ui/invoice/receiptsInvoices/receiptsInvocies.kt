/*
 * Shows a searchable, status-filtered, paged list of electronic payment documents and opens a
 * dialog or route for whichever action a row picks. The session token and server address come from
 * preferences and, together with the search text and status code, key a paging flow from
 * DocumentViewModel. Rows in the tablet grid or phone list get the same shared state holders:
 * action, dialogWidth, selectedDocument, selectedOrderId, CustomerDocument and documentTypeId. The
 * action code they write chooses the dialog shown below the list. When the view model publishes a
 * PDF body, an effect writes it to a cache file, and the PDF dialog opens only once action is 1
 * and that file path exists.
 */
package com.talsadex.talsadex_food.ui.invoice.receiptsInvoices

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.paging.compose.collectAsLazyPagingItems
import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.models.api.Documents
import com.talsadex.talsadex_food.ui.components.PrintErrorDialog
import com.talsadex.talsadex_food.ui.components.cards.WhatsAppCard
import com.talsadex.talsadex_food.ui.components.dropdown.DropdownSelectorCpe
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.ui.components.textFields.SearchTextField
import com.talsadex.talsadex_food.ui.invoice.PdfTicketDialog
import com.talsadex.talsadex_food.ui.invoice.components.bottomSheets.DocumentsSplitPaymentVoidPreview
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.CompaniesViewModel
import com.talsadex.talsadex_food.viewModel.DesarrolladorViewModel
import com.talsadex.talsadex_food.viewModel.DocumentViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterInvoiceViewModel
import java.io.File

/**
 * Stateless apart from remembered UI state; all data comes from the passed view models and the
 * nullable configurations, which is only forwarded to the rows.
 */
@Composable
fun InvoicesReceiptsScreen(
    documentViewModel: DocumentViewModel,
    navController: NavController,
    companiesViewModel: CompaniesViewModel,
    desarrolladorViewModel: DesarrolladorViewModel,
    rePrinterInvoiceViewModel: RePrinterInvoiceViewModel,
    configurations: Configurations?
) {
    val context = LocalContext.current
    val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // A missing token or server address makes recordFlow an empty paging stream rather than a
    // failing request.
    val token = sharedPref.getString("token", null)
    val url = getSavedFqdn(context)
    val messageState = LocalFloatingMessageState.current
    // Kept as a State object instead of a delegate because the effect below uses it both as its
    // key and for comparison with lastProcessedPdf.
    val pdfResponse = documentViewModel.pdfResponse.observeAsState()
    val isLoading by documentViewModel.isLoading.observeAsState(false)
    val error by documentViewModel.error.observeAsState()
    val company by companiesViewModel.company.observeAsState()
    val desarrollador by desarrolladorViewModel.desarrollador.observeAsState()
    // Set only by the PDF effect after a successful write and cleared when the PDF dialog is
    // dismissed.
    val pdfFilePath = remember { mutableStateOf<String?>(null) }
    // Keeps the response body already written to disk, so a recomposition with the same body does
    // not try to read its one-shot stream again.
    var lastProcessedPdf = remember { mutableStateOf<okhttp3.ResponseBody?>(null) }
    // Action code chosen by a row: 0 shows nothing, 1 the PDF, 2 WhatsApp, 3 print error, 4 credit
    // note route, 8 split payment void preview.
    val action = remember { mutableIntStateOf(0) }
    // Used as a fraction of the available width by the dialogs; it stays 0f until something writes
    // it.
    val dialogWidth = remember { mutableFloatStateOf(0f) }
    val selectedDocument = remember { mutableStateOf<Documents?>(null) }
    // Order and payment groups of the split-bill void: back from a credit note opened there, they
    // come from the saved state and the sheet opens again.
    val splitVoidOrderId = remember { mutableIntStateOf(0) }
    val splitVoidGroupIds = remember { mutableStateOf<List<Int>>(emptyList()) }
    LaunchedEffect(Unit) {
        val saved = navController.currentBackStackEntry?.savedStateHandle
        if (saved?.remove<Boolean>("reopen_split_void") == true) {
            splitVoidOrderId.intValue = saved.get<Int>("split_void_orden_id") ?: 0
            splitVoidGroupIds.value = saved.get<ArrayList<Int>>("split_void_group_ids") ?: emptyList()
            action.intValue = 8
        }
    }
    // Feeds both the WhatsApp card and the credit note route, so it must be set before action
    // becomes 2 or 4.
    val selectedOrderId = remember { mutableIntStateOf(0) }
    // Inserted into whatsAppMessage; changing it rebuilds that text.
    val CustomerDocument = remember { mutableStateOf("") }
    val documentTypeId = remember { mutableStateOf("") }
    val searchText = remember { mutableStateOf("") }
    val selectedFilter = remember { mutableStateOf("Todos") }
    val filterStatusMap = mapOf(
        "Todos" to null,
        "Registrado" to "01",
        "Enviado" to "03",
        "Aceptado" to "05",
        "Observado" to "07",
        "Rechazado" to "09",
        "Anulado" to "11",
        "Por anular" to "13"
    )
    // Same labels in display order; the dropdown offers these and the map above resolves the
    // choice.
    val statusOptions = listOf("Todos", "Registrado", "Enviado", "Aceptado", "Observado", "Rechazado", "Anulado", "Por anular")

    // Remembered by token, url, search text and filter, so each keystroke or filter change
    // requests a new paging flow and the list reloads from the first page.
    val recordFlow = remember(token, url, searchText.value, selectedFilter.value) {
        if (token.isNullOrEmpty() || url.isNullOrEmpty()) {
            kotlinx.coroutines.flow.flowOf(androidx.paging.PagingData.empty())
        } else {
            documentViewModel.RecordsDocuments(
                token,
                url,
                filterStatusMap[selectedFilter.value],
                searchText.value.trim().takeIf { it.isNotBlank() }
            )
        }
    }
    val recordsDocuments = recordFlow.collectAsLazyPagingItems()

    // Re-runs whenever the view model publishes a different PDF body; null values are ignored.
    LaunchedEffect(pdfResponse.value) {
        if (pdfResponse.value != null && pdfResponse.value != lastProcessedPdf.value) {
            try {
                // The millisecond timestamp gives each print its own file name in the cache
                // directory.
                val tempFile = File(context.cacheDir, "temp_print_${System.currentTimeMillis()}.pdf")
                tempFile.outputStream().use { outputStream ->
                    pdfResponse.value!!.use { it.byteStream().copyTo(outputStream) }
                }
                pdfFilePath.value = tempFile.absolutePath
                // Marked as processed only after the copy succeeds, so a failed body is not
                // recorded as done.
                lastProcessedPdf.value = pdfResponse.value
            } catch (e: Exception) {
                // On failure the error is logged and shown in a toast, and pdfFilePath keeps its
                // previous value, so the PDF dialog cannot open for this body.
                Log.e("InvoicesReceiptsScreen", "Error processing PDF", e)
                Toast.makeText(
                    context,
                    "Error al procesar PDF: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
    val deviceConfiguration = rememberDeviceConfiguration()
    // A null company name or desarrollador becomes an empty string in the text rather than "null".
    val whatsAppMessage = remember(company?.name, desarrollador, CustomerDocument.value) {
        "Su comprobante de pago electrónico ${CustomerDocument.value} de ${company?.name ?: ""}, ha sido generado correctamente a través del facturador electrónico de ${desarrollador ?: ""}"
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each edit writes searchText, which changes a remember key of recordFlow.
            SearchTextField(
                value = searchText.value,
                onValueChange = { searchText.value = it },
                placeholder = "Buscar comprobantes...",
                modifier = Modifier
                    .weight(0.7f)
                    .height(56.dp)
            )

            // Writes the chosen label; filterStatusMap turns it into a status code when recordFlow
            // is rebuilt.
            DropdownSelectorCpe(
                value = selectedFilter.value,
                onValueChange = { selectedFilter.value = it },
                options = statusOptions,
                modifier = Modifier
                    .weight(0.3f)
                    .height(56.dp),
                label = "Estado"
            )
        }
        // Only TabletLandscape gets the two-column grid; every other configuration falls through
        // to the single-column list.
        when (deviceConfiguration) {
            DeviceConfiguration.TabletLandscape -> {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 8.dp),
                    contentPadding = PaddingValues(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The loading row shows only while nothing is loaded yet, so a refresh keeps
                    // the items already on screen.
                    if (isLoading && recordsDocuments.itemCount == 0) {
                        item(span = { GridItemSpan(2) }) { ComposableSingletonsReceiptsInvociesKt1.content(this) }
                    }
                    // An error spans both columns and is shown above any items that already
                    // loaded.
                    error?.let { errorMessage ->
                        item(span = { GridItemSpan(2) }) {
                            ErrorGridItem(errorMessage)(this)
                        }
                    }
                    // The empty message needs all three conditions, so it never shows together
                    // with the loading or error rows.
                    if (!isLoading && recordsDocuments.itemCount == 0 && error == null) {
                        item(span = { GridItemSpan(2) }) { ComposableSingletonsReceiptsInvociesKt2.content(this) }
                    }
                    // Every row gets the same state holders, so a choice made in any row drives
                    // the single set of dialogs below the list.
                    items(recordsDocuments.itemCount) { index ->
                        DocumentGridItem(
                            documents = recordsDocuments,
                            documentViewModel = documentViewModel,
                            fqdn = url,
                            token = token ?: "",
                            configurations = configurations,
                            rePrinterInvoiceViewModel = rePrinterInvoiceViewModel,
                            msg = messageState,
                            showDialog = action,
                            widthSize = dialogWidth,
                            showDocuments = selectedDocument,
                            docId = selectedOrderId,
                            docNumber = CustomerDocument,
                            docType = documentTypeId
                        )(this, index)
                    }
                }
            }

            else -> {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 8.dp),
                    contentPadding = PaddingValues(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Same loading, error and empty rules as the grid, without spans.
                    if (isLoading && recordsDocuments.itemCount == 0) {
                        item { ComposableSingletonsReceiptsInvociesKt3.content(this) }
                    }

                    error?.let { errorMessage ->
                        item {
                            ErrorListItem(errorMessage)(this)
                        }
                    }

                    if (!isLoading && recordsDocuments.itemCount == 0 && error == null) {
                        item { ComposableSingletonsReceiptsInvociesKt4.content(this) }
                    }

                    items(recordsDocuments.itemCount) { index ->
                        DocumentListItem(
                            documents = recordsDocuments,
                            documentViewModel = documentViewModel,
                            fqdn = url,
                            token = token ?: "",
                            configurations = configurations,
                            rePrinterInvoiceViewModel = rePrinterInvoiceViewModel,
                            msg = messageState,
                            showDialog = action,
                            widthSize = dialogWidth,
                            showDocuments = selectedDocument,
                            docId = selectedOrderId,
                            docNumber = CustomerDocument,
                            docType = documentTypeId
                        )(this, index)
                    }
                }
            }
        }

        // Needs both action 1 and a written file; dismissing resets the action, drops the path and
        // clears the view model's PDF state.
        if (action.intValue == 1 && pdfFilePath.value != null) {
            PdfTicketDialog(
                modifier = Modifier.fillMaxWidth(dialogWidth.floatValue),
                pdfFilePath = pdfFilePath.value!!,
                onDismiss = {
                    action.intValue = 0
                    pdfFilePath.value?.let { File(it).delete() }
                    pdfFilePath.value = null
                    documentViewModel.resetPdfState()
                }
            )
        }

        if (action.intValue == 2) {
            // Uses the document id and type that the row stored before setting action to 2; the
            // user types the phone number in the card.
            WhatsAppCard(
                modifier = Modifier.fillMaxWidth(dialogWidth.floatValue),
                message = whatsAppMessage,
                documentId = selectedOrderId.intValue,
                documentTypeId = documentTypeId.value,
                token = token ?: "",
                onDismiss = { action.intValue = 0 }
            )
        }

        if (action.intValue == 3) {
            // Going to printer settings resets the action first, so the dialog is closed on
            // return.
            PrintErrorDialog(
                errorMessage = "Hubo un error al imprimir",
                onDismiss = { action.intValue = 0 },
                onConfigure = {
                    action.intValue = 0
                    navController.navigate("print")
                }
            )
        }

        if (action.intValue == 4) {
            // For selected order 57 the route is "credit_note/57". Navigating from an effect, with
            // the action reset, goes there once.
            LaunchedEffect(Unit) {
                action.intValue = 0
                navController.navigate("credit_note/${selectedOrderId.intValue}")
            }
        }

        if (action.intValue == 8) {
            // With no selected document (the sheet reopened after a credit note), the saved order
            // and groups are passed.
            val doc = selectedDocument.value
            val orderId = doc?.orden_id ?: splitVoidOrderId.intValue
            val groupIds = doc?.group_ids ?: splitVoidGroupIds.value
            DocumentsSplitPaymentVoidPreview(
                onCancel = { action.intValue = 0 },
                onConfirmSelected = {
                    action.intValue = 0
                    recordsDocuments.refresh()
                },
                onCreditNoteClick = { noteCreditId ->
                    navController.currentBackStackEntry?.savedStateHandle?.set("reopen_split_void", true)
                    navController.currentBackStackEntry?.savedStateHandle?.set("split_void_orden_id", orderId)
                    navController.currentBackStackEntry?.savedStateHandle?.set("split_void_group_ids", ArrayList(groupIds))
                    action.intValue = 0
                    navController.navigate("credit_note/$noteCreditId")
                },
                splitPaymentGroupIds = groupIds,
                orderId = orderId
            )
        }
    }
}

// Builds the ticket endpoint from the document id, for example "/print/document/42/ticket" for
// id "42". A null token is sent as an empty string, and the callback shows the result as an
// info or error floating message.
internal fun rePrinter(
    rePrinterInvoiceViewModel: RePrinterInvoiceViewModel,
    token: String?,
    messageState: FloatingMessageState,
    id: String
) {
    rePrinterInvoiceViewModel.rePrinterSaleNote(
        token = token ?: "",
        url = "/print/document/$id/ticket"
    ) { success, message ->
        if (success) {
            messageState.show(
                message = message ?: "Reimprisión",
                type = FloatingMessageType.Info
            )
        } else {
            messageState.show(
                message = message ?: "Error al reimprimir el comprobante",
                type = FloatingMessageType.Error
            )
        }
    }
}
