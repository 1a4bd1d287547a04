/*
 * Shows a searchable, paged list of quotations in which each card can preview its PDF, print it,
 * or open an options dialog. QotationsScreen puts a header above QotationsCardScreen. That screen
 * reads the token from shared preferences and the saved fqdn, builds a paging flow keyed on those
 * and the search text, and renders each item through QotationCard. PDFs are requested with
 * QotationsViewModel.obtenerPdf, and a LaunchedEffect watching pdfResponse writes each body to a
 * cache file. The printAfterDownload flag then decides whether that file goes to the Bluetooth or
 * Ethernet printer or opens in the preview dialog. resetPdfState is called before a print request,
 * after each handled response, when the preview closes and when the screen is disposed.
 */
package com.talsadex.talsadex_food.ui.qotations

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesomeMotion
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.ShoppingBasket
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.factory.BluetoothPrintViewModelFactory
import com.talsadex.talsadex_food.factory.EthernetPrintViewModelFactory
import com.talsadex.talsadex_food.models.api.Qotations
import com.talsadex.talsadex_food.ui.components.ActionsButton
import com.talsadex.talsadex_food.ui.components.ErrorViewSin
import com.talsadex.talsadex_food.ui.components.PrintErrorDialog
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage
import com.talsadex.talsadex_food.ui.components.loading.LoadingDataCard
import com.talsadex.talsadex_food.ui.components.header.AppHeader
import com.talsadex.talsadex_food.ui.components.rows.InfoItem
import com.talsadex.talsadex_food.ui.components.textFields.AutoScrollingTextSimple
import com.talsadex.talsadex_food.ui.components.textFields.SearchTextField
import com.talsadex.talsadex_food.ui.invoice.PdfTicketDialog
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.BluetoothPrintViewModel
import com.talsadex.talsadex_food.viewModel.EthernetPrintViewModel
import com.talsadex.talsadex_food.viewModel.QotationsViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ---------------------------------------------------------------------------
// MAIN SCREEN
// ---------------------------------------------------------------------------

@Composable
fun QotationsScreen(navController: NavHostController, qotationsViewModel: QotationsViewModel) {
    val image = Icons.Default.ShoppingBasket
    // Closing the header pops the back stack, returning to whatever destination opened this
    // screen.
    val onClose: () -> Unit = {  navController.popBackStack() }

    Column(
        modifier            = Modifier.fillMaxSize().background(Color(0xFFC4C3B9)),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        AppHeader(title = "Cotización", icon = image, onClose = onClose)
        Spacer(Modifier.height(10.dp))


        // The NavHostController is passed on as a plain NavController, which the card screen uses
        // only to navigate to the printer settings route.
        QotationsCardScreen(qotationsViewModel = qotationsViewModel,
            navController = navController)
    }
}

// ---------------------------------------------------------------------------
// QUOTATIONS CARD SCREEN
// ---------------------------------------------------------------------------

