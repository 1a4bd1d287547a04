/*
 * Shows a screen that turns one sale note into an electronic document. On first composition it
 * loads the sale note by id and the option tables, then offers a choice of document type and
 * series. Loaded data arrives through observed LiveData. The type defaults to the first entry, and
 * the series list is narrowed to the chosen type and the note's establishment. Generating sends
 * the note, both ids, the date and the current time, and then reports the outcome in a floating
 * message.
 */
package com.talsadex.talsadex_food.ui.invoice.generateCpe

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.talsadex.talsadex_food.models.api.documents.Series
import com.talsadex.talsadex_food.models.api.saleNotes.DocumentTypesInvoice
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.ui.invoice.generateCpe.deviceSizes.GenerateCpeLandscape
import com.talsadex.talsadex_food.ui.invoice.generateCpe.deviceSizes.GenerateCpeMobile
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.saleNotes.SaleNotesOptionTablesViewModel
import com.talsadex.talsadex_food.viewModel.saleNotes.SaleNotesRecordIdViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds the screen for the sale note with the given id. The record view model is passed in, while
 * the option-tables view model comes from viewModel() for the current owner.
 */
@Composable
fun GenerateCpeScreen(
    navController: NavController,
    id: String,
    saleNotesRecordIdViewModel: SaleNotesRecordIdViewModel,
) {
    val context = LocalContext.current
    val state = LocalFloatingMessageState.current
    // Obtenemos token y fqdn
    val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", null)
    val fqdn = getSavedFqdn(context)
    // Instancia ViewModels
    val saleNotesOptionTablesViewModel: SaleNotesOptionTablesViewModel = viewModel()


    // Keyed on Unit, so both loads start once when the screen enters composition rather than on
    // every recomposition. Without a token or FQDN nothing is requested and only the error message
    // appears.
    LaunchedEffect(Unit) {
        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
            saleNotesOptionTablesViewModel.getSaleNotesOptionTables(token, fqdn)
            saleNotesRecordIdViewModel.getSaleNotesRecordId(token, fqdn, id)
        }else{
            state.show("Token o FQDN no disponible", FloatingMessageType.Error)
        }
    }

    val saleNote by saleNotesRecordIdViewModel.saleNotesRecordId.observeAsState()
    val optionTables by saleNotesOptionTablesViewModel.saleNotesOptionTables.observeAsState()
    val record = saleNote?.data
    val documentTypes = optionTables?.document_types_invoice ?: emptyList()
    var selectedDocumentType by remember { mutableStateOf<DocumentTypesInvoice?>(null) }
    var selectedSeries by remember { mutableStateOf<Series?>(null) }
    var isSending by remember { mutableStateOf(false) }
    // Series of the chosen type in the sale note's establishment; the first one is selected.
    val series = (optionTables?.series ?: emptyList()).filter {
        it.document_type_id == selectedDocumentType?.id && it.establishment_id == record?.sale_note?.establishment_id
    }
    // Sets a default only while nothing is chosen, so a reloaded type list does not overwrite the
    // user's pick.
    LaunchedEffect(documentTypes) {
        if (selectedDocumentType == null) selectedDocumentType = documentTypes.firstOrNull()
    }
    // List keys compare by content, so this reruns only when the filtered series change, for
    // example after picking another type. The selection then resets to the first match, or to null
    // when none match, which disables generating.
    LaunchedEffect(series) { selectedSeries = series.firstOrNull() }
    // Remembered, so the date stays fixed while the screen is shown. The time, by contrast, is
    // read when sending.
    val date = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()) }
    // Including isSending keeps the action disabled while a request is pending, which blocks a
    // second submit.
    val canGenerate = record != null && selectedDocumentType != null && selectedSeries != null && !isSending
    val onBack: () -> Unit = { navController.popBackStack() }
    val onGenerate: () -> Unit = {
        val type = selectedDocumentType
        val serie = selectedSeries
        if (record != null && type != null && serie != null && !token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
            isSending = true
            val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
            // The callback clears isSending on both outcomes. On failure the screen stays open so
            // the user can retry, and on success it returns to the previous screen.
            saleNotesRecordIdViewModel.generateDocument(token, fqdn, record.sale_note, type.id, serie.id, date, time) { success, message ->
                isSending = false
                state.show(message, if (success) FloatingMessageType.Success else FloatingMessageType.Error)
                if (success) navController.popBackStack()
            }
        }
    }

    val configuration = rememberDeviceConfiguration()

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart
        ) {
            Column (
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Only TabletLandscape gets the landscape layout, and every other configuration
                // falls back to the mobile one. Both receive the same state and callbacks, so
                // behaviour is identical apart from layout.
                when (configuration) {
                    DeviceConfiguration.TabletLandscape -> GenerateCpeLandscape(
                        record, documentTypes, selectedDocumentType, { selectedDocumentType = it },
                        series, selectedSeries, { selectedSeries = it }, date, canGenerate, onBack, onGenerate
                    )
                    else -> GenerateCpeMobile(
                        record, documentTypes, selectedDocumentType, { selectedDocumentType = it },
                        series, selectedSeries, { selectedSeries = it }, date, canGenerate, onBack, onGenerate
                    )
                }
            }
        }
}
