/*
 * Shows the sale notes as a paged list with a text search and a status filter, and uses a
 * two-column grid only on landscape tablets. Each row gets the screen's shared state holders,
 * which it writes through the setters at the end of the file. The integer in selectedOption
 * chooses the one dialog that is open: 1 PDF preview, 2 WhatsApp, 3 options, 4 void reason, 5
 * print error, 6 split-payment void. PDF bodies from SaleNoteViewModel are copied into a cache
 * file, and its path feeds the preview. The split-void sheet keeps its order and group ids across
 * a visit to a credit note through savedStateHandle keys.
 */
package com.talsadex.talsadex_food.ui.invoice.saleNote

import android.content.Context
import android.util.Log

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems

import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.models.api.SaleNotes
import com.talsadex.talsadex_food.ui.components.cards.AlertDialogCards
import com.talsadex.talsadex_food.ui.components.cards.WhatsAppCard
import com.talsadex.talsadex_food.ui.components.dialogs.OptionsSaleNoteDialog
import com.talsadex.talsadex_food.ui.components.dialogs.ReasonDialog
import com.talsadex.talsadex_food.ui.components.dropdown.DropdownSelectorCpe
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.ui.components.textFields.SearchTextField
import com.talsadex.talsadex_food.ui.invoice.PdfTicketDialog
import com.talsadex.talsadex_food.ui.invoice.components.bottomSheets.DocumentsSplitPaymentVoidPreview
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.AnulateSaleNoteViewModel
import com.talsadex.talsadex_food.viewModel.CompaniesViewModel
import com.talsadex.talsadex_food.viewModel.DesarrolladorViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterInvoiceViewModel
import com.talsadex.talsadex_food.viewModel.SaleNoteViewModel

import java.io.File

import kotlinx.coroutines.flow.flowOf

import okhttp3.ResponseBody

/**
 * Reads the token and host from storage, builds the paging flow from them and the filters, and
 * shows the rows with the dialog that selectedOption picks. Every dialog callback closes by
 * setting selectedOption back to 0.
 */
