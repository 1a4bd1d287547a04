package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import android.content.Context
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person2
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.LocalOrdenFood
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.ui.components.ErrorDialog
import com.talsadex.talsadex_food.ui.components.dialogs.FormDeliveryDialog
import com.talsadex.talsadex_food.ui.components.MessagePosition
import com.talsadex.talsadex_food.ui.components.MessageSnackbar
import com.talsadex.talsadex_food.ui.components.ObservationDialog
import com.talsadex.talsadex_food.ui.components.OrdenDelete
import com.talsadex.talsadex_food.ui.components.ProfileHeaderHorizontal
import com.talsadex.talsadex_food.ui.components.rememberMessageState
import com.talsadex.talsadex_food.ui.waiter.order.OrderStatusBar
import com.talsadex.talsadex_food.viewModel.CategoryViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.ObservationDeleteViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsFormViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsViewModel
import com.talsadex.talsadex_food.viewModel.OrdenTViewModel
import com.talsadex.talsadex_food.viewModel.PreCuentaCashViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterOrdenCashViewModel
import com.talsadex.talsadex_food.viewModel.RePrinterOrdenViewModel
import com.talsadex.talsadex_food.viewModel.RecetaStockViewModel
import com.talsadex.talsadex_food.viewModel.SalesmanViewModel
import com.talsadex.talsadex_food.viewModel.WaiterViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.models.api.SalesmanT
import com.talsadex.talsadex_food.ui.components.MessageState
import com.talsadex.talsadex_food.ui.components.MessageType
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.text.input.ImeAction
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage
import com.talsadex.talsadex_food.ui.components.loading.AppendLoadingState
import com.talsadex.talsadex_food.ui.components.loading.LoadingState
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import androidx.paging.LoadState

// ============================================================
// LISTA DEL PEDIDO
// ============================================================

private fun LazyListScope.populateOrderList(
    keysOrderItems: List<Int>,
    couterVouchers: List<VouchersT>?,
    isRegisted: Boolean?,
    orderT: OrdenT?,
    configurationViewModel: ConfigurationViewModel,
    model: WaiterViewModel,
    context: Context,
    configuration: State<Configurations?>,
    messageState: MessageState,
    note: MutableState<String>,
    observationIndex: MutableIntState,
    showAddObservationDialog: MutableState<Boolean>,
    lastItemId: MutableState<Int?>,
    orderId: String,
    showExpandedDiscount: MutableState<Boolean>,
    showExpandedCardDiscount: MutableState<Boolean>,
    showExpandedCounterVoucher: MutableState<Boolean>
) {
    // Header
    item {
        headerItem(
            configurationViewModel, model,
            context, keysOrderItems, configuration
        ).invoke()
    }

    // Lista de items del pedido
    items(keysOrderItems.size) { index ->
        itemRow(
            keysOrderItems, model, messageState,
            note, observationIndex, showAddObservationDialog
        ).invoke(index)
    }

    // Sección de vouchers / pedidos pendientes de pago
    if (keysOrderItems.isEmpty()) {
        // With an empty order, existing vouchers are shown as pending orders instead of the
        // voucher section.
        if (couterVouchers?.isNotEmpty() == true) {
            item { pendingOrdersRow().invoke() }
        }
    }

    // With items in the order, vouchers get their own section; the two branches never both apply.
    if (keysOrderItems.isNotEmpty()) {
        if (couterVouchers?.isNotEmpty() == true) {
            item { voucherSectionRowA().invoke() }
        }
    }

    // Totales
    val shouldShowTotals = (isRegisted == true && orderT != null)
            || (isRegisted == false && readSelectedId(lastItemId) != null && orderT != null)

    // Totals need a loaded order: a registered order shows them whenever orderT exists, an
    // unregistered one also needs a selected item; a null isRegisted never shows them.
    if (shouldShowTotals) {
        if (couterVouchers?.isNotEmpty() == true) {
            item {
                // orderT is non-null here because shouldShowTotals requires it; couterVouchers is
                // non-empty by the check above.
                totalsRow(
                    orderId, orderT!!, isRegisted, couterVouchers!!
                ).invoke()
            }
        }

        // Items de pedidos pendientes registrados
        items(orderT!!.orden_items.size) { index ->
            orderItemRow(
                orderT, configurationViewModel,
                showExpandedDiscount,
                showExpandedCardDiscount,
                showExpandedCounterVoucher
            ).invoke(index)
        }
    }
}
