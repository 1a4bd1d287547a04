/*
 * Builds the cash-register screen: it loads the data for selling, shows a product list that can be
 * filtered by category and search text, and opens a set of dialogs over it. It reads the token and
 * fqdn from saved preferences and passes them to several view models in one startup effect. It
 * then hands the shared state to either the tablet-landscape layout or the mobile layout. The
 * layouts report user actions back through callbacks that set one integer, showAlerDialog, and
 * that number decides which dialog appears. Closing or opening the cash from a dialog refreshes
 * the cash id that every branch reads.
 */
package com.talsadex.talsadex_food.ui.cash.cashes

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.RemoveShoppingCart
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.talsadex.talsadex_food.models.api.Categories
import com.talsadex.talsadex_food.models.api.CustomerVariation
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.VariationRequest
import com.talsadex.talsadex_food.models.domain.TableInfo
import com.talsadex.talsadex_food.ui.cash.boxes.CloseBoxScreen
import com.talsadex.talsadex_food.ui.cash.boxes.OpenCashScreen
import com.talsadex.talsadex_food.ui.cash.cashes.teamSize.MobileLayout
import com.talsadex.talsadex_food.ui.cash.cashes.teamSize.TabletLandscapeLayout
import com.talsadex.talsadex_food.ui.components.cards.AlertDialogCards
import com.talsadex.talsadex_food.ui.components.dialogs.IncomesExpensesCash
import com.talsadex.talsadex_food.ui.components.dialogs.ViewOrdenDialog
import com.talsadex.talsadex_food.ui.components.loading.LoadingOverlay
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import com.talsadex.talsadex_food.viewModel.BoxViewModel
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.CategoryViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.FoodsViewModel
import com.talsadex.talsadex_food.viewModel.ItemTablesViewModel
import com.talsadex.talsadex_food.viewModel.OnlyCashViewModel
import com.talsadex.talsadex_food.viewModel.OpenCashFormViewModel
import com.talsadex.talsadex_food.viewModel.OrdenTViewModel
import com.talsadex.talsadex_food.viewModel.PreCuentaCashViewModel
import com.talsadex.talsadex_food.viewModel.ShopViewModel
import com.talsadex.talsadex_food.viewModel.UserCashViewModel
import com.talsadex.talsadex_food.viewModel.VariationViewModel
import com.talsadex.talsadex_food.viewModel.ordenPending.OrdensPendingViewModel
import com.talsadex.talsadex_food.viewModel.ordenPending.RePrinterOrdenPendingViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf

