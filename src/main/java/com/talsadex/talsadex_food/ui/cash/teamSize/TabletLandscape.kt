package com.talsadex.talsadex_food.ui.cash.teamSize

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeliveryDining
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.ui.components.ActionButton
import com.talsadex.talsadex_food.ui.components.MessagePosition
import com.talsadex.talsadex_food.ui.components.MessageSnackbar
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

// Diseño de la caja para tablets en horizontal: lista de productos a la izquierda
// y resumen de la orden con sus acciones a la derecha.
@Composable
fun TabletLandscapeLayout(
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
    ordenType: String?,
    onTableIdCleared: () -> Unit,
    orders: List<OrdenT>? = null,
    ordenesTViewModel: OrdenTViewModel,
    searchText: String = "",
    onSearchChange: (String) -> Unit = {},
    selectedCategory: Category? = null,
    onCategoryChange: (Category) -> Unit = {}
) {

    val context = LocalContext.current

    val paraLlevar = remember { mutableStateOf(false) }
    val variacion = remember { mutableStateOf(false) }
    val referencia = remember { mutableStateOf("") }

    val dividirOrdenes = cajaViewModel.dividirOrdenes

    // Only the first order supplies the id used when sending and when deleting a whole order; with
    // no orders the id stays null.
    val firstOrder = orders?.firstOrNull()

    var id_orden: Int? = null
    if (firstOrder != null) {
        id_orden = firstOrder.id
    }

    val confguration = configurationViewModel.configurations.value
    val observer = confguration?.observer_item

    val orderItems = cajaViewModel.localOrden

    val total = cajaViewModel.total

    // 2. Manejo de mensajes
    val messageState = rememberMessageState()

    fun showMessage(message: String, type: MessageType) {
        messageState.showMessage(message, type)
    }

    // Sumar los totales de todos los pedidos con defensas para strings inválidos/empty
    val sumTotal by remember(orders) {
        derivedStateOf {
            // Quantities and prices arrive as strings; any that fail to parse count as 0, so one
            // bad item adds nothing instead of breaking the whole total. For example, items "2" x
            // "3.50" and "x" x "4" sum to 7.00.
            orders?.sumOf { order ->
                order.orden_items.sumOf { item ->
                    (item.quantity.toDoubleOrNull() ?: 0.0) * (item.price.toDoubleOrNull() ?: 0.0)
                }
            } ?: 0.0
        }
    }

    // Sumar también el total temporal (no enviado)
    val totalSum = total + sumTotal
    // Estados para controlar el diálogo de observaciones
    val showObservationDialog = remember { mutableStateOf(false) }
    val currentItem = remember { mutableStateOf("") }
    val currentItemIndex = remember { mutableIntStateOf(-1) } // Para rastrear el índice del producto

    val openReferenceDialog = remember { mutableStateOf(false) }

    val newProductId = remember { mutableStateOf<Int?>(null) }

    // "1": eliminar la orden completa, "2": eliminar un pedido
    val quantity = remember { mutableStateOf("1") }

    val isSendingOrder = cajaViewModel.isSendingOrder // Estado para manejar el botón de enviar orden

    // 5. Efectos secundarios
    LaunchedEffect(Unit) {
        // Clears any success message and sending flag left from a previous visit, so the send
        // button does not start as "Enviando...".
        cajaViewModel.resetSuccessMessage()
        cajaViewModel.resetSendingState()
    }

    // Efecto para auto-ocultar los mensajes después de un tiempo
    LaunchedEffect(messageState.currentMessage) {
        // Each new message restarts this effect, which cancels the wait for the previous one; only
        // the latest message is cleared when its own duration ends.
        messageState.currentMessage?.let {
            delay(it.duration)
            messageState.clearMessage()
        }
    }

    // Remembered so the same lambda reaches the product list across recompositions; it reads the
    // configuration at click time, so the message follows the current setting.
    val selectedFoods: (Foods) -> Unit = remember(configurationViewModel, cajaViewModel, messageState) {
        { food: Foods ->
            cajaViewModel.addItemToCart(food)
            if (configurationViewModel.configurations.value?.observer_item == true) {
                showMessage("Producto agregado", MessageType.Info)
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9)), // bg
        contentAlignment = Alignment.TopStart
    ) {

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Encabezado de la pantalla
            ProfileHeader("Caja", Icons.Default.PointOfSale, navController, onClick = {})

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Row(

                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 2.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {

                    // The product list takes 60% of the width and the order panel the other 40%.
                    SectionListProduct(foodsPagingData, searchText, onSearchChange, selectedCategory,onCategoryChange, configurationViewModel, cajaViewModel, selectedFoods, navController, onNavigateToAttentionArea, onNavigateToRecord, categoryViewModel, Modifier.fillMaxSize().weight(0.6f))
                    Spacer(modifier = Modifier.width(16.dp))
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0xFF003366), RoundedCornerShape(12.dp))
                            .weight(0.4f)
                            .padding(12.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Sección superior - Información de la orden
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 2.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            if (!tableName.isNullOrEmpty()) {

                                Column {
                                    Text(
                                        text = "Mesa $tableName",
                                        style = MaterialTheme.typography.headlineSmall,
                                        color = Color.White,
                                        fontWeight = FontWeight.Bold
                                    )

                                    Text(
                                        text = "Creando orden...",
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = Color.White.copy(alpha = 0.8f),
                                        fontWeight = FontWeight.Medium
                                    )
                                }

                            } else {
                                Text(
                                    text = "Venta Directa",
                                    style = MaterialTheme.typography.headlineSmall,
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold
                                )
                            }

                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.End
                            ) {
                                Text("Total",
                                    color = Color.White.copy(alpha = 0.8f),
                                    style = MaterialTheme.typography.bodyMedium)

                                // The shown total adds the unsent cart total to the sum of all
                                // sent orders, with two decimals.
                                Text(
                                    text = "S/ ${String.format("%.2f", totalSum)}",
                                    color = Color.White,
                                    style = MaterialTheme.typography.headlineSmall,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }

                        Row(modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 5.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Payment is hidden when the order type is "1"; with any other type,
                            // including null, it is shown.
                            if (ordenType != "1") {
                                ActionButton(
                                    ImageVector.vectorResource(R.drawable.bill_money),
                                    "Pagar",
                                    {
                                        // Payment checks only the unsent cart, so a table holding
                                        // just sent orders opens the empty-list dialog.
                                        if (orderItems.isEmpty()) {
                                            onShowEmptyListDialogChange(true)
                                        } else {
                                            navController.navigate("payment")
                                        }
                                    }
                                )
                            }

                            // Clearing and delivery are for direct sales only; with a table
                            // selected the order is left through "Venta Directa" or cancelled
                            // instead.
                            if (tableId == null) {
                                ActionButton(
                                    Icons.Default.Delete,
                                    "Limpiar",
                                    {
                                        if (orderItems.isNotEmpty()) {
                                            onShowClearConfirmationDialogChange(true)
                                        }
                                    }
                                )
                            }

                            if (configurationViewModel.configurations.value?.restaurant_delivery == true
                                && tableId == null && orderItems.isNotEmpty()
                            ) {
                                ActionButton(Icons.Default.DeliveryDining, "Delivery", {})
                            }

                            // Sending needs a table and at least one unsent item; the first
                            // order's id is passed so items can join it when it exists.
                            if (tableId != null && orderItems.isNotEmpty()) {
                                ActionButton(
                                    Icons.Default.Send,
                                    if (isSendingOrder.value) "Enviando..." else "Enviar",
                                    {
                                        cajaViewModel.sendOrder(
                                            context = context,
                                            tableId = tableId,
                                            ordenId = id_orden,
                                            paraLlevar = paraLlevar.value,
                                            referencia = referencia.value,
                                            variacion = variacion.value,
                                            onSuccess = {
                                                onTableIdCleared()
                                                ordenesTViewModel.clearOrdentT()
                                                showMessage("Orden enviada", MessageType.Info)
                                            }
                                        )
                                    }
                                )
                            }

                            if (tableId != null) {
                                ActionButton(Icons.Default.Cancel, "Cancelar", { openReferenceDialog.value = true })

                                ActionButton(
                                    Icons.Default.Store,
                                    "Venta Directa",
                                    {
                                        // Leaving the table drops both the unsent cart and the
                                        // loaded orders.
                                        onTableIdCleared()
                                        cajaViewModel.clearAll()
                                        ordenesTViewModel.clearOrdentT()
                                    },
                                    Color.Yellow
                                )
                            }
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The take-away box is hidden with an empty cart but keeps its value,
                            // which sendOrder still reads.
                            if (orderItems.isNotEmpty()) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Checkbox(
                                        checked = paraLlevar.value,
                                        onCheckedChange = { checked ->
                                            paraLlevar.value = checked
                                            cajaViewModel.setParaLlevar(checked)
                                        },
                                        colors = CheckboxDefaults.colors(
                                            checkedColor = Color.White,
                                            uncheckedColor = Color.White.copy(alpha = 0.7f),
                                            checkmarkColor = Color(0xFF003366)
                                        )
                                    )
                                    Text(
                                        "Para llevar",
                                        modifier = Modifier.padding(start = 4.dp),
                                        color = Color.White
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.width(10.dp))

                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(
                                    checked = variacion.value,
                                    onCheckedChange = { variacion.value = it },
                                    colors = CheckboxDefaults.colors(
                                        checkedColor = Color.White,
                                        uncheckedColor = Color.White.copy(alpha = 0.7f),
                                        checkmarkColor = Color(0xFF003366)
                                    )
                                )
                                Text(
                                    "Variación",
                                    modifier = Modifier.padding(start = 4.dp),
                                    color = Color.White
                                )
                            }
                        }

                        Row(
                            modifier = Modifier.padding(horizontal = 15.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("Referencia:",
                                modifier = Modifier.padding(end = 6.dp),
                                color = Color.White,
                                fontSize = 13.sp,
                            )

                            BasicTextField(
                                value = referencia.value,
                                onValueChange = { referencia.value = it },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color.White, RoundedCornerShape(5.dp))
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                                singleLine = true
                            )
                        }

                        Divider(
                            modifier = Modifier.padding(horizontal = 20.dp),
                            thickness = 1.dp,
                            color = Color.White.copy(alpha = 0.3f)
                        )

                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(vertical = 10.dp)
                                .background(Color.White, RoundedCornerShape(5.dp))
                        ) {
                            // Productos aún no enviados
                            itemsIndexed(orderItems) { index, item ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 8.dp, vertical = 4.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = item.product?.name ?: "",
                                        modifier = Modifier.weight(1f)
                                    )
                                    if (configurationViewModel.configurations.value?.observer_item == true) {
                                        TextButton(onClick = {
                                            currentItem.value = item.product?.name ?: ""
                                            currentItemIndex.intValue = index
                                            showObservationDialog.value = true
                                        }) {
                                            Text("Observación")
                                        }
                                    }
                                }
                            }

                            // Pedidos ya enviados de la mesa
                            orders?.forEach { order ->
                                if (dividirOrdenes.value) {
                                    item {
                                        Text(
                                            text = "Pedido ${order.id}",
                                            fontWeight = FontWeight.Bold,
                                            modifier = Modifier.padding(8.dp)
                                        )
                                    }
                                }
                                items(order.orden_items) { ordenItem ->
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 8.dp, vertical = 4.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(
                                            text = "${ordenItem.quantity} x S/ ${ordenItem.price}",
                                            modifier = Modifier.weight(1f)
                                        )
                                        // Choosing an item switches the delete dialog to mode "2"
                                        // for that item before opening it.
                                        TextButton(onClick = {
                                            newProductId.value = ordenItem.id
                                            quantity.value = "2"
                                            openReferenceDialog.value = true
                                        }) {
                                            Text("Eliminar")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        MessageSnackbar(
            messageState.currentMessage,
            { messageState.clearMessage() },
            Modifier
                .align(
                    if (messageState.currentMessage?.position == MessagePosition.Top) Alignment.TopCenter
                    else Alignment.BottomStart
                )
                .padding(16.dp)
        )

        if (showObservationDialog.value) {
            // A missing token falls back to an empty string, so the dialog always gets a non-null
            // value.
            val token = context.getSharedPreferences("app_prefs", 0).getString("token", "") ?: ""
            val fqdn = getSavedFqdn(context) ?: ""
            ObservationDialog(
                currentItem.value,
                { showObservationDialog.value = false },
                { observation: String ->
                    val index = currentItemIndex.intValue
                    // The index was captured when the dialog opened; if the cart shrank since
                    // then, it may point past the end, so the update is skipped instead of
                    // throwing.
                    if (index in orderItems.indices) {
                        cajaViewModel.updateObservation(index, observation)
                    }
                    showObservationDialog.value = false
                },
                viewModel<ObservationsViewModel>(),
                viewModel<ObservationsFormViewModel>(),
                viewModel<ObservationDeleteViewModel>(),
                token,
                fqdn,
                orderItems.getOrNull(currentItemIndex.intValue)?.product?.id,
                observer == true,
                Modifier
                    .fillMaxWidth(0.5f)
                    .height(500.dp)
            )
        }

        if (openReferenceDialog.value) {
            val token = context.getSharedPreferences("app_prefs", 0).getString("token", null) ?: ""
            val fqdn = getSavedFqdn(context) ?: ""
            OrdenDelete(
                {
                    openReferenceDialog.value = false
                    newProductId.value = null
                    // Dismissing the dialog restores mode "1" and clears the item id, so a later
                    // "Cancelar" press deletes the whole order instead of the item chosen earlier.
                    quantity.value = "1"
                },
                {
                    // After any deletion the table is released and both the unsent cart and the
                    // loaded orders are cleared, even when only one item was removed; the form
                    // fields are reset too, so the next order starts empty.
                    onTableIdCleared()
                    cajaViewModel.clearAll()
                    ordenesTViewModel.clearOrdentT()
                    // The message is chosen before the mode is reset below; swapping these steps
                    // would always report a whole-order deletion.
                    showMessage(
                        if (quantity.value == "1") "Orden eliminada con éxito" else "Pedido eliminado con éxito",
                        MessageType.Info
                    )
                    referencia.value = ""
                    paraLlevar.value = false
                    variacion.value = false
                    newProductId.value = null
                    quantity.value = "1"
                },
                token,
                fqdn,
                if (quantity.value == "2") newProductId.value else id_orden,
                quantity.value,
                Modifier
                    .fillMaxWidth(0.35f)
                    .height(630.dp)
            )
        }
    }
}
