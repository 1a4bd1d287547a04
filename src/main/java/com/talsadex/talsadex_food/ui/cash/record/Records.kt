/*
 * Shows the cash records list. It reads the saved token and server domain, asks the view model for
 * a paged records flow when both are present, and collects that flow into lazy paging items. The
 * items, the domain and the close callback then go to a landscape tablet layout or a mobile
 * layout, chosen from the device configuration, and the system back action also closes the screen.
 */
package com.talsadex.talsadex_food.ui.cash.record

import android.content.Context
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.talsadex.talsadex_food.ui.cash.record.deviceSizes.RecordsLandscape
import com.talsadex.talsadex_food.ui.cash.record.deviceSizes.RecordsMobile
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.RecordsViewModel
import kotlinx.coroutines.flow.flowOf

@Composable
fun RecordsScreen(
    onClose: () -> Unit
) {
    val model: RecordsViewModel = viewModel()
    val context = LocalContext.current
    val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val fqdn = getSavedFqdn(context)

    // Obtener información de depuración
    val token = sharedPreferences.getString("token", null)
    val savedFqdn = getSavedFqdn(context) ?: ""

    // Logs de depuración
    Log.d("CashReportScreen", "Token present: ${token != null}")
    Log.d("CashReportScreen", "FQDN: $savedFqdn")
    // Keyed on token and savedFqdn, so the paging flow is rebuilt only when one of them changes;
    // without remember, each recomposition would create a new flow and restart loading.
    val result = remember(token, savedFqdn) {
        // A null or empty token, or an empty domain, falls back to an empty PagingData flow, so
        // the list shows no items and no request is made.
        if (token != null && token.isNotEmpty() && savedFqdn.isNotEmpty()) {
           model.recordsRecords(
               token = token,
               fqdn = savedFqdn,
               from_cash = true
           )
        } else {
            Log.e("CashReportScreen", "Token or FQDN is empty")
            flowOf(PagingData.empty())
        }
    }.collectAsLazyPagingItems()

    // Determinar el tipo de pantalla y orientación
    val deviceConfig = rememberDeviceConfiguration()
    Log.d("CashReportScreen", "Dominio $fqdn")


    // Intercepts back presses on this screen so that onClose runs in place of the default back
    // handling.
    BackHandler(enabled = true) {
        onClose()
    }
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xFFC4C3B9)),
        contentAlignment = Alignment.TopStart
    ){
        Column(
            modifier = Modifier.fillMaxSize()
                ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Only TabletLandscape gets the landscape layout; every other configuration value
            // falls through to the mobile layout.
            when (deviceConfig) {
                DeviceConfiguration.TabletLandscape -> {
                    RecordsLandscape(
                        result,
                        fqdn ?: "",
                        onClose
                    )
                }

                else -> {
                    RecordsMobile(
                        result,
                        fqdn ?: "",
                        onClose
                    )
                }
            }

        }
    }

}
