/*
 * Builds the cash-register screen for tablets in portrait, with a paged product list on the left
 * and the order being built on the right. A tapped product goes through a stock check and then
 * into CashViewModel.addProduct. The right pane shows the cart total plus the total of orders
 * already sent, and action buttons that appear or hide based on tableId, orderType and
 * configuration flags. Below them a LazyColumn lists the new items and then the sent orders.
 * Sending, deleting and switching to direct sale all clear the view model, the table id and the
 * sent orders together. The observation and delete dialogs are overlays driven by remembered state
 * holders that are also handed to the item rows.
 */
package com.talsadex.talsadex_food.ui.cash.teamSize

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeliveryDining
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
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
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.ui.components.toggleButton.CategoryToggleRow
import androidx.compose.runtime.livedata.observeAsState
import com.talsadex.talsadex_food.ui.components.ActionButton
import com.talsadex.talsadex_food.ui.components.MessagePosition
import com.talsadex.talsadex_food.ui.components.MessageSnackbar
import com.talsadex.talsadex_food.ui.components.MessageState
import com.talsadex.talsadex_food.ui.components.MessageType
import com.talsadex.talsadex_food.ui.components.ObservationDialog
import com.talsadex.talsadex_food.ui.components.OrdenDelete
import com.talsadex.talsadex_food.ui.components.ProfileHeader
import com.talsadex.talsadex_food.ui.components.rememberMessageState
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.CategoryViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.ObservationDeleteViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsFormViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsViewModel
import com.talsadex.talsadex_food.viewModel.OrdenTViewModel
import kotlinx.coroutines.delay

/**
 * Keeps only screen-local form state (the two checkboxes and the reference text) and reads
 * everything else from the view models and parameters on each recomposition. Actions report back
 * through the callbacks: dialog flags go to the caller, navigation goes through navController, and
 * table mode ends through onTableIdCleared. Leaving table mode is done by calling
 * onTableIdCleared, cajaViewModel.clearAll and ordenesTViewModel.clearOrdentT together, so the
 * cart, the table and the sent orders never disagree on screen.
 */