@Composable
fun SalesNoteCardScreen(
    saleNoteViewModel: SaleNoteViewModel,
    navController: NavController,
    companiesViewModel: CompaniesViewModel,
    desarrolladorViewModel: DesarrolladorViewModel,
    anulateSaleNoteViewModel: AnulateSaleNoteViewModel,
    rePrinterInvoiceViewModel: RePrinterInvoiceViewModel,
    configurations: Configurations?
) {
    val context = LocalContext.current
    // The value stored under "token" ends up in orderId, and it is sent as the token on every call
    // this screen makes.
    val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // A missing host becomes an empty string, so pagingDataFlow falls back to empty paging and the
    // list shows the no-results content.
    val currentFqdn = getSavedFqdn(context) ?: ""
    val orderId = sharedPreferences.getString("token", null)
    val floatingState = LocalFloatingMessageState.current
    //datatable
        val pdfResponse by saleNoteViewModel.pdfResponse.observeAsState()
        val isLoading by saleNoteViewModel.isLoading.observeAsState(false)
        val error by saleNoteViewModel.error.observeAsState()
        val compañia by companiesViewModel.company.observeAsState()
        val desarrollador by desarrolladorViewModel.desarrollador.observeAsState()
        var pdfFilePath by remember { mutableStateOf<String?>(null) }
        var showPdf by remember { mutableStateOf(false) }
        // The last body already written to disk. The write consumes and closes its stream through
        // use, so the same object must never be read a second time.
        var lastProcessedPdf by remember { mutableStateOf<ResponseBody?>(null) }
        var emptyText by remember { mutableStateOf("") }
        // The rows write these holders (see SaleNoteGridItem); the screen reads them as delegates.
        val selectedOptionState = remember { mutableIntStateOf(0) }
        var selectedOption by selectedOptionState
        // This is the fraction passed to fillMaxWidth of each sized dialog. It stays 0f until
        // something writes it through the holder.
        val widthFractionState = remember {
            mutableFloatStateOf(
                0f
            )
        }
        var widthFraction by widthFractionState
        // The sale note picked in a row. Its group_ids choose between the two void flows, and its
        // orden_id feeds the split-void sheet.
        val selectedSaleNotesState = remember { mutableStateOf<SaleNotes?>(null) }
        var selectedSaleNotes by selectedSaleNotesState
        // Order and payment groups of the split-bill void: back from a credit note opened there,
        // they come from the saved state and the sheet opens again.
        var splitVoidOrderId by remember { mutableIntStateOf(0) }
        var splitVoidGroupIds by remember { mutableStateOf<List<Int>>(emptyList()) }
        // With key Unit, this runs each time the screen enters composition. remove returns true
        // only while the flag is still stored, and it clears the flag, so the sheet reopens once
        // per return from the credit note.
        LaunchedEffect(Unit) {
            val saved = navController.currentBackStackEntry?.savedStateHandle
            if (saved?.remove<Boolean>("reopen_split_void") == true) {
                // Missing keys give 0 and an empty list. The sheet still opens in that case, with
                // no groups.
                splitVoidOrderId = saved.get<Int>("split_void_orden_id") ?: 0
                splitVoidGroupIds = saved.get<ArrayList<Int>>("split_void_group_ids") ?: emptyList()
                // After a return, selectedSaleNotes is null again, so the sheet below falls back
                // to these restored ids.
                selectedOption = 6
            }
        }
        val saleNoteIdState = remember { mutableIntStateOf(0) }
        var saleNoteId by saleNoteIdState
        // The initial value is an empty string, not null, so the WhatsApp text shows an empty
        // serial until a row sets one.
        val receiptSerialNumberState = remember { mutableStateOf<String?>("") }
        var receiptSerialNumber by receiptSerialNumberState
        val statusMap = mapOf(
            "Todos" to null,
            "Registrado" to "01",
            "Anulado" to "11"
        )
        val selectedSerialState = remember { mutableIntStateOf(0)}
        var valueAnulation by remember { mutableStateOf("") }
        var searchQuery by remember { mutableStateOf("") }

        val statusOptions = listOf("Todos","Registrado", "Anulado")
        var selectedStatus by remember { mutableStateOf("Todos") }

        // Any change of token, host, search text or status builds a new flow, so paging restarts
        // from its first page on every keystroke. The search is trimmed, and a blank search
        // becomes null: "  F001 " is sent as "F001", and "   " as null.
        val pagingDataFlow = remember(orderId, currentFqdn, searchQuery, selectedStatus) {
            if (!orderId.isNullOrEmpty() && currentFqdn.isNotEmpty()) {
                saleNoteViewModel.RecordsSaleNotes(
                    orderId!!,
                    currentFqdn,
                    statusMap[selectedStatus],
                    if (searchQuery.isNotBlank()) searchQuery.trim() else null
                )
            } else {
                // Without a token or host, no request is made and the list is empty.
                flowOf(PagingData.empty())
            }
        }

        // Colecta los items paginados como LazyPagingItems
        val lazyPagingItems = pagingDataFlow.collectAsLazyPagingItems()
        //estiramos la data pdf
        LaunchedEffect(pdfResponse) {
            // The effect runs only when pdfResponse changes, and the comparison also skips a body
            // that was already written.
            if (pdfResponse != null && pdfResponse != lastProcessedPdf) {
                try {
                    // A millisecond timestamp names each file, so a new print never overwrites a
                    // file that the preview may still show.
                    val file = File(context.cacheDir, "temp_print_${System.currentTimeMillis()}.pdf")
                    file.outputStream().use { fileOut ->
                        pdfResponse!!.use { it.byteStream().copyTo(fileOut) }
                    }
                    // The preview shows only once this path is set and selectedOption is 1, so the
                    // two may arrive in either order.
                    pdfFilePath = file.absolutePath
                    lastProcessedPdf = pdfResponse
                } catch (e: Exception) {
                    // On failure the path is not set, so no preview opens and only the error
                    // message is shown.
                    Log.e("SalesNoteScreen", "Error procesando PDF", e)
                    floatingState.show("Error al procesar PDF: ${e.message}", FloatingMessageType.Error)
                }
            }
        }
    //envio de whatsapp
        val deviceConfig = rememberDeviceConfiguration()
        // The message is rebuilt when the company name, the developer or the serial changes, and
        // null parts become empty text.
        var whatsAppText = remember(compañia?.name, desarrollador, receiptSerialNumber) {
            "Su comprobante de pago electrónico ${receiptSerialNumber ?: ""} de ${compañia?.name ?: ""}, ha sido generado correctamente a través del facturador electrónico de ${desarrollador ?: ""}"
        }
    // Contenido principal de la pantalla
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Barra de búsqueda
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Búsqueda
                SearchTextField(
                    value = searchQuery,
                    onValueChange = {searchQuery = it },
                    placeholder = "Buscar comprobantes...",
                    modifier = Modifier
                        .weight(0.7f)
                        .height(56.dp)
                )
                // Selector de Estado
                DropdownSelectorCpe(
                    value = selectedStatus,
                    onValueChange = { selectedStatus = it },
                    options = statusOptions,
                    label = "Estado",
                    modifier = Modifier
                        .weight(0.3f)
                        .height(56.dp)
                )
            }

            // Both branches list the same loading, error, empty and row items. A change to one
            // branch usually has to be repeated in the other.
            when (deviceConfig) {
                DeviceConfiguration.TabletLandscape -> {
                    // Usar grid para tabletas en landscape
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2), // 2 columnas
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 8.dp),
                        contentPadding = PaddingValues(vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {

                        // The loading row shows only while nothing has loaded yet, so a reload
                        // with rows on screen keeps showing those rows. isLoading comes from the
                        // view model, not from the paging load state.
                        if (isLoading && lazyPagingItems.itemCount == 0) {
                            // A span of 2 fills both columns of GridCells.Fixed(2). The span must
                            // follow if the column count changes.
                            item(span = { GridItemSpan(2) }) {
                                SaleNoteLoadingItem(this)
                            }
                        }
                        // A non-null error adds a full-width item above any rows that did load,
                        // and it does not hide them.
                        error?.let {
                            item(
                                span = { GridItemSpan(2) }, // Ocupa ambas columnas
                            ) {
                                // SaleNoteErrorGridItem(it) returns the item content, which is
                                // then called with the grid item scope.
                                SaleNoteErrorGridItem(it)(this)
                            }
                        }
                        // Mensaje de no resultados
                        if (!isLoading && lazyPagingItems.itemCount == 0 && error == null) {
                            item(
                                span = { GridItemSpan(2) },
                            ) {
                                SaleNoteGridEmptyContent.content(this)
                            }
                        }
                        // Lista de notas de venta
                        items(lazyPagingItems.itemCount) {index ->
                            SaleNoteGridItem(
                                saleNotes = lazyPagingItems,
                                saleNoteViewModel = saleNoteViewModel,
                                fqdn = currentFqdn,
                                token = orderId ?: "",
                                rePrinterInvoiceViewModel = rePrinterInvoiceViewModel,
                                msg = floatingState,
                                showDialog = selectedOptionState,
                                widthSize = widthFractionState,
                                showDocuments = selectedSaleNotesState,
                                docId = saleNoteIdState,
                                docNumber = receiptSerialNumberState,
                                docOrdenId = selectedSerialState
                            )(this, index)
                        }
                    }
                }
                else -> {
                    // Usar lista vertical para teléfonos o tabletas en portrait
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 8.dp),
                        contentPadding = PaddingValues(vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {

                        // This mirrors the grid's loading, error and empty items, with plain items
                        // because a list has no spans.
                        if (isLoading && lazyPagingItems.itemCount == 0) {
                            item {
                                SaleNoteListLoadingContent.content(this)
                            }
                        }

                        error?.let {
                            item {
                                SaleNoteErrorListItem(it)(this)
                            }
                        }

                        if (!isLoading && lazyPagingItems.itemCount == 0 && error == null) {
                            item {
                                SaleNoteListEmptyContent.content(this)
                            }
                        }
                        // The holders are the same ones passed to the grid rows, so the dialogs
                        // work the same way in both layouts.
                        items(lazyPagingItems.itemCount) { index ->
                            SaleNoteListItem(
                                saleNotes = lazyPagingItems,
                                saleNoteViewModel = saleNoteViewModel,
                                fqdn = currentFqdn,
                                token = orderId ?: "",
                                rePrinterInvoiceViewModel = rePrinterInvoiceViewModel,
                                msg = floatingState,
                                showDialog = selectedOptionState,
                                widthSize = widthFractionState,
                                showDocuments = selectedSaleNotesState,
                                docId = saleNoteIdState,
                                docNumber = receiptSerialNumberState,
                                docOrdenId = selectedSerialState
                            )(this, index)

                        }
                    }
                }
            }
            // Option 1 waits for pdfFilePath. Dismissing it deletes the temporary file, clears the
            // path and resets the view model's PDF state, so the next print writes a new file.
            if (selectedOption == 1){//ver el pdf
                if (pdfFilePath != null) {
                    PdfTicketDialog(
                        modifier = Modifier.fillMaxWidth(widthFraction),
                        pdfFilePath = pdfFilePath!!,
                        onDismiss = {
                            selectedOption = 0
                            pdfFilePath?.let { File(it).delete() }
                            pdfFilePath = null
                            saleNoteViewModel.resetPdfState()
                        }
                    )
                }
            }
            if (selectedOption == 2){//compartir por whatsApp
                // This shadows orderId with a non-null value for the WhatsApp card.
                val orderId = orderId ?: ""
                WhatsAppCard(
                    modifier = Modifier.fillMaxWidth(widthFraction),
                    message = whatsAppText,
                    documentId = saleNoteId,
                    documentTypeId = "80",
                    token = orderId,
                    onDismiss = {
                        selectedOption = 0
                    }
                )
            }
            // The option labels are rebuilt on each composition. The dispatch guide appears only
            // when configurations is present and dispatch equals 1.
            if (selectedOption == 3){//opciones de cpe
                val options = mutableListOf<String>()
                if (configurations?.dispatch == 1) options.add("Generar Guía de Remisión")
                options.add("Generar CPE")
                // A sale note with payment group ids belongs to a split payment. Such a note is
                // voided through the group-documents flow (option 6) instead of the single-note
                // reason dialog (option 4).
                if(selectedSaleNotes?.group_ids?.isNotEmpty() == true){
                    options.add("Anulación de documentos")
                }else {
                    options.add("Anular Nota de Venta")
                }
                // onOptionSelected matches the exact label strings added above, so renaming a
                // label means changing both places.
                OptionsSaleNoteDialog(
                    options = options,
                    onDismiss = {
                        selectedOption = 0
                    },
                    onOptionSelected = { option ->
                        when (option) {
                            "Generar CPE" -> {
                                //redirigir a la generación del CPE
                                selectedOption = 0
                                // The route carries saleNoteId, which a row set through setDocId
                                // before opening the options.
                                navController.navigate("generateCpe/${saleNoteId}")
                            }
                            "Generar Guía de Remisión" -> {
                                //cerrar el diálogo
                                selectedOption = 0
                            }
                            "Anulación de documentos" -> {
                                //redirigir a la anulación de documentos
                                selectedOption = 6
                            }
                            "Anular Nota de Venta" -> {
                                //redirigir a la anulación de nota de venta
                                selectedOption = 4
                            }
                        }
                    }
                )
            }
            // Option 4 sends the token, the note id as a string and the typed reason. The callback
            // closes the dialog before it shows the result.
            if(selectedOption == 4){//modal de motivo de anulacion
                ReasonDialog(
                    modifier = Modifier.fillMaxWidth(widthFraction),
                    reason = valueAnulation,
                    onReasonChange = { valueAnulation = it },
                    onClose = { selectedOption = 0 },
                    onClick = {
                        anulateSaleNoteViewModel.deleteSaleNote(
                            orderId ?: "",
                            id = saleNoteId.toString(),
                            reason = valueAnulation
                        ) { success, message ->
                            // 1. Primero ocultar el modal
                            selectedOption = 0
                            // 2. Mostrar mensaje usando FloatingMessageState
                            if (success) {
                                // Éxito - Mostrar mensaje de éxito
                                floatingState.show(
                                    message = message ?: "Nota de venta anulada exitosamente",
                                    type = FloatingMessageType.Success
                                )
                                Log.d("SalesNoteCard", "Nota de venta anulada exitosamente: $message")
                            } else {
                                // Error - Mostrar mensaje de error
                                floatingState.show(
                                    message = message ?: "Error al anular nota de venta",
                                    type = FloatingMessageType.Error
                                )
                                Log.e("SalesNoteCard", "Error al anular nota de venta: $message")
                            }
                            // The list is reloaded after success and after failure, so the row
                            // shows the server's current status either way.
                            lazyPagingItems.refresh()
                        }
                    }
                )
            }
            // Option 5 offers a way out to the "print" route. Confirming and dismissing both reset
            // selectedOption first.
            if(selectedOption == 5){//error en imprimir
               AlertDialogCards(
                   modifier = Modifier.fillMaxWidth(widthFraction),
                   onDismissRequest = {selectedOption = 0},
                   title = "Impresora",
                   text = "Hubo un erro al imprimir el comprobante",
                   onConfirm = {
                       selectedOption = 0
                       navController.navigate("print")
                   },
                   onDismiss = { selectedOption = 0 },
                   icon = Icons.Default.Print,     // ícono de impresora
                   containerColor = MaterialTheme.colorScheme.error // rojo de error
               )
            }
            // The sheet prefers the selected note's ids and falls back to the ids restored after a
            // credit note. This is why the sheet still works when selectedSaleNotes is null.
            if (selectedOption == 6){//pagos partidos
             DocumentsSplitPaymentVoidPreview(
                onCancel = { selectedOption = 0 },
                onConfirmSelected = {  },
                onCreditNoteClick = {id ->
                    navController.currentBackStackEntry?.savedStateHandle?.set("reopen_split_void", true)
                    navController.currentBackStackEntry?.savedStateHandle?.set("split_void_orden_id", selectedSaleNotes?.orden_id ?: splitVoidOrderId)
                    navController.currentBackStackEntry?.savedStateHandle?.set("split_void_group_ids", ArrayList(selectedSaleNotes?.group_ids ?: splitVoidGroupIds))
                    selectedOption = 0
                    navController.navigate("credit_note/$id")
                },
                splitPaymentGroupIds = selectedSaleNotes?.group_ids ?: splitVoidGroupIds,
                orderId = selectedSaleNotes?.orden_id ?: splitVoidOrderId,
            )

            }
        }

}

