/*
 * Draws the cash-register screen for an upright tablet. On the left, a product pane pages through
 * foods with search and category filters. On the right, an order pane lists the new local order
 * lines together with the lines already saved for the selected table. A tapped product passes a
 * stock check before it reaches CashViewModel.addProduct. The action buttons then pay, clear, send
 * or cancel, and a successful send or delete resets the view models along with the checkbox and
 * reference state held here. Overlays are driven by one integer, dialogStep, which item rows raise
 * after storing the selected index or item id, and every action reports through one MessageState
 * drawn by a snackbar on top of the whole layout.
 */
package com.talsadex.talsadex_food.ui.cash.cashes.teamSize

import androidx.compose.material.icons.filled.Payments
import android.content.Context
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeliveryDining
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.TableBar
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.models.api.Categories
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.LocalOrden
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.talsadex.talsadex_food.ui.cash.OrdenItemView
import com.talsadex.talsadex_food.ui.cash.SelectedProductItem
import com.talsadex.talsadex_food.ui.cash.teamSize.OrdenesSummary
import com.talsadex.talsadex_food.ui.cash.teamSize.TabletPortraitHeader
import com.talsadex.talsadex_food.ui.components.MessageState
import com.talsadex.talsadex_food.ui.components.cards.ProductListItem
import com.talsadex.talsadex_food.ui.components.empty.EmptyFilters
import com.talsadex.talsadex_food.ui.components.error.ErrorState
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.domain.TableInfo
import com.talsadex.talsadex_food.ui.components.ActionButton
import com.talsadex.talsadex_food.ui.components.MessageSnackbar
import com.talsadex.talsadex_food.ui.components.MessageType
import com.talsadex.talsadex_food.ui.components.MessagePosition
import com.talsadex.talsadex_food.ui.components.ObservationDialog
import com.talsadex.talsadex_food.ui.components.OrdenDelete
import com.talsadex.talsadex_food.ui.components.header.ProfileHeaderSesion
import com.talsadex.talsadex_food.ui.components.rememberMessageState
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.ObservationDeleteViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsFormViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsViewModel
import com.talsadex.talsadex_food.viewModel.OrdenTViewModel

/**
 * Holds the screen's own state in remember, so it survives recomposition but is lost when the
 * composable leaves the composition. Whether info is null decides the mode: with no table info,
 * tableId is null and the buttons switch to direct-sale mode. onOrderAction gets an integer code
 * and a fraction; this layout passes 1 when Pay is pressed with no local lines and 2 when Limpiar
 * is pressed with local lines, and it does nothing more in those cases.
 */