@SuppressLint("DefaultLocale")
@Composable
fun TabletPortraitLayout(
    cajaViewModel: CashViewModel,
    navController: NavController,
    onShowEmptyListDialogChange: (Boolean) -> Unit,
    onShowClearConfirmationDialogChange: (Boolean) -> Unit,
    configurationViewModel: ConfigurationViewModel,
    foodsPagingData: LazyPagingItems<Foods>,
    onNavigateToAttentionArea: () -> Unit,
    onNavigateToRecord: () -> Unit,
    categoryViewModel: CategoryViewModel,
    tableId: String?,
    tableName: String?,
    orderType: String?,
    onTableIdCleared: () -> Unit,
    ordenesT: List<OrdenT>? = null,
    ordenesTViewModel: OrdenTViewModel,
    searchText: String = "",
    onSearchTextChange: (String) -> Unit = {},
    category: Category? = null,
    onSelectedCategoryChange: (Category?) -> Unit = {}
){
    // Estados para las vistas
    var paraLlevar by remember { mutableStateOf(false) }
    // Shown only by its checkbox. sendOrderCash below receives referencia and paraLlevar but not
    // this flag, and it is reset to false after a successful send or a deletion.
    var variacion by remember { mutableStateOf(false) }
    // Text from the Referencia field. It is passed as references when the order is sent and is
    // cleared after a successful send or a deletion, but not by the Venta Directa button.
    var referencia by remember { mutableStateOf("") }
    // One message holder is shared by every toast-like message on this screen. The effect below
    // clears each message after its duration, and the snackbar at the bottom of the Box renders
    // it.
    val messageState = rememberMessageState()

    // Cálculo del total de los items de las órdenes existentes
    val itemsTotal = remember(ordenesT) {
        // Adds quantity × price over every item of every sent order. Both fields are strings, and
        // a value that does not parse counts as 0.0, so quantity "2" and price "abc" add nothing.
        // A null list gives 0.0. Because remember is keyed on ordenesT, a new list reference
        // rebuilds the derived state.
        derivedStateOf {
            ordenesT?.sumOf { orden ->
                orden.orden_items.sumOf { item ->
                    (item.quantity.toDoubleOrNull() ?: 0.0) * (item.price.toDoubleOrNull() ?: 0.0)
                }
            } ?: 0.0
        }
    }

    // Estados para controlar la modal de observaciones
    var showObservationDialog = remember { mutableStateOf(false) }
    // These holders are passed to the item rows as State objects, not as plain values, so the rows
    // can write them. The dialog at the end of the Box reads observation as its starting text.
    var observation = remember { mutableStateOf("") }
    // -1 means no cart row is selected. In that case the dialog finds no product id, and onSave
    // skips the update.
    var selectedIndex = remember { mutableIntStateOf(-1) }

    // Estado para el diálogo de eliminación
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Used only when deleteType is "2". For type "1" the delete dialog targets ordenId instead.
    // Both holders return to null and "1" when the dialog is dismissed or a deletion succeeds, and
    // they are passed to TabletPortraitOrdenItemContent so sent-item rows can set them.
    val deletedOrdenId = remember { mutableStateOf<Int?>(null) }
    val deleteType = remember { mutableStateOf("1") } // "1" para orden, "2" para pedido

    // Obtener el contexto para acceder a SharedPreferences
    val context = LocalContext.current
    val dividirOrdenes by cajaViewModel.dividirOrdenes

    // Id of the first sent order only, or null when the table has none. The Enviar action and an
    // order-level ("1") deletion both use it.
    val ordenId = ordenesT?.firstOrNull()?.id

    // Configuraciones
    val observerItem = configurationViewModel.configurations.value?.observer_item

    // Obtenemos los ítems de la orden local
    val localOrden = cajaViewModel.localOrden

    // The cart total comes from the view model, while itemsTotal above covers only the orders
    // already sent.
    val total = cajaViewModel.total

    // Observed LiveData that starts as false. It only switches the Enviar label between "Enviar"
    // and "Enviando...".
    val isSendingOrder by cajaViewModel.isSending().observeAsState(false)

    // The header shows both totals combined. For example, a cart of 25.5 plus sent orders of 40.0
    // gives 65.5, which the header formats as "S/ 65.50".
    val sumTotal = total + itemsTotal.value

    // Runs once when the layout enters composition. It clears any sending flag left from an
    // earlier send, so the button does not start on "Enviando...".
    LaunchedEffect(Unit) {
        cajaViewModel.resetSendingState()
    }

    // Control del mensaje
    LaunchedEffect(messageState.currentMessage) {
        // The effect restarts whenever currentMessage changes. A newer message cancels the pending
        // delay, so each message is cleared only after its own full duration.
        messageState.currentMessage?.let { message ->
            delay(message.duration)
            messageState.clearMessage()
        }
    }

    // The root Box lets the snackbar and both dialogs be drawn on top of the whole column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9), shape = RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.TopStart,
    ){
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {
            ProfileHeader(
                title = "Caja",
                icon = Icons.Default.PointOfSale,
                navController = navController
            ) {}
            // Index 3 opens the attention area and index 4 opens the record screen. Any other
            // index does nothing in this callback.
            CategoryToggleRow(
                navController = navController,
                configurationViewModel = configurationViewModel,
                cashViewModel = cajaViewModel,
                onItemClick = { if (it == 3) onNavigateToAttentionArea() else if (it == 4) onNavigateToRecord() }
            )
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .background(Color(0xFFC4C3B9), shape = RoundedCornerShape(12.dp))

            ) {
                // weight(1f) makes this row take all height left under the headers. Inside it, the
                // product pane (0.4) and the order pane (0.6) split the width 40/60.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 2.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ){
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White, shape = RoundedCornerShape(12.dp))
                            .weight(0.4f)
                            .padding(12.dp)
                    ) {
                        // Items whose unit_type_id is "ZZ" skip the stock check, and so does every
                        // item when the sales_stock setting is not true. Otherwise stock must be
                        // above zero: stock 0 shows the error message, while stock 0.5 adds the
                        // product.
                        ProductListSection(
                            foodsPagingData = foodsPagingData,
                            searchText = searchText,
                            onSearchTextChange = onSearchTextChange,
                            category = category,
                            onSelectedCategoryChange = onSelectedCategoryChange,
                            cajaViewModel = cajaViewModel,
                            onProductClick = { food ->
                                val isNaturalService = food.item.unit_type_id == "ZZ"
                                val shouldCheckStock = !isNaturalService &&
                                        (configurationViewModel.configurations.value?.sales_stock == true)

                                if (!shouldCheckStock || food.stock.toDouble() > 0.0) {
                                    // A null description falls back to "Producto" in the message
                                    // text.
                                    cajaViewModel.addProduct(food)
                                    showMessage(messageState, "✅ ${food.description ?: "Producto"} agregado", MessageType.Info)
                                } else {
                                    // The product is not added, and the cart and totals stay as
                                    // they were.
                                    showMessage(messageState, "❌ No disponible por falta de stock", MessageType.Error)
                                }
                            },
                            configurationViewModel = configurationViewModel,
                            modifier = Modifier
                                .fillMaxSize()
                                .weight(.4f)
                        )
                    }
                    Spacer(modifier = Modifier.width(16.dp))
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0xFF003366), shape = RoundedCornerShape(12.dp))
                            .weight(0.6f)
                            .padding(12.dp)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 2.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A non-empty tableName means table mode. A null or empty name shows
                            // the direct-sale title.
                            if (!tableName.isNullOrEmpty()) {
                                Column {
                                    Text(
                                        text = "Mesa $tableName",
                                        color = Color.White,
                                        style = MaterialTheme.typography.headlineSmall,
                                        fontWeight = FontWeight.Bold
                                    )
                                    Text(
                                        text = "Creando orden...",
                                        color = Color.White.copy(alpha = 0.8f), // Letras transparentes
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
                            Column(
                                horizontalAlignment = Alignment.End
                            ) {
                                Text(
                                    text = "Total",
                                    color = Color.White.copy(alpha = 0.8f),
                                    style = MaterialTheme.typography.bodyMedium
                                )
                                // Two decimals under the default locale, which the DefaultLocale
                                // suppression on this function refers to, so 12.5 shows as "S/
                                // 12.50".
                                Text(
                                    text = "S/ ${String.format("%.2f", sumTotal)}",
                                    color = Color.White,
                                    style = MaterialTheme.typography.headlineSmall,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Botón Pagar solo visible si orderType NO es "1"
                            if (orderType != "1") {
                                // Only the new cart is checked, so a table whose items were all
                                // sent earlier still opens the empty-list dialog instead of the
                                // payment screen.
                                ActionButton(
                                    icon = ImageVector.vectorResource(R.drawable.bill_money),
                                    label = "Pagar",
                                    onClick = {
                                        if (localOrden.isEmpty()) onShowEmptyListDialogChange(true)
                                        else navController.navigate("payment")
                                    }
                                )
                            }
                            // Offered only in direct sale. The button only asks the caller to show
                            // a confirmation and does nothing when the cart is empty.
                            if (tableId == null) {
                                ActionButton(
                                    Icons.Default.Delete, "Limpiar", {
                                        if (localOrden.isNotEmpty()) onShowClearConfirmationDialogChange(
                                            true
                                        )
                                    })
                            }
                            val isDelivery = configurationViewModel.configurations.value?.restaurant_delivery
                            if (isDelivery == true && localOrden.isNotEmpty() && tableId == null) {
                                ActionButton(
                                    icon = Icons.Default.DeliveryDining,
                                    label = "Delivery",
                                    onClick = {
                                        // No hace nada por ahora
                                    }
                                )
                            }
                            // Needs both a table and at least one new item. The label follows
                            // isSendingOrder while the request runs.
                            if (tableId != null && localOrden.isNotEmpty()) {
                                ActionButton(Icons.Default.Send,
                                    label = if (isSendingOrder) "Enviando..." else "Enviar",
                                    onClick = {
                                        val sharedPref =
                                            context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                                        val token = sharedPref.getString("token", null)
                                        val fqdn = getSavedFqdn(context)
                                        // Inicializar el servicio API con el FQDN guardado
                                        if (fqdn != null && token != null) {
                                            // Called on every click before sendOrderCash, using
                                            // the fqdn just read. When the token or fqdn is
                                            // missing, the whole click does nothing.
                                            cajaViewModel.initializeApiService(fqdn)
                                            // A table id of "12" becomes 12, while a value such as
                                            // "A1" becomes null and is sent as null.
                                            val tableIdInt = tableId.toIntOrNull()
                                            // ordenId is the first sent order's id, or null when
                                            // the table has none. The callback receives a result
                                            // whose success flag selects one of the two branches
                                            // below.
                                            cajaViewModel.sendOrderCash(
                                                token = token,
                                                tableId = tableIdInt,
                                                ordenId = ordenId,
                                                references = referencia,
                                                isToCarry = paraLlevar,
                                                saleDirect = false
                                            ) { result ->
                                                if (result.success) {
                                                    // On success the cart, the table id and the sent
                                                    // orders are all cleared, so the screen falls back
                                                    // to direct sale. After that the form fields are
                                                    // reset.
                                                    cajaViewModel.clearAll()
                                                    onTableIdCleared()
                                                    ordenesTViewModel.clearOrdentT()
                                                    showMessage(messageState, "Orden enviada correctamente", MessageType.Success)
                                                    cajaViewModel.resetSendingState()
                                                    referencia = ""
                                                    paraLlevar = false
                                                    variacion = false
                                                } else {
                                                    // On failure the cart and form stay as they are, so
                                                    // the user can send again. A null result message is
                                                    // logged as an empty string.
                                                    Log.e("EnviarOrden", result.message ?: "")
                                                    showMessage(messageState, "❌ No se pudo enviar la orden", MessageType.Error)
                                                    cajaViewModel.resetSendingState()
                                                }
                                            }
                                        }
                                    }
                                )
                            }
                            // This only raises the dialog flag. deleteType is left as it is, which
                            // is "1" after every reset, so the dialog targets ordenId unless a
                            // sent-item row has changed it.
                            if (!ordenesT.isNullOrEmpty() && tableId != null) {
                                ActionButton(
                                    Icons.Default.Cancel,
                                    "Cancelar",
                                    onClick = {
                                        showDeleteDialog.value = true
                                    }
                                )
                            }
                            // Leaves table mode with the same three clears used after a successful
                            // send. The reference text and the checkboxes keep their values.
                            if (tableId != null) {
                                ActionButton(
                                    Icons.Default.Store,
                                    "Venta Directa",
                                    onClick = {
                                        onTableIdCleared()
                                        cajaViewModel.clearAll()
                                        ordenesTViewModel.clearOrdentT()
                                    },
                                    iconColor = Color.Yellow
                                )
                            }
                        }

                        // Después de los Row de botones de acción
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                                // A change is stored locally for the next send as isToCarry and is
                                // also pushed to every cart item through updateAllParaLlevar.
                                Checkbox(
                                    checked = paraLlevar,
                                    onCheckedChange = { checked ->
                                        paraLlevar = checked
                                        cajaViewModel.updateAllParaLlevar(checked)
                                    },
                                    colors = CheckboxDefaults.colors(
                                        checkedColor = Color.White, // Cuadro cuando está marcado
                                        uncheckedColor = Color.White.copy(alpha = 0.7f), // Borde del cuadro
                                        checkmarkColor = Color(0xFF003366) // Color del check
                                    )
                                )
                                Text(
                                    text = "Para llevar",
                                    color = Color.White,
                                    modifier = Modifier.padding(start = 4.dp)
                                )
                            }
                            Spacer(modifier = Modifier.width(10.dp))
                            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(
                                    checked = variacion,
                                    onCheckedChange = { variacion = it },
                                    colors = CheckboxDefaults.colors(
                                        checkedColor = Color.White,
                                        uncheckedColor = Color.White.copy(alpha = 0.7f),
                                        checkmarkColor = Color(0xFF003366)
                                    )
                                )
                                Text(
                                    text = "Variación",
                                    color = Color.White,
                                    modifier = Modifier.padding(start = 4.dp)
                                )
                            }
                        }
                        Row(
                            modifier = Modifier
                                .padding(horizontal = 15.dp, vertical = 4.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "Referencia:",
                                color = Color.White,
                                fontSize = 13.sp,
                                modifier = Modifier.padding(end = 6.dp) )
                            // Has no label of its own; the Referencia text beside it serves as
                            // one. Every keystroke updates referencia, which is read when the
                            // order is sent.
                            BasicTextField(
                                value = referencia,
                                onValueChange = { referencia = it },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color.White, RoundedCornerShape(6.dp))
                                    .padding(horizontal = 8.dp, vertical = 6.dp),
                                singleLine = true,
                            )
                        }
                        // Linea divisoria blanca de 1dp de espesor
                        Divider(
                            modifier = Modifier
                                .padding(start = 20.dp, end = 20.dp),
                            thickness = 1.dp,
                            color = Color.White.copy(alpha = 0.3f) // Ajusta la opacidad para suavidad
                        )
                        // Rows appear in this order: header, new cart items, then either the
                        // placeholder or the divider, then the summary and sent items, and finally
                        // the empty-order message.
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(vertical = 10.dp)
                                .background(Color.White, RoundedCornerShape(5.dp))
                        ){
                            item {
                                TabletPortraitHeader(
                                    configurationViewModel = configurationViewModel,
                                    cajaViewModel = cajaViewModel,
                                    context = context,
                                    localOrden = localOrden,
                                    dividirOrdenes = cajaViewModel.dividirOrdenes
                                ).Content()
                            }
                            // One row for each cart index. Each row receives the observation
                            // holders so it can drive the dialog overlay.
                            items(localOrden.size) { index ->
                                TabletPortraitOrderItems(
                                    localOrden,
                                    cajaViewModel,
                                    messageState,
                                    observation,
                                    selectedIndex,
                                    showObservationDialog).Content(index)
                            }
                            // Sin productos nuevos pero con órdenes existentes
                            if (localOrden.isEmpty() && !ordenesT.isNullOrEmpty()) {
                                // Shown when the cart is empty but sent orders exist, so the sent
                                // items still appear below it.
                                item {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(100.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            text = "🛒 Aún no has agregado ningun producto",
                                            color = Color.Gray,
                                            fontSize = 12.sp,
                                            textAlign = TextAlign.Center
                                        )
                                    }
                                }
                            }
                            // Separador entre los productos nuevos y las órdenes existentes
                            if (localOrden.isNotEmpty() && !ordenesT.isNullOrEmpty()) {
                                // Shown only when both new items and sent orders are on screen, to
                                // keep the two groups apart.
                                item {
                                    Divider(
                                        modifier = Modifier.padding(vertical = 8.dp),
                                        color = Color.LightGray
                                    )
                                }
                            }
                            // The same condition as !ordenesT.isNullOrEmpty() above, written out
                            // so that ordenesT is smart-cast to non-null for the call.
                            if(ordenesT != null && ordenesT.isNotEmpty()){
                                item {
                                    OrdenesSummary(ordenesT = ordenesT)
                                }
                            }
                            // Items de las órdenes existentes
                            ordenesT?.forEach { ordenT ->
                                items(ordenT.orden_items.size) { index ->
                                    TabletPortraitOrdenItemContent(
                                        orden = ordenT,
                                        itemIdToDelete = deletedOrdenId,
                                        datoToDelete = deleteType,
                                        showDeleteOrderDialog = showDeleteDialog
                                    )(this, index)
                                }
                            }
                            // Mostrar "Orden vacía" si no hay items
                            if(localOrden.isEmpty() && ordenesT.isNullOrEmpty()){
                                // Shown only when there are neither new items nor sent orders.
                                item{
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(200.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            text = "Orden vacía",
                                            color = Color.Gray,
                                            fontSize = 16.sp
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Snackbar controlado por estado unificado
        MessageSnackbar(
            message = messageState.currentMessage,
            onDismiss = { messageState.clearMessage() },
            modifier = Modifier
                .align(
                    if (messageState.currentMessage?.position == MessagePosition.Top)
                        Alignment.TopCenter
                    else
                        Alignment.BottomStart
                )
                .padding(16.dp)
        )
        // The overlay dims the whole screen to 70% black, and the dialog takes half its width.
        if(showObservationDialog.value){
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.7f)),
                contentAlignment = Alignment.Center
            ){
                // Variables necesarias
                val observationText = observation.value
                val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                // Unlike the Enviar action, a missing token or fqdn is not checked here and is
                // passed on as an empty string.
                val token = sharedPref.getString("token", "") ?: ""
                val fqdn = getSavedFqdn(context) ?: ""
                // Null when selectedIndex is -1 or past the end of the cart.
                val productId = localOrden.getOrNull(selectedIndex.intValue)?.product?.id

                // Retrieved from the current ViewModelStoreOwner, so the same instances come back
                // each time the dialog reopens, as long as that owner lives.
                val observationsViewModel: ObservationsViewModel = viewModel()
                val observationsFormViewModel: ObservationsFormViewModel = viewModel()
                val observationDeleteViewModel: ObservationDeleteViewModel = viewModel()

                ObservationDialog(
                    currentObservation = observationText,
                    onDismiss = {
                        showObservationDialog.value = false
                    },
                    onSave = { newObservation ->
                        if(selectedIndex.intValue >= 0){
                            val localOrden = localOrden[selectedIndex.intValue]
                            cajaViewModel.updateProduct(selectedIndex.intValue,localOrden.copy(observation = newObservation))
                        }
                        showObservationDialog.value = false
                    },
                    observationsViewModel = observationsViewModel,
                    observationsFormViewModel = observationsFormViewModel,
                    observationsDeleteViewModel = observationDeleteViewModel,
                    token = token,
                    fqdn = fqdn,
                    itemId = productId,
                    itemsByItem = observerItem ?: false,
                    modifier = Modifier.fillMaxWidth(0.5f)
                )
            }
        }
        // Diálogo de eliminación de orden/pedido
        if (showDeleteDialog.value) {
            // Reads the credentials each time the dialog composes, with null values turned into
            // empty strings.
            val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            val token = sharedPref.getString("token", null) ?: ""
            val fqdn = getSavedFqdn(context) ?: ""
            // After a successful delete, the table, cart and sent orders are cleared and the form
            // and both delete holders are reset. The message depends on whether an order ("1") or
            // a single item was deleted. ordenId is deletedOrdenId for type "2" and the first sent
            // order's id otherwise.
            OrdenDelete(
                onDismiss = {
                    showDeleteDialog.value = false
                    deletedOrdenId.value = null
                    deleteType.value = "1"
                },
                onOrderDeleted = {
                    onTableIdCleared()
                    cajaViewModel.clearAll()
                    ordenesTViewModel.clearOrdentT()
                    showMessage(messageState,
                        if (deleteType.value == "1")
                            "Orden eliminada con éxito"
                        else
                            "Pedido eliminado con éxito",
                        MessageType.Info)
                    referencia = ""
                    paraLlevar = false
                    variacion = false
                    deletedOrdenId.value = null
                    deleteType.value = "1"
                },
                token = token,
                fqdn = fqdn,
                ordenId = if(deleteType.value == "2") deletedOrdenId.value else ordenId,
                dato = deleteType.value,
                modifier = Modifier
                    .fillMaxWidth(0.6f)
                    .height(650.dp)
            )
        }
    }
}