@Composable
fun QotationsCardScreen(
    qotationsViewModel: QotationsViewModel,
    navController: NavController,
) {
    val context = LocalContext.current

    // ── Token & config ────────────────────────────────────────────────────
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // The token may be null. PDF requests then send an empty string, while the pager below sends
    // no request at all.
    val token = prefs.getString("token", null)

    val pdfResponse     by qotationsViewModel.pdfResponse.observeAsState()
    // isLoading reads as false until the LiveData emits, so the empty-list message can show before
    // the first load starts.
    val isLoading       by qotationsViewModel.isLoading.observeAsState(false)
    val error           by qotationsViewModel.error.observeAsState()

    // ── State management ──────────────────────────────────────────────────
    var showPdfDialog       by remember { mutableStateOf(false) }
    // Absolute path of the most recent PDF written to the cache directory; the preview dialog
    // deletes that file and clears this path when dismissed.
    var pdfFilePath         by remember { mutableStateOf<String?>(null) }
    // Set just before a print request. While true, the next PDF response goes to a printer instead
    // of the preview; every branch that gives up on printing sets it back to false.
    var printAfterDownload  by remember { mutableStateOf(false) }
    var lastProcessedPdf    by remember { mutableStateOf<okhttp3.ResponseBody?>(null) }
    var showPrintErrorDialog by remember { mutableStateOf(false) }
    var printErrorMessage   by remember { mutableStateOf("") }
    val screenActive = remember { mutableStateOf(true) }

    // Part of the pager's remember key, so every edit builds a new paging flow.
    var searchText by remember { mutableStateOf("") }

    // ── Bluetooth printer ─────────────────────────────────────────────────
    val activity = context as ComponentActivity
    // Scoped to the activity instead of the navigation entry, so the selected Bluetooth device
    // outlives this screen. The cast just above throws ClassCastException if the composition's
    // context is not a ComponentActivity.
    val bluetoothViewModel: BluetoothPrintViewModel = viewModel(
        viewModelStoreOwner = activity,
        factory = BluetoothPrintViewModelFactory(context)
    )
    val selectedPrinter by bluetoothViewModel.selectedDevice.collectAsState()
    // True only when a device is selected and reports itself connected; no selected device counts
    // as not connected.
    val isPrinterConnected = selectedPrinter?.isConnected == true

    // ── Ethernet printer ──────────────────────────────────────────────────
    val ethernetPrintViewModel = viewModel<EthernetPrintViewModel>(
        factory = EthernetPrintViewModelFactory(context)
    )

    // Counts the Ethernet printer as configured when both IP and port are non-blank; whether it
    // answers is checked later in handlePrint.
    val isEthernetConfigured = ethernetPrintViewModel.ipAddress.isNotBlank() &&
            ethernetPrintViewModel.port.isNotBlank()

    // ── FQDN ──────────────────────────────────────────────────────────────
    val fqdn          = getSavedFqdn(context) ?: ""
    // Tied to this composition, so an Ethernet check still running is cancelled when the screen
    // leaves.
    val coroutineScope = rememberCoroutineScope()

    // ── Print handler ─────────────────────────────────────────────────────
    fun handlePrint(doc: Qotations) {
        // The view model's PDF state is reset before the flag is raised, and the cases are tried
        // in order: Bluetooth when connected, otherwise Ethernet when configured, otherwise the
        // error dialog.
        qotationsViewModel.resetPdfState()
        printAfterDownload = true

        // With neither printer ready, nothing is downloaded: the flag is cleared so the next PDF
        // opens the preview, and the print error dialog leads to the printer settings.
        when {
            isPrinterConnected -> {
                // The Bluetooth path requests the PDF right away, with no reachability check.
                qotationsViewModel.obtenerPdf(token ?: "", fqdn, doc.external_id)
            }

            isEthernetConfigured -> {
                coroutineScope.launch {
                    try {
                        // The Ethernet check runs on Dispatchers.IO, and its Boolean result
                        // decides whether the PDF is requested at all.
                        val isPrinterOnline = withContext(Dispatchers.IO) {
                            ethernetPrintViewModel.testBasicConnection()
                        }
                        if (isPrinterOnline) {
                            qotationsViewModel.obtenerPdf(token ?: "", fqdn, doc.external_id)
                        } else {
                            // An unreachable printer clears the flag, so a later PDF response
                            // opens the preview instead of printing.
                            printAfterDownload = false
                            printErrorMessage = "La impresora Ethernet no responde"
                            showPrintErrorDialog = true
                        }
                    } catch (e: Exception) {
                        // Any exception from the check is logged and handled the same way as an
                        // offline printer, with its own message.
                        Log.e("InvoiceScreen", "Error al verificar la impresora Ethernet: ${e.message}")
                        printAfterDownload = false
                        printErrorMessage = "Error al verificar la impresora configurar"
                        showPrintErrorDialog = true
                    }
                }
            }

            else -> {
                printAfterDownload = false
                printErrorMessage = "No hay una impresora conectada"
                showPrintErrorDialog = true
            }
        }
    }

    // ── PDF response effect ───────────────────────────────────────────────
    LaunchedEffect(pdfResponse) {
        // The effect restarts whenever pdfResponse changes; a null value, such as the one after a
        // reset, does nothing.
        pdfResponse?.let { response ->
            if (response != lastProcessedPdf) {
                try {
                    // The millisecond timestamp in the name gives each download its own file in
                    // the app's cache directory.
                    val tempFile = File(context.cacheDir, "temp_${System.currentTimeMillis()}.pdf")
                    // Both use blocks close their streams after the copy, and an OkHttp
                    // ResponseBody can be read only once, so the same body cannot be copied again.
                    tempFile.outputStream().use { out -> response.use { it.byteStream().copyTo(out) } }
                    pdfFilePath = tempFile.absolutePath
                    // The printer is chosen again when the file arrives. If Bluetooth disconnected
                    // in the meantime but Ethernet is configured, Ethernet prints; if neither is
                    // ready, nothing prints and the flag is still cleared.
                    if (printAfterDownload) {
                        when {
                            isPrinterConnected -> bluetoothViewModel.printPdfContent(tempFile.absolutePath)
                            isEthernetConfigured -> ethernetPrintViewModel.printPdfContent(tempFile.absolutePath)
                        }
                        printAfterDownload = false
                    } else showPdfDialog = true
                } catch (e: Exception) {
                    // A failed write clears the flag and shows a toast, so the next response is
                    // handled as a preview.
                    Log.e("InvoicesReceiptsScreen", "Error processing PDF", e)
                    printAfterDownload = false
                    Toast.makeText(context, "Error al procesar el PDF", Toast.LENGTH_SHORT).show()
                } finally {
                    // Runs whether the file was written or not, so every non-null response ends
                    // with resetPdfState.
                    qotationsViewModel.resetPdfState()
                }
            }
        }
    }

    // ── Print error dialog ────────────────────────────────────────────────
    if (showPrintErrorDialog) {
        // Configure closes the dialog and navigates to the "print" route; dismiss only closes it.
        PrintErrorDialog(
            errorMessage = printErrorMessage,
            onDismiss = { showPrintErrorDialog = false },
            onConfigure = {
                showPrintErrorDialog = false
                navController.navigate("print")
            }
        )
    }

    // ── PDF dialog ────────────────────────────────────────────────────────
    if (showPdfDialog && pdfFilePath != null) {
        // Shown only when a preview was requested and a file path exists. Dismissing deletes the
        // cached file, clears the path and resets the view model's PDF state.
        PdfTicketDialog(
            pdfFilePath = pdfFilePath!!,
            onDismiss = {
                showPdfDialog = false
                pdfFilePath?.let { File(it).delete() }
                pdfFilePath = null
                qotationsViewModel.resetPdfState()
            }
        )
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────
    DisposableEffect(Unit) {
        // Keyed on Unit, so this runs once when the screen enters composition, and onDispose runs
        // once when it leaves, resetting the PDF state.
        screenActive.value = true
        onDispose {
            screenActive.value = false
            qotationsViewModel.resetPdfState()
        }
    }

    // ── Pager ─────────────────────────────────────────────────────────────
    val pagingDataFlow = remember(token, fqdn, searchText) {
        // Solo busca si ya tenemos token y fqdn guardados, de lo contrario no lanza ninguna petición
        if (!token.isNullOrEmpty() && fqdn.isNotEmpty()) {
            // The search value is trimmed, and a blank one is sent as null. For example, "  abc "
            // becomes "abc", and "   " becomes null.
            qotationsViewModel.RecordsQotations(
                token,
                fqdn,
                value = searchText.takeIf { it.isNotBlank() }?.trim()
            )
        } else {
            // With no token or fqdn, an empty PagingData flow gives an empty list without any
            // request.
            kotlinx.coroutines.flow.flowOf(PagingData.empty())
        }
    }
    // Collects the remembered flow, so a new flow from a changed key replaces the list contents.
    val lazyPagingItems = pagingDataFlow.collectAsLazyPagingItems()

    // ── UI ────────────────────────────────────────────────────────────────
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFFC4C3B9)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SearchTextField(
                value = searchText,
                onValueChange = { searchText = it },
                placeholder = "Buscar comprobantes...",
                modifier = Modifier
                    .weight(0.7f)
                    .height(56.dp),
            )

            
        }
            LazyColumn(
                modifier                = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 8.dp),
                verticalArrangement     = Arrangement.spacedBy(8.dp),
                contentPadding          = PaddingValues(vertical = 8.dp)
            ) {
                // The loading card uses the view model's isLoading, not the pager's load state,
                // and shows only while no items have arrived.
                if (isLoading && lazyPagingItems.itemCount == 0) {
                    item { LoadingDataCard() }
                }

                // A non-null error adds its own item even when paged items are also shown below
                // it.
                error?.let { errorMsg -> item { ErrorViewSin(message = errorMsg) } }

                // The empty message needs all three conditions: not loading, no items and no
                // error.
                if (!isLoading && lazyPagingItems.itemCount == 0 && error == null) {
                    item { EmptyListMessage("Cotizaciones") }
                }

                // Reading an index can return null (a placeholder), and such rows render nothing.
                items(lazyPagingItems.itemCount) { index ->
                    lazyPagingItems[index]?.let { doc ->
                        // The print callback is kept across recompositions until one of its inputs
                        // changes, so the card gets a stable callback.
                        val onPrintClick = remember(doc, isPrinterConnected, isEthernetConfigured, token, fqdn) {
                            { handlePrint(doc) }
                        }
                        // The card gets the shared view model and credentials for its own PDF
                        // button, while printing goes through the screen's handlePrint.
                        QotationCard(
                            doc = doc,
                            qotationsViewModel = qotationsViewModel,
                            fqdn = fqdn,
                            token = token,
                            onPrintClick = onPrintClick
                        )
                    }
                }
        }

    }
}