@Composable
fun TabletPortraitLayout(
    cajaViewModel: CashViewModel,
    navController: NavController,
    configurationViewModel: ConfigurationViewModel,
    foodsPagingData: LazyPagingItems<Foods>,
    onNavigateToAttentionArea: () -> Unit,
    onNavigateToRecord: () -> Unit,
    onNavigateHistory: () -> Unit,
    onNavigateDocument: () -> Unit,
    info: TableInfo?,
    onTableIdCleared: () -> Unit,
    list: List<OrdenT>? = null,
    ordenesTViewModel: OrdenTViewModel,
    searchText: String = "",
    onSearchTextChange: (String) -> Unit = {},
    categories: Categories? = null,
    onSelectedCategoryChange: (Categories?) -> Unit = {},
    onOrderAction: (Int, Float) -> Unit = { orderId, panelPercent -> }
) {
    val context = LocalContext.current
    // Only the "name" entry is read through this handle; the send and dialog paths reopen the same
    // "app_prefs" file to read "token".
    val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    // All three are null when info is null. tableNumber is shown only when it is non-empty, and a
    // stateId of "1" hides the Pay button.
    val tableId = info?.id
    val tableNumber = info?.number
    val stateId = info?.stateId
    // paraLlevar is pushed into every local line through updateAllParaLlevar and is sent as
    // isToCarry. variacion is only toggled and reset in this file. reference is the free text sent
    // as references; all three go back to their defaults after a successful send or delete.
    var paraLlevar by remember { mutableStateOf(false) }
    var variacion by remember { mutableStateOf(false) }
    var reference by remember { mutableStateOf("") }

    // observation is the starting text handed to ObservationDialog. selectedIndex is -1 while no
    // local line is picked, and the save callback checks that it is non-negative before indexing
    // the local list.
    var observation by remember { mutableStateOf("") }
    var selectedIndex by remember { mutableIntStateOf(-1) }
    // Rows and buttons set this to 1 or 2, and every close or finish path of both dialogs sets it
    // back to 0, so at most one overlay is shown at a time.
    var dialogStep by remember { mutableIntStateOf(0) }
    // selectedOrdenId and deleteMode work as a pair. With deleteMode "2", the delete dialog acts
    // on selectedOrdenId, which a saved item row sets. With "1", it acts on ordenTId instead. Both
    // are reset to null and "1" whenever the dialog closes or succeeds.
    var selectedOrdenId by remember { mutableStateOf<Int?>(null) }
    var deleteMode by remember { mutableStateOf("1") }

    // Reading through the delegate ties this layout to the view model's flag, so a change
    // recomposes the list header that receives it.
    val dividirOrdenes by cajaViewModel.dividirOrdenes
    // Only the first saved order's id is used, both as ordenId when sending and as the default
    // delete target; it is null when list is null or empty.
    val ordenTId = list?.firstOrNull()?.id
    // The configuration is read once per recomposition from .value. observer_item is null until a
    // configuration exists, and the observation dialog gets true only when it is exactly true.
    val configurations = configurationViewModel.configurations.value
    val observerItem = configurations?.observer_item
    // This is the same SnapshotStateList handed to tabletPortraitItem1, so adding or removing
    // lines recomposes the buttons and list sections that check its size.
    val localOrdenList = cajaViewModel.localOrden // Obtener la lista local de órdenes
    // The view model's running total of local lines; it is added below to the subtotal of the
    // saved table orders.
    val totalOrdenes = cajaViewModel.total
    // Estado para el sistema de mensajes centralizado
    val messageState = rememberMessageState()

    // Type defaults to Neutral; callers pass Info for confirmations and Error for failures.
    fun showMessage(message: String, type: MessageType = MessageType.Neutral) {
        messageState.showMessage(message, type)
    }

    // Keyed on list, so a new list instance rebuilds the derived value. Each item contributes
    // quantity times price, parsed from strings, and a string that does not parse counts as 0.0.
    // For example, quantity "2" at price "3.50" adds 7.0, while a price of "abc" adds 0.0. A null
    // list gives 0.0.
    val subtotal by remember(list) {
        derivedStateOf {
            list?.sumOf { orden ->
                orden.orden_items.sumOf {
                    (it.quantity.toDoubleOrNull() ?: 0.0) *
                            (it.price.toDoubleOrNull() ?: 0.0)
                } } ?: 0.0
        }
    }
    // For example, a local total of 10.0 plus a saved subtotal of 7.0 is shown as "S/ 17.00",
    // because the header formats to two decimals.
    val total = totalOrdenes + subtotal

    // Starts as false until the LiveData emits; in this file it only switches the Send button
    // label.
    val isSending by cajaViewModel.isSending().observeAsState(initial = false)
    // Falls back to "Usuario" when no name has been saved.
    val userName = sharedPreferences.getString("name", "Usuario")
    // A Box is used as the root so that the snackbar and both dialog overlays are drawn above the
    // whole column rather than inside it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9), shape = RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // The back action navigates to "loginScreen", so leaving this header returns to the
            // login flow rather than to the previous screen.
            ProfileHeaderSesion(
                title = "Caja",
                icon = Icons.Default.PointOfSale,
                subtitle = userName,
                onBack = {
                    navController.navigate("loginScreen") {
                        popUpTo(0) // limpia el historial
                    }
                })
            Column(modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .background(
                    Color(0xFFC4C3B9),
                    shape = RoundedCornerShape(12.dp)
                )) {

                // Contenido principal
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(2.dp, 8.dp)
                ) {
                    // The product pane takes weight 0.4 and the order pane 0.6 of the row width
                    // left over after the 16 dp spacer, which gives a 40/60 split.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Color.White,
                                shape = RoundedCornerShape(12.dp)
                            )
                            .weight(0.4f)
                            .padding(12.dp)
                    ) {


                        // Lista de productos
                        ProductListSection(
                            foodsPagingData = foodsPagingData,
                            searchText = searchText,
                            onSearchTextChange = onSearchTextChange,
                            categories = categories,
                            onSelectedCategoryChange = onSelectedCategoryChange,
                            cajaViewModel = cajaViewModel,
                            onProductClick = { producto ->
                                val isAdicion = producto.item.unit_type_id == "ZZ"
                                val configuration = configurationViewModel.configurations.value

                                if (isAdicion || configuration == null || !configuration.sales_stock || producto.stock.toDouble() > 0.0) {
                                    // A product is added when its unit_type_id is "ZZ", when no
                                    // configuration is loaded, when sales_stock is off, or when
                                    // stock is above zero. For example, with sales_stock on and
                                    // stock 0, a non-"ZZ" product falls through to the error
                                    // message.
                                    cajaViewModel.addProduct(producto)
                                    // A null description is shown as "Producto".
                                    showMessage("✅ ${producto.description ?: "Producto"} agregado", MessageType.Info)
                                } else {
                                    showMessage("❌ No disponible por falta de stock", MessageType.Error)
                                }
                            },
                            configurationViewModel = configurationViewModel,
                            modifier = Modifier
                                .fillMaxSize()
                                .weight(0.4f)
                        )
                    }

                    Spacer(modifier = Modifier.width(16.dp))


                    // Lista de pedidos
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                MaterialTheme.colorScheme.primary,
                                shape = RoundedCornerShape(12.dp)
                            )
                            .weight(0.6f) // Un poco más ancho
                            .padding(12.dp)
                    ) {


                        // Header de pedidos
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 2.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // isNullOrEmpty treats an empty table number the same as no table, so
                            // that case shows the "Venta Directa" title instead.
                            if (!tableNumber.isNullOrEmpty()) {
                                Column(horizontalAlignment = Alignment.Start) {
                                    Text(
                                        text = "Mesa $tableNumber",
                                        color = Color.White,
                                        style = MaterialTheme.typography.headlineSmall,
                                        fontWeight = FontWeight.Bold
                                    )
                                    Text(
                                        text = "Creando orden...",
                                        color = Color.White.copy(alpha = 0.8f),
                                        style = MaterialTheme.typography.bodyMedium,
                                        fontWeight = FontWeight.Medium
                                    )
                                }
                            } else {
                                Text(
                                    text = "Venta Directa",
                                    color = Color.White,
                                    style = MaterialTheme.typography.headlineSmall,
                                    fontWeight = FontWeight.Bold
                                )
                            }

                            // Total
                            Column(horizontalAlignment = Alignment.End) {
                                Text(
                                    text = "Total",
                                    color = Color.White.copy(alpha = 0.8f),
                                    style = MaterialTheme.typography.bodyMedium
                                )
                                // String.format follows the default locale, so the decimal
                                // separator may be a comma on some devices.
                                Text(
                                    text = "S/ ${"%.2f".format(total)}",
                                    color = Color.White,
                                    style = MaterialTheme.typography.headlineSmall,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }

                        // Botones de acción
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {

                            // The Pay button is hidden only when stateId equals "1"; in
                            // direct-sale mode stateId is null, so the button is shown. With no
                            // local lines, it hands action 1 to the caller instead of navigating
                            // to "payment".
                            if (stateId != "1") {
                                ActionButton(
                                    icon = Icons.Default.Payments,
                                    label = "Pagar",
                                    onClick = {
                                        if (localOrdenList.isEmpty()) {
                                            onOrderAction(1, 0.7f)
                                        } else {
                                            navController.navigate("payment")
                                        }
                                    }
                                )
                            }


                            // Limpiar appears only in direct-sale mode and ignores taps while the
                            // local list is empty; the clearing itself is left to the caller
                            // through action 2.
                            if (tableId == null) {
                                ActionButton(
                                    icon = Icons.Default.Delete,
                                    label = "Limpiar",
                                    onClick = {
                                        if (localOrdenList.isNotEmpty()) {
                                            onOrderAction(2, 0.7f)
                                        }
                                    }
                                )
                            }

                            val configuration =
                                configurationViewModel.configurations.value
                            // Delivery needs all three conditions: restaurant_delivery exactly
                            // true, at least one local line, and no table selected.
                            if (configuration?.restaurant_delivery == true && localOrdenList.isNotEmpty() && tableId == null) {
                                ActionButton(
                                    icon = Icons.Default.DeliveryDining,
                                    label = "Delivery",
                                    onClick = { })
                            }

                            // Botón Enviar (solo visible si hay mesa)
                            if (tableId != null && localOrdenList.isNotEmpty()) {
                                // The token and the saved host must both be present; if either is
                                // null, the tap does nothing and shows no message.
                                ActionButton(
                                    icon = Icons.Default.Send,
                                    label = if (isSending) "Enviando..." else "Enviar",
                                    onClick = {
                                        val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                                            .getString("token", null)
                                        val fqdn = getSavedFqdn(context)

                                        if (token != null && fqdn != null) {
                                            // The API service is initialised with the saved host
                                            // right before every send.
                                            cajaViewModel.initializeApiService(fqdn)
                                            // tableId is a String here; a non-numeric id becomes
                                            // null and is passed on as null.
                                            val tableIdInt = tableId.toIntOrNull()

                                            // ordenTId is null when the table has no saved order
                                            // yet. saleDirect is always false on this path,
                                            // because the button exists only in table mode.
                                            cajaViewModel.sendOrderCash(
                                                token = token,
                                                tableId = tableIdInt,
                                                ordenId = ordenTId,
                                                references = reference,
                                                isToCarry = paraLlevar,
                                                saleDirect = false
                                            ) { result ->
                                                if (result.success) {
                                                    // On success, the view model lines, the table
                                                    // selection, the saved orders and then the local
                                                    // reference and checkboxes are reset, so the next
                                                    // order starts empty. A failure leaves everything in
                                                    // place and shows the result's message, or a
                                                    // fallback text.
                                                    cajaViewModel.clearAll()
                                                    onTableIdCleared()
                                                    ordenesTViewModel.clearOrdentT()
                                                    reference = ""
                                                    paraLlevar = false
                                                    variacion = false
                                                } else {
                                                    showMessage(result.message ?: "No se pudo enviar la orden", MessageType.Error)
                                                }
                                            }
                                        }
                                    }
                                )
                            }

                            if (tableId != null) {
                                // Botón Cancelar (visible si hay orden de mesa)
                                if (list != null && list.isNotEmpty()) {
                                    // Cancelar shows only when the table has saved orders. It only
                                    // raises dialogStep 2, and the dialog then targets according
                                    // to the current deleteMode, which is "1" unless a row has
                                    // changed it.
                                    ActionButton(
                                        icon = Icons.Default.Cancel,
                                        label = "Cancelar",
                                        onClick = {
                                            dialogStep =
                                                2
                                        })
                                }

                                // Returns to direct-sale mode by clearing the table selection, the
                                // local lines and the saved orders. Unlike a successful send, it
                                // leaves the reference text and the checkboxes as they are.
                                ActionButton(
                                    icon = Icons.Default.Store,
                                    label = "Venta Directa",
                                    onClick = {
                                        onTableIdCleared()
                                        cajaViewModel.clearAll()
                                        ordenesTViewModel.clearOrdentT()
                                    },
                                    iconColor = Color.Yellow
                                )
                            }
                        }

                        // Checkboxes
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Ticking this box sets the flag on every existing local line at
                                // once; single rows can still be changed later through
                                // updateParaLlevar in tabletPortraitItem2.
                                Checkbox(
                                    checked = paraLlevar,
                                    onCheckedChange = {
                                        paraLlevar = it
                                        cajaViewModel.updateAllParaLlevar(it)
                                    },
                                    colors = CheckboxDefaults.colors(
                                        checkedColor = Color.White,
                                        uncheckedColor = Color.White.copy(alpha = 0.7f),
                                        checkmarkColor = MaterialTheme.colorScheme.primary
                                    )
                                )
                                Text("Para llevar", modifier = Modifier.padding(start = 4.dp), color = Color.White)
                            }

                            Spacer(modifier = Modifier.width(10.dp))

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // This box only changes local state; nothing in this file sends
                                // variacion.
                                Checkbox(
                                    checked = variacion,
                                    onCheckedChange = { variacion = it },
                                    colors = CheckboxDefaults.colors(
                                        checkedColor = Color.White,
                                        uncheckedColor = Color.White.copy(alpha = 0.7f),
                                        checkmarkColor = MaterialTheme.colorScheme.primary
                                    )
                                )
                                Text("Variación", modifier = Modifier.padding(start = 4.dp), color = Color.White)
                            }
                        }

                        Row(
                            modifier = Modifier
                                .padding(horizontal = 15.dp, vertical = 4.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "Referencia:",
                                modifier = Modifier.padding(end = 6.dp),
                                color = Color.White,
                                fontSize = 13.sp
                            )
                            // Each keystroke replaces reference, which is read when Send is
                            // pressed and cleared after a successful send or delete.
                            BasicTextField(
                                value = reference,
                                onValueChange = { reference = it },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(
                                        color = Color.White,
                                        shape = RoundedCornerShape(6.dp)
                                    )
                                    .padding(horizontal = 8.dp, vertical = 6.dp),
                                singleLine = true
                            )
                        }
                        Divider(
                            modifier = Modifier.padding(horizontal = 20.dp),
                            thickness = 1.dp, color = Color.White.copy(alpha = 0.3f)
                        )

                        // Lista de pedidos
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(vertical = 10.dp)
                                .background(color = Color.White, shape = RoundedCornerShape(5.dp)),
                        ) {
                            // The header row always comes first in the list, even when there are
                            // no lines.
                            item {
                                tabletPortraitItem1(configurationViewModel, cajaViewModel, context, localOrdenList, dividirOrdenes)
                            }

                            // The position in the list doubles as the view model index.
                            // updateProduct, removeProduct and updateParaLlevar rely on it, so the
                            // list order must match the view model's order.
                            items(localOrdenList.size) { index ->
                                tabletPortraitItem2(
                                    index,
                                    localOrdenList,
                                    cajaViewModel,
                                    messageState,
                                    { observation = it },
                                    { selectedIndex = it },
                                    { dialogStep = it }
                                )
                            }

                            // The four combinations of local and saved lines decide what appears
                            // below the local rows: saved lines only gives NoPendingOrdersMessage,
                            // both gives NewOrderHeader, and neither gives WaitingOrderMessage.
                            // Local lines alone add nothing extra.
                            if (localOrdenList.isEmpty() && !list.isNullOrEmpty()) {
                                item {
                                    NoPendingOrdersMessage()
                                }
                            }

                            if (localOrdenList.isNotEmpty() && !list.isNullOrEmpty()) {
                                item {
                                    NewOrderHeader()
                                }
                            }

                            // The saved orders' summary is placed after the local rows and is
                            // followed by every item of every saved order.
                            if (!list.isNullOrEmpty()) {
                                item {
                                    // Pedidos existentes de la mesa
                                    tabletPortraitItem3(list)
                                }
                            }

                            // Each saved order adds its own block of item rows. A row's delete tap
                            // stores the item id and the mode string the row supplies, then raises
                            // dialog 2.
                            list?.forEach { orden ->
                                items(orden.orden_items.size) { index ->

                                    tabletPortraitOrderItems(
                                        orden,
                                        index,
                                        { selectedOrdenId = it },
                                        { deleteMode = it },
                                        { dialogStep = it }
                                    )
                                }
                            }

                            if (localOrdenList.isEmpty() && list.isNullOrEmpty()) {
                                item {
                                    WaitingOrderMessage()
                                }
                            }
                        }
                    }
                }
            }
        }

        // The snackbar is anchored at top centre only when the message asks for the Top position;
        // any other position, or no message, anchors it bottom start.
        MessageSnackbar(
            message = messageState.currentMessage,
            onDismiss = { messageState.clearMessage() },
            modifier = Modifier
                .align(
                    if (messageState.currentMessage?.position == MessagePosition.Top)
                        Alignment.TopCenter
                    else Alignment.BottomStart
                )
                .padding(16.dp)
        )

        // Diálogo de observaciones del producto seleccionado
        if (dialogStep == 1) {
            context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", "")
            getSavedFqdn(context)
            // A 70% black scrim covers the whole layout behind the observation dialog.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.7f)),
                contentAlignment = Alignment.Center
            ) {
                // The dialog receives the line's current observation, its product id through
                // getOrNull, and an empty string for a missing token or host. An index of -1
                // therefore gives a null product id instead of throwing. Dismissing it, or saving
                // it, returns dialogStep to 0.
                ObservationDialog(
                    observation,
                    { dialogStep = 0 },
                    { newObservation ->
                        if (selectedIndex >= 0) {
                            // copy keeps quantity and product unchanged and replaces only the
                            // observation before the line is written back at the same index.
                            val orden = localOrdenList[selectedIndex].copy(observation = newObservation)
                            cajaViewModel.updateProduct(selectedIndex, orden)
                        }
                        dialogStep = 0
                    },
                    viewModel<ObservationsViewModel>(),
                    viewModel<ObservationsFormViewModel>(),
                    viewModel<ObservationDeleteViewModel>(),
                    context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", "") ?: "",
                    getSavedFqdn(context) ?: "",
                    localOrdenList.getOrNull(selectedIndex)?.product?.id,
                    observerItem == true,
                    Modifier.fillMaxWidth(0.5f)
                )
            }
        }

        // Diálogo de eliminación de orden o pedido
        if (dialogStep == 2) {
            context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", null)
            getSavedFqdn(context)
            // The target is selectedOrdenId in mode "2" and the first saved order's id otherwise.
            // The first lambda only resets the dialog state; the second runs after a successful
            // delete.
            OrdenDelete(
                {
                    dialogStep = 0
                    selectedOrdenId = null
                    deleteMode = "1"
                },
                {
                    onTableIdCleared()
                    cajaViewModel.clearAll()
                    ordenesTViewModel.clearOrdentT()
                    // The message is chosen from deleteMode before it is reset to "1" below.
                    // Moving the reset above this line would always report an order deletion.
                    val message = if (deleteMode == "1") "Orden eliminada con éxito" else "Pedido eliminado con éxito"
                    showMessage(message, MessageType.Info)
                    reference = ""
                    paraLlevar = false
                    variacion = false
                    selectedOrdenId = null
                    deleteMode = "1"
                },
                context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", "") ?: "",
                getSavedFqdn(context) ?: "",
                if (deleteMode == "2") selectedOrdenId else ordenTId,
                deleteMode,
                Modifier
                    .fillMaxWidth(0.6f)
                    .height(650.dp)
            )
        }
    }
}