/**
 * Short wrapper whose type defaults to Neutral. Every call in this file passes an explicit type.
 */
internal fun showMessage(messageState: MessageState, message: String, type: MessageType = MessageType.Neutral) {
    messageState.showMessage(message = message, type = type)
}

/**
 * Product column: a title, a search field bound to the caller's searchText, and the paged list.
 * Filters live in the caller. This section only reports changes through onSearchTextChange and
 * onSelectedCategoryChange.
 */
@Composable
fun ProductListSection(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    category: Category?,
    onSelectedCategoryChange: (Category?) -> Unit,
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
            color = Color(0xFF003366),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )

        // Each keystroke goes straight to the caller, which owns the text and, through it, the
        // filtering of foodsPagingData.
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            label = { Text("Buscar productos...") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            leadingIcon = {
                Icon(Icons.Default.Search, "Cerrar", tint = Color.Gray)
            },
            trailingIcon = {
                if (searchText.isNotEmpty()) {
                    // Visible only while there is text. Tapping it clears the search through the
                    // same callback.
                    IconButton(onClick = { onSearchTextChange("") }) {
                        Icon(Icons.Default.Close, "Cerrar", tint = Color.Gray)
                    }
                }
            },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.Black,
                unfocusedTextColor = Color.Black,
                cursorColor = Color(0xFF003366),
                focusedBorderColor = Color(0xFF003366),
                unfocusedBorderColor = Color.Gray,
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search)
        )
        Spacer(modifier = Modifier.height(8.dp))
        // "Limpiar filtros" resets both the search text and the category. Retry calls refresh,
        // which reloads the paged data from the start.
        ProductListWithStates(
            foodsPagingData = foodsPagingData,
            searchText = searchText,
            category = category,
            onProductClick = onProductClick,
            onClearFilters = {
                onSearchTextChange("")
                onSelectedCategoryChange(null)
            },
            onRetry = {
                foodsPagingData.refresh()
            },
            configurationViewModel = configurationViewModel
        )
    }
}