/**
 * Asks the server to reprint one sale note's ticket through a path built from its id, for example
 * "15" gives "/sale-notes/print/15/ticket". A null token is sent as an empty string, and the
 * result is shown as an info or error message with fallback text.
 */
fun rePrinter(
    viewModel: RePrinterInvoiceViewModel,
    orderId: String?,
    floatingMessageState: FloatingMessageState,
    saleNoteId: String
){
    viewModel.rePrinterSaleNote(
        token = orderId ?: "",
        url = "/sale-notes/print/${saleNoteId}/ticket",
    ) { success, message ->
        if (success) {
            // The server's message is used when it has one. Otherwise a fixed label is shown.
            floatingMessageState.show(message ?: "Reimprisión", FloatingMessageType.Info)
        } else {
            floatingMessageState.show(message ?: "Error al reimprimir nota de venta", FloatingMessageType.Error)
        }
    }
}

// Setters the rows use to hand a chosen note to the screen's dialog state.
internal fun setShowDialog(state: MutableIntState, value: Int) { state.intValue = value }
/**
 * The value the rows write here becomes the fillMaxWidth fraction of the sized dialogs on the
 * screen.
 */
internal fun setWidthSize(state: MutableFloatState, value: Float) { state.floatValue = value }
/**
 * The value is non-null, so the rows can select a note through this setter but cannot clear the
 * selection.
 */
internal fun setShowDocuments(state: MutableState<SaleNotes?>, value: SaleNotes) { state.value = value }
internal fun setDocId(state: MutableIntState, value: Int) { state.intValue = value }
internal fun setDocNumber(state: MutableState<String?>, value: String) { state.value = value }
/**
 * This writes the holder the screen passes as docOrdenId, which is selectedSerialState.
 */
internal fun setDocOrdenId(state: MutableIntState, value: Int) { state.intValue = value }