/**
 * Lays out the product pane: a title, a search field that reports every edit to
 * onSearchTextChange, and the paged list. Clearing filters resets both the search text and the
 * category, and a retry refreshes the paging data.
 */
@Composable
fun ProductListSection(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    categories: Categories?,
    onSelectedCategoryChange: (Categories?) -> Unit,
    cajaViewModel: CashViewModel,
    onProductClick: (Foods) -> Unit,
    configurationViewModel: ConfigurationViewModel,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White, shape = RoundedCornerShape(12.dp))
            .padding(horizontal = 8.dp, vertical = 12.dp)
    ) {

        Text(
            text = "Productos",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )

        // The trailing clear button appears only while there is text, and pressing it sends an
        // empty string through the same callback as typing does.
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            modifier = Modifier
                .fillMaxWidth(),

            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.Black,
                unfocusedTextColor = Color.Black,
                cursorColor = MaterialTheme.colorScheme.primary,
                focusedBorderColor = MaterialTheme.colorScheme.primary,
                unfocusedBorderColor = Color.Gray
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            label = {
                SearchLabel()
            },
            leadingIcon = {
                SearchLeadingIcon()
            },
            trailingIcon = {
                if (searchText.isNotEmpty()) {
                    IconButton(onClick = { onSearchTextChange("") }) {
                        ClearSearchIcon()
                    }
                }
            }
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Productos o estados
        ProductListWithStates(
            foodsPagingData = foodsPagingData,
            searchText = searchText,
            categories = categories,
            onProductClick = onProductClick,
            onClearFilters = {
                onSearchTextChange("")
                onSelectedCategoryChange(null)
            },
            onRetry = {
                foodsPagingData.refresh()
            }, configurationViewModel = configurationViewModel
        )

    }
}