/**
 * Draws the loaded products first and then adds status rows after them. This way a page-append
 * spinner or error sits below the items already shown, and the empty and initial-loading rows
 * appear on their own when there are no items.
 */
@Composable
fun ProductListWithStates(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    category: Category?,
    onProductClick: (Foods) -> Unit,
    onClearFilters: () -> Unit,
    onRetry: () -> Unit,
    configurationViewModel: ConfigurationViewModel,
    modifier: Modifier = Modifier
) {
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 0.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        items(foodsPagingData.itemCount) { index ->
            ProductGridItem(foodsPagingData, index, onProductClick, configurationViewModel)
        }
        foodsPagingData.apply {
            // refresh covers the first load or a reload, and append covers loading further pages.
            val isRefreshLoading = loadState.refresh is LoadState.Loading
            val isAppendLoading = loadState.append is LoadState.Loading
            // An error in either phase shows the same retry row.
            val isError = loadState.refresh is LoadState.Error || loadState.append is LoadState.Error
            // Requires refresh to have finished, so no empty message shows while the first page is
            // still loading.
            val isEmpty = itemCount == 0 && loadState.refresh is LoadState.NotLoading
            // Loading inicial
            if (isRefreshLoading) {
                item {
                    LoadingItem()
                }
            }
            // Error en carga inicial
            if (isError) {
                item {
                    LoadErrorItem(onRetry = onRetry)
                }
            }
            // Estado vacío con filtros aplicados
            if (isEmpty && (searchText.isNotEmpty() || category != null)) {
                item {
                    EmptyFilterItem(
                        searchText = searchText,
                        category = category,
                        onClearFilters = onClearFilters
                    )
                }
            }
            // Estado vacío sin filtros
            if (isEmpty && searchText.isEmpty() && category == null) {
                item {
                    EmptyDataItem()
                }
            }
            // Loading para paginación
            if (isAppendLoading) {
                item {
                    PaginationLoadingItem()
                }
            }
        }
    }
}

