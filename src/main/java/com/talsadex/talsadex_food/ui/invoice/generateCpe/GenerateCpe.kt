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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.ui.invoice.generateCpe.deviceSizes.GenerateCpeLandscape
import com.talsadex.talsadex_food.ui.invoice.generateCpe.deviceSizes.GenerateCpeMobile
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.saleNotes.SaleNotesOptionTablesViewModel
import com.talsadex.talsadex_food.viewModel.saleNotes.SaleNotesRecordIdViewModel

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


    // Keyed on Unit, so both fetches run once when the screen enters composition, not on
    // recomposition; a later change to token, fqdn or id does not trigger a reload.
    LaunchedEffect(Unit) {
        // Both values must be present and non-empty before any request goes out; with either
        // missing, no fetch is made and only an error message is shown.
        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
            saleNotesOptionTablesViewModel.getSaleNotesOptionTables(token, fqdn)
            // The record lookup uses the screen's id argument, while the option-tables fetch does
            // not depend on it.
            saleNotesRecordIdViewModel.getSaleNotesRecordId(token, fqdn, id)
        }else{
            state.show("Token o FQDN no disponible", FloatingMessageType.Error)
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
                // Only TabletLandscape gets the landscape layout; every other configuration falls
                // back to the mobile layout.
                when (configuration) {
                    DeviceConfiguration.TabletLandscape -> GenerateCpeLandscape()
                    else -> GenerateCpeMobile()
                }
            }
        }
}
