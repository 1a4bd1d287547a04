/*
 * Builds the waiter's order screen for one table. It reads the session token, server domain and
 * user name from saved preferences, gets each view model through viewModel(), and starts the first
 * loads once in a LaunchedEffect. The food list is a paging flow that is rebuilt whenever the
 * category or the search text changes. The table's sent orders come from LiveData observed as
 * state. All of it goes to one of three device layouts, and those layouts change search and
 * category only through the setter lambdas passed in.
 */
package com.talsadex.talsadex_food.ui.waiter.order

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter.MobileWaiter
import com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter.TabletLandscapeWaiter
import com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter.TabletPortraitWaiter
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import com.talsadex.talsadex_food.viewModel.CategoryViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.FoodsViewModel
import com.talsadex.talsadex_food.viewModel.ItemTablesViewModel
import com.talsadex.talsadex_food.viewModel.OrdenTViewModel
import com.talsadex.talsadex_food.viewModel.PreCuentaCashViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterOrdenCashViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterOrdenViewModel
import com.talsadex.talsadex_food.viewModel.SalesmanViewModel
import com.talsadex.talsadex_food.viewModel.WaiterViewModel
import kotlinx.coroutines.flow.flowOf

/**
 * The waiter's order screen for the table picked in WaiterVist: loads the menu, the
 * configurations, the salesmen and the table's orders, and shows the layout of the device
 * (mobile, tablet portrait, tablet landscape).
 */
@Composable
fun OrderScreen(
    navController: NavController,
    tableId: String?,
    tableNumber: String?,
    tableStateId: String?,
    tableDelivery: String?,
    tableOrden: String?,
    onTableIdCleared: () -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // The token and domain are read again on each recomposition. When either is null or empty, no
    // request below is made and the food list stays empty.
    val token = GetAppPreferences.getSavedToken(context)
    val fqdn = GetAppPreferences.getSavedFqdn(context)
    val userName = GetAppPreferences.getSavedName(context)
    val deviceConfiguration = rememberDeviceConfiguration()

    // Each viewModel() call returns the instance already held by the current ViewModelStoreOwner,
    // so the same objects survive recomposition and reach the layouts that receive them.
    val waiterViewModel: WaiterViewModel = viewModel()
    val configurationViewModel: ConfigurationViewModel = viewModel()
    val categoryViewModel: CategoryViewModel = viewModel()
    val itemTablesViewModel: ItemTablesViewModel = viewModel()
    val foodsViewModel: FoodsViewModel = viewModel()
    val ordenTViewModel: OrdenTViewModel = viewModel()
    val salesmanViewModel: SalesmanViewModel = viewModel()
    val rePrinterOrdenCashViewModel: RePrinterOrdenCashViewModel = viewModel()
    val rePrinterOrdenViewModel: RePrinterOrdenViewModel = viewModel()
    val preCuentaCashViewModel: PreCuentaCashViewModel = viewModel()

    // Starts as an empty list until the LiveData first emits.
    val ordenesT: List<OrdenT>? by ordenTViewModel.ordenesT.observeAsState(emptyList())
    // Search text and selected category live here, above the layouts, so a change made in any
    // layout re-keys the food query below.
    var search by remember { mutableStateOf("") }
    var selectedCategory by remember { mutableStateOf<Category?>(null) }

    // Keyed on Unit, so the loads run once when the screen enters composition and not on later
    // recompositions. A new tableId arriving while the screen stays composed does not reload them.
    LaunchedEffect(Unit) {
        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
            waiterViewModel.initializeApiService(fqdn)
            configurationViewModel.fetchConfigurations(token, fqdn)
            categoryViewModel.RecordCategories(token, fqdn)
            itemTablesViewModel.RecordsItemsTables(token, fqdn)
            salesmanViewModel.recordSalesman(token, fqdn)
            // A busy table ("2") has orders to show; a free one starts empty.
            if (!tableId.isNullOrEmpty() && tableStateId == "2") {
                ordenTViewModel.recordOrdenesT(token, fqdn, tableId)
            } else {
                ordenTViewModel.clearOrdentT()
            }
        }
        // Runs even without a session, so the split-orders flag from preferences is always pushed
        // to the waiter view model.
        waiterViewModel.updateDividirOrdenes(GetAppPreferences.getSaveSplitOrders(context))
    }

    // Each change of category or search builds a new query. A null category is sent as id 0: with
    // no category and search "pollo", the call is RecordsFoods(token, fqdn, 0, "pollo").
    val foods = remember(selectedCategory, search) {
        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
            foodsViewModel.RecordsFoods(token, fqdn, selectedCategory?.id ?: 0, search)
        } else flowOf(PagingData.empty())
    }.collectAsLazyPagingItems()

    // Both tablet layouts get the food list and the search and category setters. Every other
    // configuration gets MobileWaiter, which receives itemTablesViewModel and foodsViewModel
    // instead of foods, search, category or categoryViewModel.
    when (deviceConfiguration) {
        // Arguments are positional, so they must follow TabletLandscapeWaiter's parameter order.
        // That order differs from the portrait call below, which puts foods before the view
        // models.
        DeviceConfiguration.TabletLandscape -> TabletLandscapeWaiter(
            onBack, userName, navController, categoryViewModel, waiterViewModel, foods, search, { search = it },
            tableId, tableNumber, tableDelivery, tableOrden, onTableIdCleared, configurationViewModel,
            waiterViewModel.localOrden, ordenesT, ordenTViewModel, selectedCategory, { selectedCategory = it },
            salesmanViewModel, rePrinterOrdenCashViewModel, rePrinterOrdenViewModel, preCuentaCashViewModel
        )
        DeviceConfiguration.TabletPortrait -> TabletPortraitWaiter(
            onBack, userName, navController, foods, search, { search = it }, categoryViewModel, waiterViewModel,
            tableId, tableNumber, tableDelivery, tableOrden, onTableIdCleared, configurationViewModel,
            waiterViewModel.localOrden, ordenesT, ordenTViewModel, selectedCategory, { selectedCategory = it },
            salesmanViewModel, rePrinterOrdenCashViewModel, rePrinterOrdenViewModel, preCuentaCashViewModel
        )
        else -> MobileWaiter(
            navController, userName, onBack, tableId, tableNumber, tableDelivery, tableOrden, onTableIdCleared,
            itemTablesViewModel, waiterViewModel, waiterViewModel.localOrden, configurationViewModel, ordenesT,
            ordenTViewModel, salesmanViewModel, rePrinterOrdenCashViewModel, rePrinterOrdenViewModel,
            preCuentaCashViewModel, foodsViewModel
        )
    }
}