/**
 * Summary line above the items already sent: how many orders the table holds and their item count.
 */
@Composable
internal fun OrdenesSummary(ordenesT: List<OrdenT>) {
    Text(
        text = "Órdenes enviadas: ${ordenesT.size} (${ordenesT.sumOf { it.orden_items.size }} items)",
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color(0xFF003366),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleSmall
    )
}

/**
 * One product of the paged list; a tap adds it to the cart through onProductClick.
 */
@Composable
private fun ProductGridItem(
    foodsPagingData: LazyPagingItems<Foods>,
    index: Int,
    onProductClick: (Foods) -> Unit,
    configurationViewModel: ConfigurationViewModel
) {
    // A null entry (a placeholder not loaded yet) renders nothing for that index. Indexing
    // LazyPagingItems also tells paging which position is visible, and that drives loading of
    // further pages.
    val food = foodsPagingData[index] ?: return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onProductClick(food) }
            .background(Color(0xFFE6F2FF), RoundedCornerShape(8.dp))
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(food.description, color = Color.Black, modifier = Modifier.weight(1f))
        // Prices show with two decimals, so 8.0 becomes "S/ 8.00".
        Text("S/ ${String.format("%.2f", food.price)}", color = Color(0xFF003366), fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun LoadingItem() {
    // Full-width centred spinner used while the first page loads.
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Color(0xFF003366))
    }
}

@Composable
private fun LoadErrorItem(onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Error al cargar productos", color = Color.Red)
        TextButton(onClick = onRetry) { Text("Reintentar") }
    }
}

@Composable
private fun EmptyFilterItem(searchText: String, category: Category?, onClearFilters: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = if (searchText.isNotEmpty()) "Sin resultados para \"$searchText\"" else "Sin productos en ${category?.name ?: "la categoría"}",
            color = Color.DarkGray,
            textAlign = TextAlign.Center
        )
        TextButton(onClick = onClearFilters) { Text("Limpiar filtros") }
    }
}

@Composable
private fun EmptyDataItem() {
    Text(
        text = "No hay productos disponibles",
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 32.dp),
        color = Color.DarkGray,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun PaginationLoadingItem() {
    Box(modifier = Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color(0xFF003366))
    }
}