// ---------------------------------------------------------------------------
// CARD COMPOSABLE
// ---------------------------------------------------------------------------

@Composable
fun QotationCard(
    doc: Qotations,
    qotationsViewModel: QotationsViewModel,
    fqdn: String,
    token: String? = null,
    onPrintClick: () -> Unit,
) {
    // Each card keeps its own dialog flag, so opening options on one card doesn't affect the
    // others.
    var showOptionsDialog by remember { mutableStateOf(false) }
    var isProcessing      by remember { mutableStateOf(false) }

    val pdfResponse  by qotationsViewModel.pdfResponse.observeAsState()
    // Every card observes the same pdfResponse, so any new response, including one requested by
    // another card, clears this card's processing flag.
    LaunchedEffect(pdfResponse) { isProcessing = false }

    Card(
        modifier  = Modifier.padding(8.dp).fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        shape     = RoundedCornerShape(16.dp),
        colors    = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        QotationCardContent(
            qotations          = doc,
            qotationsViewModel = qotationsViewModel,
            token              = token,
            fqdn               = fqdn,
            onPrintClick       = onPrintClick,
            isProcessing       = isProcessing,
            onShowOptions      = { showOptionsDialog = true },
        )
    }

    if (showOptionsDialog) {
        // The dialog closes itself after a selection, because OptionsDialog calls onDismiss right
        // after onOptionSelected.
        OptionsDialog(
            qotations    = doc,
            onDismiss    = { showOptionsDialog = false },
            onOptionSelected = { option ->
                when (option) {
                    "Generar Comprobante" -> {}
                    "Generar Guía de Remisión" -> {}
                    "Anular Cotización" -> {}
                    "Duplicar" -> {}
                }
            }
        )
    }
}