@Composable
fun CajaScreen(navController: NavController,
               onShowClick: (Int) -> Unit, cajaViewModel: CashViewModel,
               selectedTableInfo: TableInfo?, onTableIdCleared: () -> Unit,
               onPaymentSelect: (String, String, Boolean, Boolean, VariationRequest?, List<CustomerVariation>, Boolean, String, Boolean) -> Unit) {

    // Token and fqdn are read again on every recomposition. The loading code below runs only when
    // both are non-empty.
    val context = LocalContext.current
    val token = GetAppPreferences.getSavedToken(context)
    val fqdn = GetAppPreferences.getSavedFqdn(context)
    val deviceConfiguration = rememberDeviceConfiguration()
    //-----------------------------variables para el viewModel
    val foodsViewModel: FoodsViewModel = viewModel()
    // Each viewModel() call here uses the default store owner, so an instance stays the same
    // across recompositions.
    val configurationViewModel: ConfigurationViewModel = viewModel()
    val categoryViewModel: CategoryViewModel = viewModel()
    val boxViewModel: BoxViewModel = viewModel()
    val ordenTViewModel: OrdenTViewModel = viewModel()
    val userCashViewModel: UserCashViewModel = viewModel()
    val openCashFormViewModel: OpenCashFormViewModel = viewModel()
    val onlyCashViewModel: OnlyCashViewModel = viewModel()
    val variationViewModel: VariationViewModel = viewModel()
    val itemTablesViewModel: ItemTablesViewModel = viewModel()
    val preCuentaCashViewModel: PreCuentaCashViewModel = viewModel()
    //----------------------------**************
    val localOrden = cajaViewModel.localOrden;
    val total = cajaViewModel.total;
    // ordenesT starts as an empty list and isLoading starts as true, until the LiveData sends its
    // first value.
    val ordenesT: List<OrdenT> by ordenTViewModel.ordenesT.observeAsState(emptyList())
    val isLoading by ordenTViewModel.isLoading.observeAsState(initial = true)
    //---------------------------- Estados para controlar el search, item seleccionado, el dialog visible y su ancho
    var search by remember { mutableStateOf("") }
    var selectedItem: Categories? by remember { mutableStateOf(null) }
    // Holds which dialog is visible: 0 for none, 1 for the empty-order notice, 2 for the clear
    // confirmation, 3 for close cash, 4 for open cash, 5 for loaded orders and 6 for incomes and
    // expenses.
    var showAlerDialog by remember { mutableIntStateOf(0) }
    // Holds the width fraction for whichever dialog is open. The layout callback sets it at the
    // same time as showAlerDialog.
    var control by remember { mutableFloatStateOf(0f) }
    val idCash  by boxViewModel.cashId.observeAsState(null)
    val item = variationViewModel.item_variation.observeAsState(null).value
    // datos is null until a variation item is observed. Otherwise it wraps that item with 1.0 and
    // the item's sale_unit_price converted to Double.
    val datos = item?.let { VariationRequest(it, 1.0, it.sale_unit_price.toDouble() ) }
    //--- ShopViewModel compartido con la actividad
    val activity = LocalActivity.current as ComponentActivity
    // Scoped to the activity rather than this screen, so other screens in the same activity get
    // the same instance.
    val shopViewModel: ShopViewModel = viewModel(viewModelStoreOwner = activity)
    // Runs on every recomposition and keeps pointing products at the current localOrden.
    shopViewModel.products = localOrden
    //----------------------------*************

    LaunchedEffect(Unit) {
        // With a missing token or fqdn none of these loads run, but the split-orders preference
        // below still loads.
        if (!token.isNullOrEmpty()){
            if (!fqdn.isNullOrEmpty()) {
                configurationViewModel.fetchConfigurations(token, fqdn)
                categoryViewModel.RecordCategories(token, fqdn)
                boxViewModel.recordCashId(token, fqdn)
                variationViewModel.recordsvariation(token, fqdn)
                itemTablesViewModel.RecordsItemsTables(token, fqdn)
                // Orders are loaded only for a table whose id is non-empty and whose stateId is
                // "2". In every other case the previous order list is cleared.
                if (!selectedTableInfo?.id.isNullOrEmpty() && selectedTableInfo.stateId == "2") {
                    ordenTViewModel.recordOrdenesT(token, fqdn, selectedTableInfo?.id ?: "1")
                } else {
                    ordenTViewModel.clearOrdentT()
                }
            }
        }
        // Reads the split-orders preference and hands it to cajaViewModel once, when the screen
        // first enters composition.
        val savedSplitOrders = GetAppPreferences.getSaveSplitOrders(context)
        cajaViewModel.updateDividirOrdenes(savedSplitOrders)
    }

    //-----------recorer el paging 3 de foods------------
    val _foodsView = remember(selectedItem, search) {
        // The paging flow is created again whenever selectedItem or search changes. With no
        // category selected the id sent is 0. Without credentials an empty PagingData flow is
        // used, so the list shows nothing.
        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
            foodsViewModel.RecordsFoods(token, fqdn, selectedItem?.id ?: 0, search)
        } else flowOf(PagingData.empty())
    }
    val foodsView = _foodsView.collectAsLazyPagingItems()
    //--------------------------------------------------------

    LaunchedEffect (localOrden.size){
        // Keyed on the list size, so the total is recalculated when items are added or removed.
        cajaViewModel.updateTotal()
    }
    // Back always goes to loginScreen and pops the whole back stack with popUpTo(0), so the user
    // cannot return here with back.
    BackHandler (true){
        navController.navigate("loginScreen") {
            popUpTo(0) }
    }
    //--------Contenedor principal que maneja el layout adaptable (movil, tablet, etc)
    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart){
        Column(modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            when(deviceConfiguration){
                DeviceConfiguration.TabletLandscape ->{
                    // If no cash id has loaded yet, 0 is passed to the layout.
                    val cash  = idCash?.cash_id ?: 0
                    TabletLandscapeLayout(cajaViewModel = cajaViewModel, navController = navController,
                        preCuentaCashViewModel, foodsView, itemTablesViewModel, selectedTableInfo, onTableIdCleared,
                        ordenesT, ordenTViewModel, search, { search = it }, selectedItem, { selectedItem = it },
                        cash, variationViewModel, datos,
                        { value, _ ->
                            showAlerDialog = value
                            // The tablet callback ignores its second argument. It opens a dialog
                            // at half the screen width.
                            control = 0.5f
                        }, onPaymentSelect, onShowClick
                    ) }
                else -> {
                    val cash  = idCash?.cash_id ?: 0
                    MobileLayout(navController = navController, preCuentaCashViewModel,
                        localOrden, total, onShowClick, cajaViewModel, selectedTableInfo, onTableIdCleared, ordenesT,
                        cash, variationViewModel, datos, itemTablesViewModel,
                        { value ->
                            showAlerDialog = value
                            // On every layout other than tablet landscape, dialogs take 90% of the
                            // width.
                            control = 0.9f
                        }, onPaymentSelect)
                } }
        }
        // isLoading starts as true, but the overlay stays hidden unless a table id is present, so
        // a screen without a table never shows it.
        LoadingOverlay(isLoading && !selectedTableInfo?.id.isNullOrEmpty())
        //Aviso de lista vacía, se cierra solo tras 1.5 s
        if (showAlerDialog == 1){
            val modifier = Modifier.fillMaxWidth(control)
            AlertDialogCards(modifier = modifier, onDismissRequest = { showAlerDialog = 0},
                "Lista vacía", "No hay productos en la orden para proceder al pago. Por favor, agregue productos antes de continuar.",
                { showAlerDialog = 0 }, {showAlerDialog = 0}, Icons.Outlined.RemoveShoppingCart,
                Color(0xFF3B82F6))
            // This effect exists only while branch 1 is composed. After 1500 ms it sets the state
            // back to 0, and if the user closes the dialog first, the effect leaves composition
            // and is cancelled.
            LaunchedEffect(showAlerDialog == 1) {
                if (showAlerDialog == 1) {
                    delay(1500)
                    showAlerDialog = 0
                } }
        }
        //preguntar para limpiar la orden
        if (showAlerDialog == 2){
            val modifier = Modifier.fillMaxWidth(control)
            AlertDialogCards(modifier = modifier, onDismissRequest = { showAlerDialog = 0},
                "Confirmar limpieza", "¿Estás seguro de que deseas limpiar la orden actual? Esta acción no se puede deshacer.",
                {
                    // The order is cleared only from the confirm callback. Dismissing or
                    // cancelling just resets the dialog state.
                    cajaViewModel.clearAll()
                    showAlerDialog = 0
                }, {showAlerDialog = 0}, Icons.Outlined.DeleteForever,
                MaterialTheme.colorScheme.error)
        }
        //dialog de cerrar caja
        if (showAlerDialog == 3){
            val modifier = Modifier.fillMaxWidth(control)
            val id = idCash?.cash_id ?: 0;
            // This uses the same fallback id 0 as the layouts if the cash id has not arrived yet.
            CloseBoxScreen(modifier = modifier, onlyCashViewModel, id, {showAlerDialog = 0 },
                {
                    showAlerDialog = 0
                    // After a successful close, refreshing the cash id makes idCash change. That
                    // value feeds the layouts and the other dialogs.
                    boxViewModel.refreshCashId()
                })
        }
        //dialog de abrir caja
        if (showAlerDialog == 4){
            val modifier = Modifier.fillMaxWidth(control)
            // On success the open-cash dialog also refreshes the cash id, so the screen picks up
            // the newly opened cash.
            OpenCashScreen(modifier, {showAlerDialog = 0 }, {showAlerDialog =0 ; boxViewModel.refreshCashId() })
        }
        //Dialog para ver las ordenes cargadas
        if (showAlerDialog == 5){
            val modifier = Modifier.fillMaxWidth(control).fillMaxHeight(0.9f)
            // These view models are fetched only while dialog 5 is shown. They come from the same
            // default store owner, so opening the dialog again reuses the same instances.
            val viewModel : OrdensPendingViewModel = viewModel()
            val viewModel2: RePrinterOrdenPendingViewModel = viewModel()
            ViewOrdenDialog({showAlerDialog = 0 }, modifier, viewModel, viewModel2, idCash?.cash_id ?: 0)
        }

        //Dialog para ver la caja de ingresos y egresos
        if (showAlerDialog == 6) {
            val modifier =Modifier.fillMaxWidth(control).fillMaxHeight(0.9f)
            val cashId  = idCash?.cash_id ?: 0
            // control is passed to the dialog as well as its modifier, so the dialog gets the same
            // width fraction.
            IncomesExpensesCash(modifier = modifier, cashId, control, { showAlerDialog = 0 })
        }
    }
}
