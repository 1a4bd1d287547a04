/*
 * Builds the cash screen for a landscape tablet. A top bar holds the location selector, the upper
 * pane lists products by group, and the lower pane lists the unsent order lines followed by the
 * lines of group orders already sent. Below that sit the client, table and order-number fields, a
 * take-away switch and a totals card with the send button. Tapping a product goes through a stock
 * check before viewModelCash.addProduct, and editing an observation stores a line index and opens
 * a dialog that writes back through viewModelCash.updateProduct. Sending reads a token and host
 * from storage, initializes the API service, then calls sendOrderCash, whose success callback
 * clears the cart and resets the form. Two private helpers pick a product price and format it as
 * currency.
 */
package com.talsadex.talsadex_food.ui.cash.teamSize

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import android.content.Context
import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.talsadex.talsadex_food.getSavedFqdn
import com.talsadex.talsadex_food.models.Foods
import com.talsadex.talsadex_food.models.LocalOrden
import com.talsadex.talsadex_food.models.LocationObject
import com.talsadex.talsadex_food.services.NetworkMonitorService
import com.talsadex.talsadex_food.ui.components.MessageHost
import com.talsadex.talsadex_food.ui.components.MessageState
import com.talsadex.talsadex_food.ui.components.MessageType
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.LocationViewModel
import com.talsadex.talsadex_food.viewModel.OrdenTViewModel
import com.talsadex.talsadex_food.viewModel.UserViewModel