// ---------------------------------------------------------------------------
// PRIVATE CARD SUB-COMPOSABLES
// ---------------------------------------------------------------------------

/** The card's body: state and number, the customer block, and the PDF, print and options buttons. */
@Composable
private fun QotationCardContent(
    qotations: Qotations,
    qotationsViewModel: QotationsViewModel,
    token: String?,
    fqdn: String,
    onPrintClick: () -> Unit,
    isProcessing: Boolean,
    onShowOptions: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The chip colour depends on the exact status text; see StatusChip.
            StatusChip(qotations.state_type_description)
            Text(
                qotations.identifier,
                style = MaterialTheme.typography.titleMedium.copy(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            )
        }
        CustomerInfoSection(qotations)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
            // The PDF button never sets printAfterDownload, so its response normally opens the
            // preview. It sends nothing while isProcessing is true.
            ActionsButton(Icons.Default.PictureAsPdf, "PDF", Color(0xFFE53E3E)) {
                // A missing token is sent as an empty string rather than skipping the request.
                if (!isProcessing) qotationsViewModel.obtenerPdf(token ?: "", fqdn, qotations.external_id)
            }
            // Printing is delegated to the screen-level callback, which chooses the printer and
            // may show the error dialog instead.
            ActionsButton(Icons.Default.Print, "Imprimir", Color(0xFF848484), onPrintClick)
            ActionsButton(Icons.Default.MoreVert, "Opciones", MaterialTheme.colorScheme.primary, onShowOptions)
        }
    }
}

@Composable
private fun StatusChip(status: String) {
    // Matching is exact and case-sensitive. "Enviado" and "Por anular" share yellow with black
    // text, "Rechazado" and "Anulado" share red with white text, and any other text falls to grey
    // with white text.
    val (color, textColor) = when(status) {
        "Aceptado" -> Color(0xFF4CAF50) to Color.White
        "Rechazado" -> Color(0xFFE53E3E) to Color.White
        "Enviado"   -> Color(0xFFEAD638) to Color.Black
        "Por anular"   -> Color(0xFFEAD638) to Color.Black
        "Anulado"   -> Color(0xFFE53E3E) to Color.White
        else        -> Color(0xFF848484) to Color.White
    }

    // Padding of 0.dp leaves the chip's size set by the text's own padding.
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = color,
        modifier = Modifier.padding(0.dp)
    ) {
        Text(
            text = status,
            color = textColor,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 3.dp)
        )
    }
}

