/*
 * Shows the landscape cash-record history: a header row with a back button, then a paged list of
 * records in a two-column grid, or a loading, error or empty state instead. Each card's callbacks
 * either open the ticket PDF in a dialog, start PDF or Excel downloads, or ask
 * FinalBalanceViewModel for a final balance. Balances come back through the view model's LiveData
 * and are cached in a snapshot map keyed by record id, so cards recompose with the value once it
 * arrives. The ticket dialog is driven by two remembered states, a visibility flag and the
 * selected URL, which are set together and cleared together.
 */
package com.talsadex.talsadex_food.ui.cash.record.deviceSizes

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.Record
import com.talsadex.talsadex_food.ui.components.cards.CashReportCard
import com.talsadex.talsadex_food.ui.components.downloadsAll.downloadExcelCashStockReport
import com.talsadex.talsadex_food.ui.components.downloadsAll.downloadPdfCashReport
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage
import com.talsadex.talsadex_food.ui.components.error.ErrorState
import com.talsadex.talsadex_food.ui.components.loading.LoadingState
import com.talsadex.talsadex_food.ui.components.viewPdf.TicketCashPdf
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.FinalBalanceViewModel

@Composable
fun RecordsLandscape(

    cashReportList: LazyPagingItems<Record>,
    fullDomain: String,
    onCash: () -> Unit

) {
    val context = LocalContext.current
    // A missing token becomes an empty string rather than null, so the Excel download and balance
    // requests below always receive a non-null String.
    val sessionPrefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    val token = sessionPrefs.getString("token", null) ?: ""
    val fqdn = getSavedFqdn(context) ?: ""

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so recomposition
    // reuses the same model and the same balanceUpdated stream.
    val model: FinalBalanceViewModel = viewModel()

    // Estado para almacenar los balances
    val finalBalances = remember { mutableStateMapOf<String, String>() }
// Convertimos el LiveData a State directamente
    val balanceState = model.balanceUpdated.observeAsState()
    // Observamos el estado
    LaunchedEffect(balanceState.value) {
        // Each emission is a (warehouseId, balance) pair and writes at most one map entry. A null
        // balance or null final_balance leaves the map unchanged, so that card shows no balance
        // and a later click requests it again.
        balanceState.value?.let { (warehouseId, balance) ->
            balance?.final_balance?.let { finalBalance ->
                finalBalances[warehouseId] = finalBalance
            }
        }
    }

// Estados
    var showPdfDialog by remember { mutableStateOf(false) }
    // An empty string means no ticket is selected; it is set only together with showPdfDialog.
    var selectedPdfUrl by remember { mutableStateOf("") }

    // Takes the map and model as parameters, although the same values are in scope. For a record
    // with id 15 the key is "15", and getFinalBalance runs only if "15" is not cached yet. A null
    // record does nothing.
    fun onViewClick(
        finalBalances: SnapshotStateMap<String, String>,
        model: FinalBalanceViewModel,
        token: String,
        fqdn: String,
        cashReport: Record?
    ) {
        cashReport?.let {
            val warehouseId = it.id.toString()
            // The entry is written only when the LiveData emits, so a second click before the
            // first answer arrives calls getFinalBalance again.
            if (!finalBalances.containsKey(warehouseId)) {
                model.getFinalBalance(token, fqdn, warehouseId)
            }
        }
    }

    fun onTicketClick(
        cashReport: Record?
    ) {
        cashReport?.let {
            // A null path_ticket_url is treated like an empty one, which leads to the toast
            // instead of the dialog.
            var ticketUrl: String = cashReport.path_ticket_url ?: ""

            if (ticketUrl.isNotEmpty()) {
                selectedPdfUrl = ticketUrl
                showPdfDialog = true
            } else {
                Toast.makeText(context, "URL del ticket no disponible", Toast.LENGTH_SHORT).show()
            }
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF073F68))
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        var isBusy by remember { mutableStateOf(false) }
        IconButton(
            onClick = { onCash() },
            modifier = Modifier.size(40.dp),
            enabled = !isBusy,
        ) {
            Icon(
                imageVector = Icons.Default.KeyboardArrowLeft,
                contentDescription = "Volver",
                tint = Color.White,
                modifier = Modifier.size(32.dp)
            )
        }

        // weight(1f) gives the title row all the width left after the 40 dp back button.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Historial de Cajas",
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                imageVector = Icons.Default.PointOfSale,
                contentDescription = "Caja",
                modifier = Modifier.size(32.dp),
                tint = Color.White
            )
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The branch order matters. While a refresh is loading, LoadingState replaces the grid
            // even if items are already loaded. The empty message appears only when the refresh is
            // neither loading nor failed.
            when {
                cashReportList.loadState.refresh is LoadState.Loading -> {
                    LoadingState()
                }

                cashReportList.loadState.refresh is LoadState.Error -> {
                    val error = (cashReportList.loadState.refresh as LoadState.Error).error
                    ErrorState(onRetry = { cashReportList.retry() })
                    // This runs during composition, so the error is logged again on each
                    // recomposition while the refresh stays in the error state.
                    Log.e("CashReportScreen", "Refresh error: ${error.message}")
                }

                cashReportList.itemCount == 0 -> {
                    EmptyListMessage("reportes de caja")
                }

                else -> {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2), // 2 columnas
                        modifier = Modifier.padding(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // peek reads an item without triggering a page load, so computing keys
                        // does not fetch data. Indexes whose item is still null fall back to the
                        // index itself as the key.
                        items(
                            count = cashReportList.itemCount,
                            key = { index -> cashReportList.peek(index)?.id ?: index },
                        ) { index ->
                            val cashReport = cashReportList[index]
                            // A placeholder (null record) maps to the empty key, so its lookup
                            // finds no balance and the card receives null.
                            val warehouseId = cashReport?.id?.toString() ?: ""
                            val finalBalance = finalBalances[warehouseId]

                            CashReportCard(
                                report = cashReport,
                                onClickWhatsApp = {
                                    Log.d("CashReport", "WhatsApp clicked for ${cashReport?.reference_number}")
                                },
                                onClickPDF = {
                                    onTicketClick(cashReport)
                                },
                                onClickDownloadPDF = {
                                    cashReport?.let {
                                        // Both PDF callbacks call the same helper with the record
                                        // id and fullDomain. Here printPdf is false; on the XC
                                        // callback it is true.
                                        downloadPdfCashReport(context, it.id.toString(), fullDomain, printPdf = false)
                                    }
                                },
                                onClickDownloadXC = {
                                    cashReport?.let {
                                        downloadPdfCashReport(context, it.id.toString(), fullDomain, printPdf = true)
                                    }
                                },
                                onClickExcel = {
                                    cashReport?.let {
                                        // Unlike the PDF downloads, the Excel download also sends
                                        // the session token.
                                        downloadExcelCashStockReport(context, it.id.toString(), token, fullDomain)
                                    }
                                },
                                onClickFinalBalance = {
                                    onViewClick(finalBalances, model, token, fqdn, cashReport)
                                },
                                finalBalance = finalBalance
                            )

                        }

                        // This footer spans both grid columns so the spinner is centred under the
                        // whole grid. The item always exists but is empty unless the next page is
                        // loading.
                        item(span = { GridItemSpan(2) }) {
                            if (cashReportList.loadState.append is LoadState.Loading) {
                                CircularProgressIndicator(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp)
                                        .wrapContentWidth(Alignment.CenterHorizontally)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // PDF Dialog
    if (showPdfDialog) {
        // Dismissing clears both the flag and the URL, so the next ticket click starts from a
        // clean selection. The dialog takes half the available width.
        TicketCashPdf(
            pdfUrl = selectedPdfUrl,
            onDismiss = {
                showPdfDialog = false
                selectedPdfUrl = ""
            },
            modifier = Modifier.fillMaxWidth(0.5f)
        )
    }
}