/**
 * Most state comes from the caller or the view models. The cart is viewModel.currentCart, sent
 * orders are viewModelOrdenT.groupOrder, and unsent lines are orderProducts. Only dialog flags and
 * form fields live here, so callers must keep orderProducts in step with viewModelCash for the
 * index-based edits to land on the right line.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class, ExperimentalFoundationApi::class)
@Composable
fun TabletLandscapeLayout(
    viewModelUser: UserViewModel,
    viewModelConfiguration: ConfigurationViewModel,
    viewModelCash: CashViewModel,
    viewModelOrdenT: OrdenTViewModel,
    locations: List<LocationObject>,
    selectedLocation: String?,
    onLocationSelected: (LocationObject) -> Unit,
    onAddClick: () -> Unit,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    onExpandedChange: (Boolean) -> Unit,
    expanded: Boolean,
    groupedProducts: Map<String, List<Foods>>,
    orderProducts: SnapshotStateList<LocalOrden>,
    viewModel: LocationViewModel,
    drawerState: DrawerState,
    sheetState: SheetState,
    context: Context
) {
    // Kept as a State object rather than delegated, so each read of cartActual.value below picks
    // up the latest cart during recomposition.
    val cartActual = viewModel.currentCart.collectAsState()
    // These use plain remember, not rememberSaveable, so the client name, flags and number fields
    // are lost when the activity is recreated, for example on rotation.
    val orderName = remember { mutableStateOf("") }
    val orderType = remember { mutableStateOf(false) }
    val showObservation = remember { mutableStateOf(false) }
    val showConsumerConfirmation = remember { mutableStateOf(false) }
    // A value of -1 means no line is selected. getOrNull(-1) then yields null, so the dialog
    // starts with an empty text, and onConfirm skips the update while the index stays negative.
    val observationsIndex = remember { mutableIntStateOf(-1) }
    // Not read in this function; it is shared with ConsumerConfirmationDialog and every
    // SentOrderItem so they see the same value.
    val orderTime = remember { mutableStateOf(false) }
    // Holds digits only because of the filter on its text field. An empty value turns into null
    // through toIntOrNull when the order is sent.
    val orderNumber = remember { mutableStateOf("") }
    // Passed to every LocalOrdenItem so all unsent lines share one flag.
    val orderTPType = remember { mutableStateOf(false) }
    // Table number, digits only. Like orderNumber it is not cleared after a successful send, so it
    // carries over to the next order.
    val orderNumber2 = remember { mutableStateOf("") }
    // Only ever set to false here, in the success callback of the send.
    val reusing = remember { mutableStateOf(false) }
    // A single message queue shared by MessageHost, the product taps, each LocalOrdenItem and the
    // send callbacks.
    val messageState = remember { MessageState() }
    // May be null, so every check below uses isNullOrEmpty and the loop uses a safe call.
    val groupOrders by viewModelOrdenT.groupOrder.collectAsState()

    // Lets callers omit the type, which then defaults to Neutral.
    fun showMessage(state: MessageState, message: String, type: MessageType = MessageType.Neutral) {
        state.showMessage(message, type)
    }

    // This dialog has its own visibility flag, separate from the observation dialog; its confirm
    // action does nothing here.
    ConsumerConfirmationDialog(
        show = showConsumerConfirmation,
        orderName = orderName,
        orderTime = orderTime,
        onConfirm = {
        },
        cartActual = cartActual.value,
        type = "Cash"
    )

    ObservationDialog(
        showDialog = showObservation.value,
        initialMessage = orderProducts.getOrNull(observationsIndex.intValue)?.observation ?: "",
        onDismiss = { showObservation.value = false },
        onConfirm = { newObservation ->
            val index = observationsIndex.intValue
            if (index >= 0) {
                // The index was captured when the pencil action of that line set
                // observationsIndex. copy keeps every other field of the line and replaces only
                // the observation.
                val updated = orderProducts[index].copy(observation = newObservation)
                viewModelCash.updateProduct(index, updated)
            }
            showObservation.value = false
        }
    )

    Scaffold(
        topBar = {
            Box { }
            Column(
                modifier = Modifier
                    .statusBarsPadding()
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(vertical = 4.dp)
            ) {
                // Forwards the caller's location list, selection, refresh and expansion state
                // unchanged; this screen owns none of them.
                TopBarSelectRequireDate(
                    locations = locations,
                    selected = selectedLocation,
                    onSelected = onLocationSelected,
                    onAddClick = onAddClick,
                    isRefreshing = isRefreshing,
                    onRefresh = onRefresh,
                    onExpandedChange = onExpandedChange,
                    expanded = expanded
                )
                // Keyed on Unit, so it runs once when the top bar enters composition and not on
                // later recompositions. Both callbacks are empty; the result is only used through
                // viewModelConfiguration.configurations in the stock check below.
                LaunchedEffect(Unit) {
                    viewModelConfiguration.getConfigurations(
                        onSuccess = {},
                        onError = {}
                    )
                }
            }
        },
        content = { innerPadding ->
            MessageHost(
                state = messageState,
                modifier = Modifier.navigationBarsPadding()
            )
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            ) {
                // This pane and the cart pane below both take weight 1f, so they split the height
                // left over by the fields, switch and totals card equally.
                Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    LazyColumn {
                        // Each group adds one sticky header and one lazy item that holds the whole
                        // group. Products inside a group are therefore all composed together, not
                        // one by one.
                        groupedProducts.forEach { (groupName, productsInGroup) ->
                            stickyHeader {
                                GroupHeader(groupName = groupName)
                            }
                            item {
                                // With at most two items per row and weight(1f) on each box, the
                                // products form two equal columns. In a group with an odd count,
                                // the last product is alone in its row and its weight gives it the
                                // full width.
                                FlowRow(
                                    maxItemsInEachRow = 2,
                                    modifier = Modifier.padding(8.dp)
                                ) {
                                    productsInGroup.forEach { product ->
                                        Box(modifier = Modifier
                                            .padding(end = 8.dp, bottom = 8.dp)
                                            .weight(1f)) {
                                            // A product is added when any one of these holds: its
                                            // unit type is ZZ, configurations have not loaded
                                            // (null), sales_stock is off, or stock as a Double is
                                            // above zero. For example, a non-ZZ item with stock 0
                                            // and sales_stock true shows the stock error and is
                                            // not added.
                                            ProductItem(product = product, onClick = { food ->
                                                // ZZ items skip the stock check
                                                val isZZ = food.item.unit_type_id == "ZZ"
                                                val configuration = viewModelConfiguration.configurations.value
                                                if (isZZ || configuration == null || !configuration.sales_stock || food.stock.toDouble() > 0.0) {
                                                    // Adds through the cash view model rather than to
                                                    // orderProducts directly; the line appears below
                                                    // once the caller's list reflects it.
                                                    viewModelCash.addProduct(food)
                                                    showMessage(messageState, "\u2705 " + food.description + " agregado", MessageType.Success)
                                                } else {
                                                    // Shown in place of adding. The cart is left
                                                    // unchanged.
                                                    showMessage(messageState, "\u274c No disponible por falta de stock", MessageType.Error)
                                                }
                                            })
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                // The lower pane holds the cart header, the unsent lines and the sent group orders
                // in one scrolling list.
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth()
                ) {
                    Box {
                        SwipeRefresh(
                            state = rememberSwipeRefreshState(isRefreshing = false),
                            onRefresh = {},
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 8.dp)
                        ) {
                            LazyColumn(
                                modifier = Modifier
                                    .background(MaterialTheme.colorScheme.surface)
                                    .padding(top = 4.dp)
                            ) {
                                // Always the first row, whether or not the cart has any lines.
                                item {
                                    CartHeader(
                                        viewModelConfiguration = viewModelConfiguration,
                                        viewModelCash = viewModelCash,
                                        context = context,
                                        orderProducts = orderProducts,
                                        cart = cartActual.value
                                    )
                                }
                                // Items are keyed by position, and that same index is what
                                // LocalOrdenItem and the observation editor use to address the
                                // line in viewModelCash.
                                items(orderProducts.size) { index ->
                                    LocalOrdenItem(
                                        orden = orderProducts[index],
                                        index = index,
                                        viewModelCash = viewModelCash,
                                        messageState = messageState,
                                        onEditObservation = {
                                            observationsIndex.intValue = index
                                            showObservation.value = true
                                        },
                                        orderTPType = orderTPType
                                    )
                                }
                                // The next four blocks cover the empty cases. With no unsent lines
                                // but sent orders, it shows this note, then the sent header and
                                // the sent lines. With both present, a divider separates them.
                                // With neither, only the message at the end of the list appears.
                                if (orderProducts.isEmpty() && !groupOrders.isNullOrEmpty()) {
                                    item {
                                        Text(
                                            text = "Sin productos nuevos",
                                            style = MaterialTheme.typography.labelMedium,
                                            color = Color.Gray,
                                            modifier = Modifier.padding(8.dp)
                                        )
                                    }
                                }
                                if (orderProducts.isNotEmpty() && !groupOrders.isNullOrEmpty()) {
                                    item {
                                        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                                    }
                                }
                                if (!groupOrders.isNullOrEmpty()) {
                                    item {
                                        SentOrdersHeader(orders = groupOrders)
                                    }
                                }
                                // Flattens every group order into one lazy row per orden_item, in
                                // the order the orders and their items arrive.
                                groupOrders?.forEach { orden ->
                                    items(orden.orden_items.size) { itemIndex ->
                                        SentOrderItem(
                                            item = orden.orden_items[itemIndex],
                                            orderNumber = orderNumber,
                                            orderTime = orderTime,
                                            orderNumber2 = orderNumber2
                                        )
                                    }
                                }
                                if (orderProducts.isEmpty() && groupOrders.isNullOrEmpty()) {
                                    item {
                                        Text(
                                            text = "No hay productos en la orden",
                                            style = MaterialTheme.typography.labelLarge,
                                            color = Color.Gray,
                                            modifier = Modifier.padding(8.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Three fields of equal width for client name, table number and order number.
                Row(Modifier.fillMaxWidth()) {
                    OutlinedTextField(
                        value = orderName.value,
                        onValueChange = { orderName.value = it },
                        label = { Text(text = "Cliente") },
                        singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                    // Every character failing Char.isDigit is dropped, so typing or pasting "12a"
                    // stores "12".
                    OutlinedTextField(
                        value = orderNumber2.value,
                        onValueChange = { newValue ->
                            orderNumber2.value = newValue.filter { it.isDigit() }
                        },
                        label = { Text(text = "N°mesa") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = orderNumber.value,
                        onValueChange = { newValue ->
                            orderNumber.value = newValue.filter { it.isDigit() }
                        },
                        label = { Text(text = "N°orden") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Builds the label from the local flag: "Para Llevar: Sí" when it is on, "Para
                    // Llevar: No" when it is off.
                    val displayText = "Para Llevar: " + if (orderType.value) "Sí" else "No"
                    Text(text = displayText, style = MaterialTheme.typography.labelMedium)
                    // Sets the local flag, which is later sent with the order, and pushes the same
                    // value onto every cart line through updateAllParaLlevar.
                    Switch(
                        checked = orderType.value,
                        onCheckedChange = {
                            orderType.value = it
                            viewModelCash.updateAllParaLlevar(it)
                        },
                        modifier = Modifier.padding(4.dp)
                    )
                }

                // Unlike the other flags this one uses rememberSaveable, so an open date dialog
                // survives activity recreation.
                val showMessage = rememberSaveable { mutableStateOf(false) }

                if (showMessage.value) {
                    // Shows the cart's selectedDate text as-is, with no formatting.
                    AlertDialog(
                        onDismissRequest = { showMessage.value = false },
                        title = { Text(text = "Fecha de orden") },
                        text = { Text(text = cartActual.value.selectedDate) },
                        confirmButton = {
                            Button(onClick = { showMessage.value = false }) {
                                Text("Entendido")
                            }
                        }
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                // The whole totals card, including the send button, is shown only when the cart
                // total is not exactly 0.0.
                if (cartActual.value.total != 0.0) {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 6.dp)
                            .heightIn(min = 76.dp)
                            .shadow(
                                elevation = 8.dp,
                                spotColor = if (cartActual.value.items.isNotEmpty())
                                    MaterialTheme.colorScheme.primary else Color.Gray
                            ),
                        shape = RoundedCornerShape(4.dp)
                    ) {
                        Row(
                            modifier = Modifier
                                .padding(8.dp)
                                .fillMaxWidth()
                                .heightIn(min = 76.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // When there are no unsent lines, spacers take the place of the cart
                            // icon: one spacer if sent orders exist, two if there are none.
                            if (orderProducts.isEmpty()) {
                                Spacer(modifier = Modifier.width(4.dp))
                                if (groupOrders.isNullOrEmpty()) Spacer(modifier = Modifier.width(4.dp))
                            } else {
                                Column {
                                    FilledTonalIconButton(
                                        onClick = {},
                                        modifier = Modifier.padding(top = 4.dp),
                                        colors = IconButtonDefaults.filledTonalIconButtonColors(
                                            containerColor = Color.White,
                                            contentColor = MaterialTheme.colorScheme.primary
                                        ),
                                        shape = RoundedCornerShape(10.dp),
                                    ) {
                                        Icon(
                                            modifier = Modifier.size(34.dp),
                                            imageVector = Icons.Default.ShoppingCart,
                                            contentDescription = "ShoppingCart"
                                        )
                                    }
                                }
                                Spacer(modifier = Modifier.width(4.dp))
                            }

                            Spacer(modifier = Modifier.width(8.dp))

                            Row(
                                modifier = Modifier
                                    .padding(4.dp)
                                    .weight(1f)
                                    .heightIn(min = 48.dp),
                                horizontalArrangement = Arrangement.SpaceEvenly,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The total is the raw Double text, not run through
                                // formatCurrency, so a total of 1500.0 shows "Total: $ 1500.0".
                                if (cartActual.value.items.isNotEmpty()) {
                                    Text(
                                        textAlign = TextAlign.Center,
                                        text = "Total: $ ${cartActual.value.total}",

                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .wrapContentHeight(Alignment.CenterVertically),
                                        style = MaterialTheme.typography.titleLarge,
                                        fontWeight = FontWeight.Bold,
                                        maxLines = 1,

                                        color = MaterialTheme.colorScheme.primary,
                                    )
                                } else {
                                    Text(
                                        textAlign = TextAlign.Center,
                                        text = "No hay más ordenes sin ordenar",
                                        style = MaterialTheme.typography.labelLarge,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .wrapContentHeight(Alignment.CenterVertically),
                                        color = Color.Gray,
                                        maxLines = 1,
                                        overflow = TextOverflow.Clip
                                    )
                                }
                            }
                            // Collected from a shared service object, so every screen reading it
                            // sees the same connectivity value.
                            val isOnline by NetworkMonitorService.isOnline.collectAsState()
                            // A read-then-write of pendingCount. If it holds 3 when the send
                            // succeeds, it is set to 4.
                            val onOrderSent: () -> Unit = {
                                NetworkMonitorService.setPendingSyncCount(
                                    (NetworkMonitorService.pendingCount.value) + 1
                                )
                            }
                            // The button is enabled when there are unsent lines or the device is
                            // online. A click sends only if both the "token" entry in "app_prefs"
                            // and the saved host are present; otherwise nothing happens and no
                            // message is shown.
                            Button(
                                shape = RoundedCornerShape(4.dp),
                                onClick = {
                                    val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                                    val token = sharedPreferences.getString("token", null)
                                    val savedFqdn = getSavedFqdn(context)
                                    if (token != null && savedFqdn != null) {
                                        // Runs before every send, so the API service always uses
                                        // the host currently saved.
                                        viewModelCash.initializeApiService(savedFqdn)
                                        // Order and table numbers go through toIntOrNull, so an
                                        // empty field, or one too large for Int such as
                                        // "99999999999", is sent as null.
                                        viewModelCash.sendOrderCash(
                                            token,
                                            orderNumber.value.toIntOrNull(),
                                            orderNumber2.value.toIntOrNull(),
                                            orderName.value,
                                            orderType.value,
                                            {
                                                // Clears the local cart, raises the pending-sync
                                                // count, clears the group orders, reports success
                                                // and resets the sending state. Only the client
                                                // name, the take-away flag and reusing are reset
                                                // among the form fields.
                                                viewModelCash.clearAll()
                                                onOrderSent()
                                                viewModelOrdenT.clearOrdentT()
                                                showMessage(messageState, "Orden enviada correctamente", MessageType.Success)
                                                viewModelCash.resetSendingState()
                                                orderName.value = ""
                                                orderType.value = false
                                                reusing.value = false
                                            },
                                            { errorMessage ->
                                                Log.e("EnviarOrden", errorMessage)
                                                // The cart and all fields are kept, so pressing the
                                                // button again resends the same order after the
                                                // sending state is reset.
                                                showMessage(messageState, errorMessage, MessageType.Error)
                                                viewModelCash.resetSendingState()
                                            }
                                        )
                                    }
                                },
                                enabled = orderProducts.isNotEmpty() || isOnline,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = MaterialTheme.colorScheme.primary,
                                    contentColor = MaterialTheme.colorScheme.onPrimary,
                                    disabledContainerColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f),
                                    disabledContentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                                ),
                                modifier = Modifier.wrapContentWidth(Alignment.End),
                            ) {
                                // Button content: the label, a 4 dp gap, then an 18 dp send icon.
                                Text(text = "FINALIZAR",
                                    style = MaterialTheme.typography.labelLarge
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                                Icon(modifier = Modifier.size(18.dp),
                                    imageVector = Icons.AutoMirrored.Default.Send,
                                    contentDescription = "Send")
                            }
                        }
                    }
                }
            }
        })
}

// Extensión para formateo de precios
private fun Foods.getFormattedPrice(): String {
    // Keeps only prices whose date_from and date_to are both null or blank. A price with date_from
    // "" and date_to null passes; a price with any non-blank date is dropped.
    val currentPrices = this.prices?.filter {
        it.date_from?.isNotBlank() != true && it.date_to?.isNotBlank() != true
    }
    // Takes the first undated price. If there is none, or prices itself is null, it falls back to
    // this.price.
    val selectedPrice = currentPrices?.firstOrNull() ?: this.price

    // Neither an undated price nor a fallback price exists, so a prompt text is shown instead of
    // an amount.
    if (selectedPrice == null) {
        return "Consultar precio"
    }

    selectedPrice?.let {
        // The chosen price goes through formatCurrency, which treats it as hundredths of the
        // currency unit.
        val formatted = formatCurrency(it)
        return formatted
    }

    return "Consultar precio"
}

private fun formatCurrency(number: Long?): String {
    if (number == null) {
        return "null"
    }

    // A US-locale formatter with USD currency, so the output uses "$", commas for thousands and no
    // decimals.
    val formatter = NumberFormat.getCurrencyInstance(Locale.US)
    formatter.maximumFractionDigits = 0
    formatter.currency = Currency.getInstance("USD")
    formatter.maximumFractionDigits = 0
    // Inserts a separator every three digits, so 1234567 units print as "$1,234,567".
    formatter.groupingSize = 3

    // Divides by 100 before formatting. With no decimals allowed, the default half-even rounding
    // applies: 123456 becomes 1234.56 and prints as "$1,235", while 250 becomes 2.5 and prints as
    // "$2".
    val formatted = formatter.format(number.toDouble() / 100)

    // Turns any "US$" prefix in the output into a bare "$".
    return formatted.replace("US$", "$")
}