@Composable
private fun CustomerInfoSection(qotations: Qotations) {
    // The tinted rounded box groups the customer, total, date and user lines apart from the card's
    // white surface.
    Box(modifier = Modifier.fillMaxWidth().background(Color(0xFFF0F6FF), shape = RoundedCornerShape(12.dp))) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalAlignment   = Alignment.Start,
            verticalArrangement   = Arrangement.Top
        ) {
            // ── Cliente ───────────────────────────────────────────────────
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Person, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the name all width left after the icon and spacer, which the
                // auto-scrolling text uses for long names.
                AutoScrollingTextSimple(
                    text = qotations.customer_name,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 16.sp,
                    modifier = Modifier.weight(1f)
                )
            }
            // The ID row and its spacer appear only when customer_number is neither null nor
            // empty.
            if (!qotations.customer_number.isNullOrEmpty()) {
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Badge, contentDescription = null, tint = Color(0xFF6A6A6A), modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(qotations.customer_number, style = MaterialTheme.typography.bodyMedium, color = Color(0xFF6A6A6A))
                }
            }

            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp),
                thickness = 1.dp,
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
            )

            // ── Total + Fecha ─────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The total is shown as it comes from the model, followed by a single trailing
                // space.
                InfoItem(Icons.Default.AttachMoney, "Total", "${qotations.total} ",)
                // take(5) keeps the first five characters of the time. For example, "14:35:20"
                // becomes "14:35", and a shorter string is kept whole.
                InfoItem(
                    Icons.Default.Schedule,
                    "Fecha",
                    "${qotations.date_of_issue} ${qotations.time_of_issue.take(5)}"
                )
            }
            // ── Usuario ───────────────────────────────────────────────────
            Spacer(Modifier.height(10.dp))
            // The user line sits below the total and date row, set apart by a 10.dp spacer.
            InfoItem(Icons.Default.Person, "Usuario", qotations.user_name)

        }
    }
}

// ---------------------------------------------------------------------------
// OPTIONS DIALOG
// ---------------------------------------------------------------------------

@Composable
private fun OptionsDialog(
    qotations: Qotations,
    onDismiss: () -> Unit,
    onOptionSelected: (String) -> Unit,
) {
    // These labels are also the keys matched in QotationCard's when, so renaming one here means
    // renaming it there too.
    val dynamicOptions = listOf(
        Pair("Generar Comprobante",      Icons.Default.Description),
        Pair("Generar Guía de Remisión", Icons.Default.Assignment),
        Pair("Anular Cotización", Icons.Default.Delete),
        Pair("Duplicar", Icons.Default.AutoAwesomeMotion),
    )

    // With an empty confirm button and title, the only built-in control is the Cancel button;
    // tapping outside also calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier         = Modifier.wrapContentHeight(),
        confirmButton    = {},
        dismissButton    = {
            OutlinedButton(
                onClick  = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                colors   = ButtonDefaults.outlinedButtonColors(
                    contentColor   = Color(0xFFD32F2F)
                ),
                border   = BorderStroke(1.dp, Color(0xFFD32F2F).copy(alpha = 0.5f))
            ) { Text("Cancelar") }
        },
        title = {},
        text  = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each button reports its label, then dismisses the dialog, in that order.
                dynamicOptions.forEach { (option, image) ->
                    OutlinedButton(
                        onClick  = { onOptionSelected(option); onDismiss() },
                        modifier = Modifier.fillMaxWidth(),
                        shape    = RoundedCornerShape(10.dp),
                        colors   = ButtonDefaults.outlinedButtonColors(
                            contentColor   = MaterialTheme.colorScheme.primary,
                        ),
                        border   = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.3f))
                    ) {
                        // contentDescription is null, so screen readers rely on the label text
                        // next to the icon.
                        Icon(image, contentDescription = null, modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(option, modifier = Modifier.weight(1f))
                    }
                }
            }
        },
        shape          = RoundedCornerShape(20.dp),
        containerColor = Color.White
    )
}