/**
 * Puts the loaded products first, then appends state rows based on the paging load states. More
 * than one state row can show at once, for example an error row together with a loading-more row.
 */
@Composable
fun ProductListWithStates(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    categories: Categories?,
    onProductClick: (Foods) -> Unit,
    onClearFilters: () -> Unit,
    onRetry: () -> Unit,
    configurationViewModel: ConfigurationViewModel,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 0.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Lista de productos
        items(foodsPagingData.itemCount) { index ->
            productListItem(foodsPagingData, index, onProductClick)
        }

        // Estados de carga en una lista
        val isLoading = foodsPagingData.loadState.refresh is LoadState.Loading
        // append tracks loading of the next page, while refresh tracks the first load or a reload.
        val isLoadingMore = foodsPagingData.loadState.append is LoadState.Loading
        // A failure of either the first load or a later page shows the retry row.
        val isError = foodsPagingData.loadState.refresh is LoadState.Error || foodsPagingData.loadState.append is LoadState.Error
        // Empty is reported only after refresh has finished without error. A list with zero items
        // that is still loading, or whose refresh failed, is not treated as empty.
        val isEmpty = foodsPagingData.itemCount == 0 &&
                foodsPagingData.loadState.refresh is LoadState.NotLoading

        if (isLoading) {
            item {
                ProductsLoadingItem()
            }
        }

        if (isError) {
            item {
                productListError(
                    onRetry = onRetry
                )
            }
        }

        // When the list is empty, exactly one of these two rows appears. For example, search
        // "pizza" with no category gives the filtered message, while an empty search with no
        // category gives NoProductsMessage.
        if (isEmpty && (searchText.isNotEmpty() || categories != null)) {
            item {
                productListEmptyFiltered(
                    searchText = searchText,
                    selectedCategory = categories,
                    onClearFilters = onClearFilters
                )
            }
        }

        if (isEmpty && searchText.isEmpty() && categories == null) {
            item {
                NoProductsMessage()
            }
        }

        if (isLoadingMore) {
            item {
                LoadingMoreItem()
            }
        }
    }
}

