/*
 * Renders the cash register screen for landscape tablets. The screen splits into the product
 * catalogue on the left and the current order panel on the right, with a message snackbar and two
 * dialogs layered on top. TabletLandscapeLayout keeps the local order-form state: the to-go flag,
 * the reference text, which dialog is open and which line it targets. It passes a product-tap
 * callback down through SectionListProduct to ProductListWithStatesLandscape, whose cards call it
 * to add products to CashViewModel. Search text and category are owned by the caller; the section
 * only reports changes to them. Sending, cancelling and deleting read the saved token and fqdn
 * when they run, and then reset the table state through onTableIdCleared and the order view
 * models.
 */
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
import androidx.compose.material3.CircularProgressIndicator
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
import android.content.Context
import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.ui.components.MessageState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.text.input.ImeAction
import com.talsadex.talsadex_food.ui.components.toggleButton.CategoryToggleRow
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.paging.LoadState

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
    onCategoryChange: (Category?) -> Unit = {}
) {

    // The context is captured during composition and used later inside click handlers and dialogs.
    // Those handlers read the "app_prefs" SharedPreferences and call getSavedFqdn.
    val context = LocalContext.current

    // These flags use plain remember, not rememberSaveable, so they are lost whenever this
    // composable leaves composition. paraLlevar is sent as isToCarry, referencia as references;
    // all three are reset only after a delete succeeds.
    val paraLlevar = remember { mutableStateOf(false) }
    val variacion = remember { mutableStateOf(false) }
    val referencia = remember { mutableStateOf("") }

    // Only dividirOrdenes.value is read, inside the list below. It decides whether each sent order
    // gets its own "Pedido <id>" header row.
    val dividirOrdenes = cajaViewModel.dividirOrdenes

    // Only the first sent order is used. Its id becomes the ordenId for Send and the id for a
    // full-order delete, even when the table has several orders.
    val firstOrder = orders?.firstOrNull()

    // This is recomputed on every recomposition. It stays null when orders is null or empty, so
    // the first Send for a table goes out with ordenId = null.
    var id_orden: Int? = null
    if (firstOrder != null) {
        id_orden = firstOrder.id
    }

    // The configuration value is read once per composition. observer is true only when a
    // configuration exists and observer_item is exactly true; null counts as false.
    val confguration = configurationViewModel.configurations.value
    val observer = confguration?.observer_item

    // These are the unsent lines held by the view model. Their emptiness decides which action
    // buttons and checkboxes show, and their indices are what the observation dialog writes back
    // to.
    val orderItems = cajaViewModel.localOrden

    // This total covers only the unsent lines. The sent orders are added separately through
    // sumTotal below.
    val total = cajaViewModel.total

    // 2. Manejo de mensajes
    val messageState = rememberMessageState()

    // A single local entry point that the click and dialog lambdas share to post info or error
    // messages.
    fun showMessage(message: String, type: MessageType) {
        messageState.showMessage(message, type)
    }

    // Sumar los totales de todos los pedidos con defensas para strings inválidos/empty
    val sumTotal by remember(orders) {
        // Keyed on orders, so the sum is rebuilt only when a new orders list arrives. Each line
        // adds quantity × price, and a string that cannot be parsed counts as 0.0.
        derivedStateOf {
            // Worked example: orders with lines ("2", "3.50") and ("1", "abc") give 2 × 3.5 + 1 ×
            // 0 = 7.0. If orders is null, the sum falls back to 0.0.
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
    // currentItem holds the description of the line chosen for an observation. It is passed as the
    // first argument of ObservationDialog.
    val currentItem = remember { mutableStateOf("") }
    // -1 means no line has been chosen. With -1, getOrNull returns a null product id and the
    // indices check below skips updateObservation.
    val currentItemIndex = remember { mutableIntStateOf(-1) } // Para rastrear el índice del producto

    // This flag opens the OrdenDelete dialog. Both the Cancel button (whole order) and each sent
    // line's Eliminar button (single line) use it.
    val openReferenceDialog = remember { mutableStateOf(false) }

    // The id of the sent line picked for deletion. It is used only while quantity is "2" and is
    // cleared whenever the delete dialog closes.
    val newProductId = remember { mutableStateOf<Int?>(null) }

    // "1": eliminar la orden completa, "2": eliminar un pedido
    val quantity = remember { mutableStateOf("1") }

    // Shows false until the LiveData first emits. While it is true, the Send button's label reads
    // "Enviando...".
    val isSendingOrder = cajaViewModel.isSending().observeAsState(false) // Estado para manejar el botón de enviar orden

    // 5. Efectos secundarios
    LaunchedEffect(Unit) {
        // The Unit key makes this run once each time the screen enters composition, before the
        // user can tap Send.
        cajaViewModel.resetSendingState()
    }

    // Efecto para auto-ocultar los mensajes después de un tiempo
    LaunchedEffect(messageState.currentMessage) {
        // Keyed on the current message, so a newer message cancels the previous delay and starts
        // its own timer. When the message becomes null, nothing is scheduled.
        messageState.currentMessage?.let {
            delay(it.duration)
            messageState.clearMessage()
        }
    }

    // Remembered with these three keys so the same lambda instance reaches every product card
    // across recompositions. The observer_item flag is read at tap time, not at composition.
    val selectedFoods: (Foods) -> Unit = remember(configurationViewModel, cajaViewModel, messageState) {
        { food: Foods ->
            cajaViewModel.addProduct(food)
            // The "Producto agregado" notice appears only when observer_item is true. Otherwise
            // the product is added silently.
            if (configurationViewModel.configurations.value?.observer_item == true) {
                showMessage("Producto agregado", MessageType.Info)
            }
        }
    }

    // A Box is the root so the snackbar and dialogs declared after the main Column draw over it.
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

                // weight(1f) gives this row all the height left under the ProfileHeader, so both
                // panels fill the screen vertically.
                Row(

                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 2.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {

                    // The two weights share the width left after the 16dp spacer. For example,
                    // with 1016dp of row width, 1000dp is shared: 600dp go to the catalogue and
                    // 400dp to the order panel.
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
                            // The header text follows tableName, while the action buttons below
                            // follow tableId. A non-empty name shows "Mesa" plus "Creando
                            // orden..."; otherwise it shows "Venta Directa".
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

                                // totalSum = unsent total + sent orders. String.format uses the
                                // default locale, so 12.5 shows as "S/ 12.50", or with a comma on
                                // locales that use one.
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
                            // Pagar is hidden only when ordenType is exactly "1". A null or any
                            // other value shows it.
                            if (ordenType != "1") {
                                ActionButton(
                                    ImageVector.vectorResource(R.drawable.bill_money),
                                    "Pagar",
                                    {
                                        // Only the unsent lines are checked. A table whose lines
                                        // were all already sent still triggers the empty-list
                                        // dialog instead of navigating to "payment".
                                        if (orderItems.isEmpty()) {
                                            onShowEmptyListDialogChange(true)
                                        } else {
                                            navController.navigate("payment")
                                        }
                                    }
                                )
                            }

                            // Limpiar appears only without a table. Tapping it with no unsent
                            // lines does nothing; otherwise the caller is asked to show the
                            // confirmation dialog.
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

                            // Delivery needs all three conditions: restaurant_delivery true, no
                            // table, and at least one unsent line.
                            if (configurationViewModel.configurations.value?.restaurant_delivery == true
                                && tableId == null && orderItems.isNotEmpty()
                            ) {
                                ActionButton(Icons.Default.DeliveryDining, "Delivery", {})
                            }

                            // Send appears only in table mode while there are unsent lines, so a
                            // table with only sent orders shows no Send button.
                            if (tableId != null && orderItems.isNotEmpty()) {
                                ActionButton(
                                    Icons.Default.Send,
                                    if (isSendingOrder.value) "Enviando..." else "Enviar",
                                    {
                                        // The token and fqdn are read fresh on each tap. If either
                                        // is missing, the tap does nothing and shows no message.
                                        val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", null)
                                        val fqdn = getSavedFqdn(context)
                                        if (token != null && fqdn != null) {
                                            // The API service is rebuilt from the saved fqdn
                                            // before every send, so a changed fqdn takes effect on
                                            // the next tap.
                                            cajaViewModel.initializeApiService(fqdn)
                                            // A non-numeric tableId becomes null through
                                            // toIntOrNull. The ordenId is the first sent order's
                                            // id, or null when the table has none. saleDirect is
                                            // always false here because this path runs only with a
                                            // table.
                                            cajaViewModel.sendOrderCash(
                                                token = token,
                                                tableId = tableId.toIntOrNull(),
                                                ordenId = id_orden,
                                                references = referencia.value,
                                                isToCarry = paraLlevar.value,
                                                saleDirect = false
                                            ) { result ->
                                                if (result.success) {
                                                    // On success, the table selection and the
                                                    // sent-orders list are both cleared before the
                                                    // confirmation message is posted.
                                                    onTableIdCleared()
                                                    ordenesTViewModel.clearOrdentT()
                                                    showMessage("Orden enviada", MessageType.Info)
                                                } else {
                                                    // Falls back to a fixed text when the result carries
                                                    // no message.
                                                    showMessage(result.message ?: "No se pudo enviar la orden", MessageType.Error)
                                                }
                                            }
                                        }
                                    }
                                )
                            }

                            // Cancel opens the delete dialog while quantity is still "1". This
                            // works because every dismiss and success resets it to "1", so
                            // OrdenDelete receives id_orden and removes the whole order.
                            if (tableId != null) {
                                ActionButton(Icons.Default.Cancel, "Cancelar", { openReferenceDialog.value = true })

                                ActionButton(
                                    Icons.Default.Store,
                                    "Venta Directa",
                                    {
                                        // Leaves table mode locally by clearing the table id, the
                                        // unsent lines and the sent orders. No request is made
                                        // from this handler.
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
                            // The to-go checkbox is shown only while there are unsent lines.
                            // paraLlevar keeps its value when the checkbox is hidden.
                            if (orderItems.isNotEmpty()) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Checking updates the local flag that Send passes as
                                    // isToCarry. It also pushes the same value to every unsent
                                    // line through updateAllParaLlevar.
                                    Checkbox(
                                        checked = paraLlevar.value,
                                        onCheckedChange = { checked ->
                                            paraLlevar.value = checked
                                            cajaViewModel.updateAllParaLlevar(checked)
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
                                // Variación only toggles local state in this layout. It is reset
                                // to false after a delete succeeds.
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

                            // Single-line reference text. It is passed as references on Send and
                            // cleared after a successful delete.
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

                        // One LazyColumn holds both groups so they scroll together: unsent lines
                        // come first, then each sent order's lines in list order.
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
                                        text = item.product.description,
                                        modifier = Modifier.weight(1f)
                                    )
                                    // The Observación button appears only when observer_item is
                                    // true. It records the line's description and index, then
                                    // opens the dialog; that index is later used to write the
                                    // observation back.
                                    if (configurationViewModel.configurations.value?.observer_item == true) {
                                        TextButton(onClick = {
                                            currentItem.value = item.product.description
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
                                    // The per-order header is added only when dividirOrdenes is
                                    // true. Otherwise the lines of all orders run together without
                                    // separation.
                                    item {
                                        Text(
                                            text = "Pedido ${order.id}",
                                            fontWeight = FontWeight.Bold,
                                            modifier = Modifier.padding(8.dp)
                                        )
                                    }
                                }
                                // Sent lines show quantity and price as the raw strings from the
                                // order, with no number formatting, unlike the total.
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
                                        // Setting quantity to "2" switches the delete dialog to
                                        // single-line mode. OrdenDelete then receives this line's
                                        // id instead of id_orden.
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

        // The snackbar is always composed with the current message, which may be null. It goes to
        // the top centre when the position is Top, otherwise to the bottom start.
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

        // The dialog exists only while the flag is true. The token and fqdn are reread on each of
        // its recompositions, falling back to empty strings.
        if (showObservationDialog.value) {
            val token = context.getSharedPreferences("app_prefs", 0).getString("token", "") ?: ""
            val fqdn = getSavedFqdn(context) ?: ""
            // The product id comes from the stored index through getOrNull, so a stale or -1 index
            // passes null instead of throwing.
            ObservationDialog(
                currentItem.value,
                { showObservationDialog.value = false },
                { observation: String ->
                    val index = currentItemIndex.intValue
                    // The index is checked again on save because the unsent lines may have changed
                    // while the dialog was open. An out-of-range index just closes the dialog.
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

        // OrdenDelete serves two modes, chosen by quantity: "1" deletes the whole first order, "2"
        // deletes one sent line.
        if (openReferenceDialog.value) {
            val token = context.getSharedPreferences("app_prefs", 0).getString("token", null) ?: ""
            val fqdn = getSavedFqdn(context) ?: ""
            OrdenDelete(
                {
                    // Dismissing resets the mode and the target so the next Cancel deletes the
                    // whole order rather than a previously picked line.
                    openReferenceDialog.value = false
                    newProductId.value = null
                    quantity.value = "1"
                },
                {
                    // Both modes end with the same full local reset: leaving table mode and
                    // clearing unsent and sent lists. Even a single-line delete leaves the table.
                    onTableIdCleared()
                    cajaViewModel.clearAll()
                    ordenesTViewModel.clearOrdentT()
                    // The message is chosen from quantity before quantity is reset to "1" at the
                    // end. Moving the reset earlier would always show the whole-order message.
                    showMessage(
                        if (quantity.value == "1") "Orden eliminada con éxito" else "Pedido eliminado con éxito",
                        MessageType.Info
                    )
                    // The form fields are cleared so the next order starts with no reference and
                    // both checkboxes unchecked.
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

// Lays out the category toggle, the category dropdown, the search field and the product list.
@Composable
fun SectionListProduct(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    category: Category?,
    onSelectedCategoryChange: (Category?) -> Unit,
    configurationViewModel: ConfigurationViewModel,
    cajaViewModel: CashViewModel,
    onProductClick: (Foods) -> Unit,
    navController: NavController,
    onNavigateToAttentionArea: () -> Unit,
    onNavigateToRecord: () -> Unit,
    categoryViewModel: CategoryViewModel,
    modifier: Modifier = Modifier
) {
    // Starts from an empty list, so until categories load the dropdown offers only "Todas las
    // categorias".
    val categories by categoryViewModel.categories.observeAsState(emptyList())
    // The open or closed state of the dropdown, local to this section. Every selection and every
    // dismiss sets it back to false.
    var expanded by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only item codes 3 and 4 navigate here, to the attention area and the record screen
        // respectively. Any other value does nothing in this callback.
        CategoryToggleRow(
            navController = navController,
            configurationViewModel = configurationViewModel,
            cashViewModel = cajaViewModel,
            onItemClick = { if (it == 3) onNavigateToAttentionArea() else if (it == 4) onNavigateToRecord() }
        )

        Spacer(modifier = Modifier.height(8.dp)) // 🔹 Espaciado entre secciones

        // Título de la sección
        Text(
            text = "Productos",
            color = Color(0xFF003366),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )

        // Selector de categorías y barra de búsqueda
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Selector de categorías
            Box(
                modifier = Modifier
                    .weight(0.3f)
                    .background(Color.White, RoundedCornerShape(12.dp))
                    .clickable { expanded = true }
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null category means no filter and shows the "all" label. Long names are
                    // cut to one line with an ellipsis.
                    Text(
                        text = category?.name ?: "Todas las categorias", // Categoría "Todas" por defecto
                        color = Color(0xFF003366),
                        modifier = Modifier.weight(1f),
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Icon(
                        imageVector = Icons.Default.ArrowDropDown,
                        contentDescription = "Seleccionar categoría",
                        modifier = Modifier.size(24.dp),
                        tint = Color(0xFF003366)
                    )
                }

                // IntrinsicSize.Max sizes the menu to its widest entry. The first entry reports
                // null to clear the category filter.
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    modifier = Modifier
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .width(IntrinsicSize.Max)
                ) {
                    // Opción "Todas"
                    DropdownMenuItem(
                        text = { Text("Todas las categorias") },
                        onClick = {
                            onSelectedCategoryChange(null)
                            expanded = false
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Opciones de categorías
                    categories.forEach { cat ->
                        DropdownMenuItem(
                            text = { Text(cat.name ?: "") },
                            onClick = {
                                onSelectedCategoryChange(cat)
                                expanded = false
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.width(8.dp))

            // Barra de búsqueda
            OutlinedTextField(
                value = searchText,
                onValueChange = onSearchTextChange,
                modifier = Modifier.weight(0.7f),
                placeholder = { Text("Buscar producto", fontSize = 14.sp) },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = "Lupa"
                    )
                },
                trailingIcon = {
                    if (searchText.isNotEmpty()) {
                        // Clearing resets both the search text and the category. The button shows
                        // only when there is search text, so a category chosen with an empty
                        // search stays until it is changed in the dropdown.
                        IconButton(onClick = {
                            onSearchTextChange("")
                            onSelectedCategoryChange(null)
                        }) {
                            Icon(
                                imageVector = Icons.Default.Clear,
                                contentDescription = "Borrar filtro"
                            )
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Search
                ),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    cursorColor = Color(0xFF003366),
                    focusedBorderColor = Color(0xFF003366),
                    unfocusedBorderColor = Color.Gray
                )
            )
        }

        // Below, onClearFilters repeats the clear button's reset. onRetry calls retry() on the
        // paging items, which re-runs the failed loads.
        Spacer(modifier = Modifier.height(8.dp)) // 🔹 Espaciado entre secciones

        // Lista de productos combinando todos los estados posibles
        ProductListWithStatesLandscape(
            foodsPagingData = foodsPagingData,
            searchText = searchText,
            category = category,
            onProductClick = onProductClick,
            configurationViewModel = configurationViewModel,
            onClearFilters = {
                onSearchTextChange("")
                onSelectedCategoryChange(null)
            },
            onRetry = { foodsPagingData.retry() }
        )
    }
}

// Product grid for the landscape tablet layout, with loading, error and empty states.

@Composable
fun ProductListWithStatesLandscape(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    category: Category?,
    onProductClick: (Foods) -> Unit,
    configurationViewModel: ConfigurationViewModel,
    onClearFilters: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Two fixed columns. Each status item below is added with plain item {}, so it fills one cell,
    // not a full row.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp),
        contentPadding = PaddingValues(4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // itemCount can include placeholders. Indexing into the paging items lets paging fetch
        // more pages as cells compose, and a null placeholder renders nothing in its cell.
        items(foodsPagingData.itemCount) { index ->
            foodsPagingData[index]?.let { food ->
                ProductCard(
                    food = food,
                    onClick = { onProductClick(food) },
                    configurationViewModel = configurationViewModel,
                )
            }
        }

        // The flags are derived from the current load state on each composition of the grid
        // content, and several can be true at once.
        val loadState = foodsPagingData.loadState
        val refreshing = loadState.refresh is LoadState.Loading
        val appending = loadState.append is LoadState.Loading
        // An error on either the first load or a later page shows the retry item.
        val failed = loadState.refresh is LoadState.Error || loadState.append is LoadState.Error
        // Empty requires refresh to be NotLoading. This keeps the empty cards from flashing during
        // the first load or after a refresh error.
        val empty = foodsPagingData.itemCount == 0 && loadState.refresh is LoadState.NotLoading

        // Status items come after the products, so during a refresh with old items still present,
        // the spinner appears after them.
        if (refreshing) {
            item {
                LoadingStateCard(text = "Loading terminal products")
            }
        }
        if (failed) {
            item {
                ProductListRetryItem(onRetry = onRetry)
            }
        }
        // With filters active, an empty result offers clearing them. For example, search "pan"
        // with no category and zero items shows "Nothing found".
        if (empty && (searchText.isNotEmpty() || category != null)) {
            item {
                EmptyStateCard(
                    title = "Nothing found",
                    text = "Clear filters to return to the full terminal catalogue.",
                    onAction = onClearFilters,
                    actionLabel = "Clear filters",
                )
            }
        }
        // The complement of the previous condition. An empty result with no search text and no
        // category shows the empty-store card, so at most one empty card appears.
        if (empty && searchText.isEmpty() && category == null) {
            item {
                EmptyStateCard(
                    title = "Sales store is empty",
                    text = "Add products in Inventory before taking orders.",
                )
            }
        }
        // The loader for the next page is added last, after any error or empty item.
        if (appending) {
            item {
                LoadingStateCard(text = "Loading more products")
            }
        }
    }
}

/** Product of the landscape grid: name and price; a tap adds it. */
@Composable
private fun ProductCard(food: Foods, onClick: () -> Unit, configurationViewModel: ConfigurationViewModel) {
    // The whole card is clickable. The click is applied before the padding, so the padded area
    // also responds to taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFE6F2FF), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(12.dp)
    ) {
        Text(food.description, color = Color.Black, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // The price is formatted with two decimals in the default locale, for example "S/ 4.50".
        Text("S/ ${String.format("%.2f", food.price)}", color = Color(0xFF003366))
    }
}

/**
 * A centred spinner with a caption, used for both the refresh and append states.
 */
@Composable
private fun LoadingStateCard(text: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(color = Color(0xFF003366))
        Text(text, color = Color.Gray)
    }
}

/**
 * Shown for refresh or append errors. Its button calls the onRetry passed down from the section.
 */
@Composable
private fun ProductListRetryItem(onRetry: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Error al cargar productos", color = Color.Red)
        TextButton(onClick = onRetry) { Text("Reintentar") }
    }
}

/**
 * The action button appears only when both onAction and actionLabel are given. The empty-store
 * card passes neither, so it has no button.
 */
@Composable
private fun EmptyStateCard(title: String, text: String, onAction: (() -> Unit)? = null, actionLabel: String? = null) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = Color.DarkGray, fontWeight = FontWeight.Bold)
        Text(text, color = Color.Gray, textAlign = TextAlign.Center)
        if (onAction != null && actionLabel != null) {
            TextButton(onClick = onAction) { Text(actionLabel) }
        }
    }
}
