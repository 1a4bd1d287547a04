/*
 * Shows the phone layout of a paged history of cash register reports: a header bar with a back
 * button and a title, then a body that switches between loading, error, empty and list views based
 * on the paging refresh state. Each row is a CashReportCard whose callbacks open a ticket PDF
 * dialog, start PDF or Excel downloads, or request a record's final balance from
 * FinalBalanceViewModel. Fetched balances come back through the view model's balanceUpdated
 * LiveData into a local map keyed by record id, which the cards read when they recompose. Two
 * remembered states, a flag and a URL, drive the PDF dialog: a card sets them and dismissing the
 * dialog clears them.
 */
package com.talsadex.talsadex_food.ui.cash.record.deviceSizes

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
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

/**
 * Takes the paged reports, the domain passed to every download call, and the back action; the
 * header Row and the background Box are emitted one after the other, so their placement depends on
 * the caller's layout.
 */
@Composable
fun RecordsMobile(cashReportList: LazyPagingItems<Record>, fullDomain:String,onCash: () -> Unit) {
    val context = LocalContext.current
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // A missing token becomes an empty string and is still passed to the Excel download and the
    // final balance request.
    val token = prefs.getString("token", null) ?: ""
    // The saved fqdn is used only for final balance requests, while downloads use the fullDomain
    // parameter instead.
    val fqdn = getSavedFqdn(context) ?: ""
    val viewModel: FinalBalanceViewModel = viewModel()
    // The cache is remembered only for this composition, so balances are fetched again after the
    // screen leaves and re-enters composition; keys are record ids converted to strings.
    val finalBalances = remember { mutableStateMapOf<String, String>() }
    val balanceUpdated by viewModel.balanceUpdated.observeAsState()

    // The effect restarts for each new balanceUpdated value, destructures it into an id and a
    // result, and stores the balance only when both the result and its final_balance are non-null.
    LaunchedEffect(balanceUpdated) {
        balanceUpdated?.let { (id, result) ->
            result?.final_balance?.let { balance ->
                finalBalances[id] = balance
            }
        }
    }
    // Estado para mostrar/ocultar el diálogo del ticket PDF
    val showPdfDialog = remember { mutableStateOf(false) }
    // Holds the ticket URL picked by a card; it is read only while showPdfDialog is true and reset
    // to empty on dismiss.
    val selectedPdfUrl = remember { mutableStateOf("") }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF073F68))
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Estado que deshabilita el botón de volver
        val buttonDisabled = remember { mutableStateOf(false) }
        // Tapping the back button runs onCash, and the button is enabled while buttonDisabled
        // stays false.
        IconButton(
            onClick = onCash,
            enabled = !buttonDisabled.value,
            modifier = Modifier.size(40.dp)
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver atrás", tint = Color.White)
        }
        // Título con ícono a la derecha
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Historial de Cajas",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = Color.White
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
    // Fondo general
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
        ) {
            // The branch order matters: a refresh in progress shows the loader even when itemCount
            // is zero, so the empty message appears only after a load has finished without error.
            when {
                cashReportList.loadState.refresh is LoadState.Loading -> {
                   LoadingState()
                }
                cashReportList.loadState.refresh is LoadState.Error -> {
                    // The cast is safe because the branch above has already checked the type; the
                    // error is used only for the log message.
                    val error = (cashReportList.loadState.refresh as LoadState.Error).error
                    // Retry asks the pager to reload the failed load; the refresh state then goes
                    // back to Loading and this branch hands over to the loader.
                    ErrorState { cashReportList.retry() }
                    // The log call sits in the composable body, so it runs on every recomposition
                    // while the refresh stays in the Error state.
                    Log.e("CashReportScreen", "Refresh error: ${error.message}")
                }
                cashReportList.itemCount == 0 -> {
                    EmptyListMessage("reportes de caja")
                }
                else -> {
                    // Rows are keyed with peek, which reads a loaded item without triggering a
                    // page fetch, and fall back to the index for placeholders that are not yet
                    // loaded; the indexed get just below is what triggers loading near that
                    // position.
                    LazyColumn(modifier = Modifier.padding(8.dp)) {
                        items(
                            count = cashReportList.itemCount,
                            key = { index -> cashReportList.peek(index)?.id ?: index }
                        ) { index ->
                            val item = cashReportList[index]
                            val itemIdString = item?.id?.toString() ?: ""
                            // The lookup is null until a balance for this id has been fetched, and
                            // the card receives that null as it is.
                            val finalBalance = finalBalances[itemIdString]
                            // The two PDF download callbacks make the same call and differ only in
                            // the last boolean; the Excel download is the only download that also
                            // passes the token.
                            CashReportCard(
                                report = item,
                                onClickWhatsApp = {
                                    val id = item?.reference_number
                                    Log.d("CashReport", "WhatsApp clicked for $id")
                                },
                                onClickPDF = {
                                    item?.let { record ->
                                        val primaryUrl = record.path_ticket_url ?: ""
                                        // A null or empty ticket URL shows a toast instead of
                                        // opening the dialog, so the dialog is never shown with a
                                        // blank address.
                                        if (primaryUrl.isNotEmpty()) {
                                            selectedPdfUrl.value = primaryUrl
                                            showPdfDialog.value = true

                                        } else {
                                            Toast.makeText(
                                                context,
                                                "URL del ticket no disponible",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                                },
                                onClickDownloadPDF = {
                                    item?.let { record ->
                                        downloadPdfCashReport(context, record.id.toString(),fullDomain, false)
                                    }
                                },

                                onClickDownloadXC = {
                                    item?.let { record ->
                                        downloadPdfCashReport(context, record.id.toString(),fullDomain, true)
                                    }
                                },
                                onClickExcel = {
                                    item?.let { record ->
                                        downloadExcelCashStockReport(context, record.id.toString(), token, fullDomain)
                                    }
                                },
                                onClickFinalBalance = {
                                    item?.let { record ->
                                        val recordId = record.id.toString()
                                        // A balance already in the cache is not requested again,
                                        // but repeated taps before the first response arrives each
                                        // send a request.
                                        if (!finalBalances.containsKey(recordId)) {
                                            viewModel.getFinalBalance(token, fqdn, recordId)
                                        }
                                    }
                                },
                                finalBalance = finalBalance
                            )
                        }

                        // This trailing item is always part of the list, but it shows a spinner
                        // only while the next page is being appended.
                        item {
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

    //Mostrar TicketCashPdf si está habilitado
    if (showPdfDialog.value) {
            // The URL is read when the dialog is composed, so a new selection made while the
            // dialog is open recomposes it with that URL.
            val urlTicket = selectedPdfUrl.value
            // Dismissing resets both the flag and the URL, which removes the dialog from
            // composition on the next recomposition.
            TicketCashPdf(
                pdfUrl = urlTicket,
                onDismiss = {
                    showPdfDialog.value = false
                    selectedPdfUrl.value = ""
                },
                modifier = Modifier
                    .fillMaxWidth(0.9f)
            )
    }
}