/**
 * An extension of LazyItemScope so that fillParentMaxHeight can size it to half of the list's
 * visible height.
 */
@Composable
private fun LazyItemScope.NoPendingOrdersMessage() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillParentMaxHeight(0.5f)
            .padding(16.dp, 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Filled.ShoppingCart,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = Color.Gray
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text("No hay órdenes pendientes", color = Color.Gray)
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            "Selecciona productos para comenzar",
            color = Color.LightGray,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Shown between the local rows and the saved orders' summary, and only when both are present.
 */
@Composable
private fun NewOrderHeader() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        Text(
            "Nueva orden:",
            color = MaterialTheme.colorScheme.tertiary,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Shown only when there are no local lines and no saved orders; like NoPendingOrdersMessage, it
 * takes half of the list's visible height.
 */
@Composable
private fun LazyItemScope.WaitingOrderMessage() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillParentMaxHeight(0.5f)
            .padding(16.dp, 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Filled.TableBar,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = Color.Gray
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text("Esperando pedido", color = Color.Gray)
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            "Selecciona productos para crear una orden",
            color = Color.LightGray,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun SearchLabel() {
    Text("Buscar productos...")
}

@Composable
private fun SearchLeadingIcon() {
    Icon(Icons.Filled.Search, contentDescription = null)
}

@Composable
private fun ClearSearchIcon() {
    Icon(Icons.Filled.Clear, contentDescription = "Limpiar búsqueda")
}

@Composable
private fun ProductsLoadingItem() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    )
}

/**
 * Shown only when the list is empty with no search text and no category selected.
 */
@Composable
private fun NoProductsMessage() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Filled.Inventory2,
            contentDescription = "No hay productos",
            modifier = Modifier.size(64.dp),
            tint = Color.DarkGray
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text("No hay productos disponibles", color = Color.DarkGray)
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            "Verifica tu conexión o intenta más tarde",
            color = Color.DarkGray,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun LoadingMoreItem() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    )
}

// Rows of the order list and the product list, drawn with the cash parts of ui.cash.teamSize.
@Composable
private fun tabletPortraitItem1(configurationViewModel: ConfigurationViewModel, cajaViewModel: CashViewModel, context: Context, localOrden: SnapshotStateList<LocalOrden>, dividirOrdenes: Boolean) {
    // A TabletPortraitHeader is built on every recomposition of this item, and its Content is
    // drawn at once. rememberUpdatedState passes dividirOrdenes as a State that always holds the
    // latest value.
    TabletPortraitHeader(configurationViewModel, cajaViewModel, context, localOrden, rememberUpdatedState(dividirOrdenes)).Content()
}

/**
 * The callbacks capture the line value from this composition and build updates by copying it. A
 * quantity of 0 or less removes the line; for example, going from 1 to 0 calls
 * removeProduct(index). The observation tap stores the text and the index before raising step 1,
 * so the dialog opens with that line's data.
 */
@Composable
private fun tabletPortraitItem2(index: Int, localOrden: List<LocalOrden>, cajaViewModel: CashViewModel, messageState: MessageState, onObservation: (String) -> Unit, onIndex: (Int) -> Unit, onDialogStep: (Int) -> Unit) {
    val orden = localOrden[index]
    SelectedProductItem(
        producto = orden,
        onQuantityChange = { qty -> if (qty > 0) cajaViewModel.updateProduct(index, orden.copy(quantity = qty)) else cajaViewModel.removeProduct(index) },
        onPriceChange = { newPrice -> cajaViewModel.updateProduct(index, orden.copy(product = orden.product.copy(price = newPrice))) },
        onParaLlevarChange = { checked ->
            cajaViewModel.updateParaLlevar(index, checked)
            messageState.showMessage(if (checked) "${orden.product.description} para llevar" else "${orden.product.description} para consumo en local", MessageType.Info)
        },
        onObservationClick = { onObservation(orden.observation ?: ""); onIndex(index); onDialogStep(1) },
        cajaViewModel = cajaViewModel
    )
}

/**
 * Draws the summary of the table's saved orders above their item rows.
 */
@Composable
private fun tabletPortraitItem3(list: List<OrdenT>) = OrdenesSummary(list)

/**
 * OrdenItemView reports an item id and a mode string. These are stored in that order, then dialog
 * 2 is raised, so the delete dialog reads the new target.
 */
@Composable
private fun tabletPortraitOrderItems(orden: OrdenT, index: Int, onOrdenId: (Int?) -> Unit, onDeleteMode: (String) -> Unit, onDialogStep: (Int) -> Unit) {
    OrdenItemView(orden.orden_items[index]) { itemId, dato -> onOrdenId(itemId); onDeleteMode(dato); onDialogStep(2) }
}

/**
 * Indexing LazyPagingItems with get returns null for a placeholder, and in that case nothing is
 * drawn for the row.
 */
@Composable
private fun productListItem(foodsPagingData: LazyPagingItems<Foods>, index: Int, onProductClick: (Foods) -> Unit) {
    foodsPagingData[index]?.let { ProductListItem(it, onClick = onProductClick) }
}

/**
 * ErrorState receives only the retry callback, which refreshes the paging data.
 */
@Composable
private fun productListError(onRetry: () -> Unit) = ErrorState(onRetry)

/**
 * Any non-empty search text is shown; the category name is used only when the search is empty. For
 * example, search "" with category Bebidas shows its name, while search "tea" with that same
 * category shows "tea".
 */
@Composable
private fun productListEmptyFiltered(searchText: String, selectedCategory: Categories?, onClearFilters: () -> Unit) =
    EmptyFilters(if (searchText.isEmpty() && selectedCategory != null) selectedCategory.name else searchText, onClearFilters)
