/*
 * Draws the landscape tablet cash-register screen: a product list on the left feeds
 * `cajaViewModel.addProduct`, and a cart panel on the right shows the header, total, action
 * buttons, flags, the reference field and the cart. `tableInfo` picks the mode. A null table id
 * means a direct sale, and otherwise the screen works on that table's existing orders
 * (`ordenesT`). Local UI state (`paraLlevar`, `variacionActiva`, `referencia`, `activeDialog` and
 * the selected positions) works alongside view-model state (`localOrden`, `variationProducts`,
 * `total`). Buttons hand work to `onPaymentSelect`, `sendOrderCash` or the pre-bill view model.
 * Dialogs are picked by `activeDialog` and drawn over the layout, and sending, leaving table mode
 * and confirming a delete each reset the reference, take-away and variation flags.
 */
package com.talsadex.talsadex_food.ui.cash.cashes.teamSize

import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.CallSplit
import androidx.compose.material.icons.filled.Payments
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.edit
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.models.api.Categories
import com.talsadex.talsadex_food.models.api.CustomerVariation
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.VariationRequest
import com.talsadex.talsadex_food.models.domain.TableInfo
import com.talsadex.talsadex_food.ui.cash.cashes.components.OrderCartLazyColumn
import com.talsadex.talsadex_food.ui.components.ActionButton
import com.talsadex.talsadex_food.ui.components.dialogs.VariationDialog
import com.talsadex.talsadex_food.ui.components.ObservationDialog
import com.talsadex.talsadex_food.ui.components.OrdenDelete
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.header.ProfileHeaderSesion
import com.talsadex.talsadex_food.ui.components.sections.SectionListProduct
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.ItemTablesViewModel
import com.talsadex.talsadex_food.viewModel.ObservationDeleteViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsFormViewModel
import com.talsadex.talsadex_food.viewModel.ObservationsViewModel
import com.talsadex.talsadex_food.viewModel.OrdenTViewModel
import com.talsadex.talsadex_food.viewModel.PreCuentaCashViewModel
import com.talsadex.talsadex_food.viewModel.VariationViewModel

/**
 * Only callbacks, view models and paging data come in through the parameters, and every
 * screen-level flag is kept here with `remember`. `selectedIndex` is checked against 0 before any
 * payment starts. `onPaymentSelect` takes nine positional values in this order: order id, selected
 * index, the variation flag, a constant true, the item variation, customer variations, a flag that
 * separates full payment from split payment, the reference and the take-away flag.
 */
@Composable
fun TabletLandscapeLayout(
    cajaViewModel: CashViewModel,
    navController: NavController,
    preCuentaCashViewModel: PreCuentaCashViewModel,
    foodsPagingData: LazyPagingItems<Foods>,
    itemTablesViewModel: ItemTablesViewModel,
    tableInfo: TableInfo?,
    onTableIdCleared: () -> Unit,
    ordenesT: List<OrdenT>? = emptyList(),
    ordenesTViewModel: OrdenTViewModel,
    token: String? = "",
    onCategorySelect: (String) -> Unit = {},
    categories: Categories? = null,
    onCategoryChange: (Categories?) -> Unit = {},
    selectedIndex: Int,
    variationViewModel: VariationViewModel,
    itemVariation: VariationRequest?,
    onQuantitySelect: (Int, Float) -> Unit = { _, _ -> },
    onPaymentSelect: (String, String, Boolean, Boolean, VariationRequest?, List<CustomerVariation>, Boolean, String, Boolean) -> Unit,
    onItemSelect: (Int) -> Unit = {}
) {
    // `floatingMessage` comes from a CompositionLocal, so toasts from every callback below go to
    // the host that provides it.
    val context = LocalContext.current
    val floatingMessage = LocalFloatingMessageState.current

    // Preferences are read again on each recomposition. `savedToken` authenticates send, delete,
    // observation and pre-bill calls, while the `token` parameter goes only to the product list.
    val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val savedToken = sharedPreferences.getString("token", null) ?: ""
    // A missing FQDN becomes an empty string, so downstream calls always get a non-null host
    // value.
    val fqdn = getSavedFqdn(context) ?: ""
    // `idTable` stays null in direct-sale mode. Table mode, the send and cancel buttons and the
    // header text all depend on that null check, while the header itself tests `numberTable`.
    val idTable = tableInfo?.id
    val numberTable = tableInfo?.number
    val stateId = tableInfo?.stateId

    // These three flags survive recomposition but not leaving the composable. They are reset by
    // hand in every flow that ends or leaves an order.
    var paraLlevar by remember { mutableStateOf(false) }
    var variacionActiva by remember { mutableStateOf(false) }
    var referencia by remember { mutableStateOf("") }
    // Only the first existing order of the table is used as the order id and as the source of the
    // reference.
    val firstOrdenId = ordenesT?.firstOrNull()?.id
    val ref = ordenesT?.firstOrNull()?.ref

    // Keyed on the first order id, its ref and the table id, so the text field is overwritten only
    // when the table or its first order changes. For example, switching to a table whose first
    // order has ref "A1" sets `referencia` to "A1", while typing in the field afterwards is kept
    // until one of the keys changes again.
    LaunchedEffect(firstOrdenId, ref, idTable) {
        val ordenRef = ordenesT?.firstOrNull()?.ref
        // A null or blank ref becomes "" so the field never shows stale text from the previous
        // table.
        referencia = if (ordenRef.isNullOrBlank()) {
            ""
        } else {
            ordenRef
        }
    }

    // Read through `by`, so toggling the split flag in the view model recomposes the cart list.
    val dividirOrdenes by cajaViewModel.dividirOrdenes
    val idOrden = ordenesT?.firstOrNull()?.id
    // `configuration` drives which buttons appear (split payment, delivery, pre-bill) and whether
    // cart items can be divided. While it is null, all of those stay hidden.
    val itemTables by itemTablesViewModel.itemTables.observeAsState()
    val configuration = itemTables?.configuration
    val observerItem = configuration?.observer_item
    // Defaults to null, which is turned into an empty list before being handed to
    // `onPaymentSelect`.
    val customerVariation by variationViewModel.customer_variation.observeAsState(null)
    val isLoading by ordenesTViewModel.isLoading.observeAsState(initial = false)
    // `localOrden` is the cart not yet sent. `total` is its amount as held by the view model, and
    // it is added to the value of the orders already on the table.
    val localOrden = cajaViewModel.localOrden
    val total = cajaViewModel.total

    // `remember(ordenesT)` makes a new derived state whenever a different list instance arrives,
    // because the plain list parameter is not a Compose state that `derivedStateOf` could track.
    val totalProducts by remember(ordenesT) {
        derivedStateOf {
            ordenesT?.sumOf { orden ->
                orden.orden_items.sumOf { item ->
                    val quantity = item.quantity.toDoubleOrNull() ?: 0.0
                    val price = item.price.toDoubleOrNull() ?: 0.0
                    quantity * price
                }
            } ?: 0.0
        }
    }
    // With a cart total of 10.0 and existing orders worth 7.0, the header shows "S/ 17.00" through
    // the two-decimal format below.
    val totalFull = total + totalProducts

    // `observation` and `selectePosicionObservation` are filled by the cart's observation callback
    // just before dialog 2 opens. A position of -1 means no cart row is chosen.
    var observation by remember { mutableStateOf("") }
    var selectePosicionObservation by remember { mutableIntStateOf(-1) }
    // This holds the index into `variationProducts` for the variation dialog, and -1 keeps that
    // dialog closed even when `activeDialog` is 1.
    var posicionEActulizar by remember { mutableIntStateOf(-1) }
    // 0 = none, 1 = variation edit, 2 = observation, 3 = delete
    var activeDialog by remember { mutableIntStateOf(0) }
    // `deleteOrdenId` and `ordenAction` choose the delete target. Action "1" deletes the table's
    // first order (`idOrden`), and action "2" deletes the id given by the cart row. Both fall back
    // to null and "1" after the dialog closes.
    var deleteOrdenId by remember { mutableStateOf<Int?>(null) }
    var ordenAction by remember { mutableStateOf("1") }
    // While the view model reports a send in progress, the send button label switches to
    // "Enviando...".
    val isLoadingEnviar by cajaViewModel.isSending().observeAsState(initial = false)
    // The stored user name is shown in the header, with "Usuario" as the fallback.
    val nombreUsuario = sharedPreferences.getString("name", "Usuario")

    // A `Box` stacks its later children on top, so the dialogs declared after this `Column` draw
    // over the whole screen.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // The header's action goes to the login screen.
            ProfileHeaderSesion(
                "Caja",
                Icons.Default.PointOfSale,
                nombreUsuario,
                {
                    // `popUpTo(0)` clears the back stack, so pressing back from the login screen
                    // does not return to this cash screen.
                    navController.navigate("loginScreen") {
                        popUpTo(0)
                    }
                }
            )

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 4.dp, vertical = 6.dp)
            ) {
                // The product list takes weight 0.6 and the cart panel 0.4 of the row width, with
                // a 16 dp spacer between them.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 2.dp, vertical = 8.dp)
                ) {
                    // `viewModel()` is scoped to the nearest ViewModelStoreOwner, so
                    // recompositions reuse the same configuration view model.
                    val configurationViewModel: ConfigurationViewModel = viewModel()

                    // Selecting a food calls `cajaViewModel.addProduct`, which puts it in the cart
                    // shown on the right. Category, quantity and item-selection events are passed
                    // straight through to the caller.
                    SectionListProduct(
                        navController,
                        foodsPagingData,
                        cajaViewModel,
                        token ?: "",
                        onCategorySelect,
                        categories,
                        onCategoryChange,
                        configurationViewModel,
                        { food -> cajaViewModel.addProduct(food) },
                        itemTablesViewModel,
                        Modifier
                            .fillMaxSize()
                            .weight(0.6f),
                        selectedIndex,
                        onItemSelect,
                        onQuantitySelect
                    )

                    Spacer(modifier = Modifier.width(16.dp))

                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(12.dp))
                            .weight(0.4f)
                            .padding(12.dp)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 2.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The header text follows the table number, not the table id, so a
                            // table without a number is shown as a direct sale.
                            if (!numberTable.isNullOrEmpty()) {
                                Column {
                                    Text(
                                        text = "Mesa $numberTable",
                                        color = Color.White,
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.headlineSmall
                                    )
                                    Text(
                                        text = "Creando orden...",
                                        color = Color.White.copy(alpha = 0.8f),
                                        fontWeight = FontWeight.Medium,
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                }
                            } else {
                                Text(
                                    text = "Venta Directa",
                                    fontWeight = FontWeight.Bold,
                                    color = Color.White,
                                    style = MaterialTheme.typography.headlineSmall
                                )
                            }

                            Column(horizontalAlignment = Alignment.End) {
                                Text(
                                    text = "Total",
                                    color = Color.White.copy(alpha = 0.8f),
                                    style = MaterialTheme.typography.bodyMedium
                                )
                                // The amount is always formatted with two decimals after the "S/ "
                                // prefix.
                                Text(
                                    text = "S/ ${String.format("%.2f", totalFull)}",
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.headlineSmall
                                )
                            }
                        }

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 5.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // These values are captured when the row composes. The button lambdas
                            // below use them as they were at that moment, not as they are when the
                            // button is clicked.
                            val hasLocalOrden = cajaViewModel.localOrden.isNotEmpty()
                            val hasOrdenes = !ordenesT.isNullOrEmpty()
                            val variationProducts = cajaViewModel.variationProducts.toList()
                            // Variation lines count only while the checkbox is on and at least one
                            // variation product exists.
                            val hasVariation = variacionActiva && variationProducts.isNotEmpty()

                            // Both payment buttons are hidden when the table's state id is "1". In
                            // direct-sale mode `stateId` is null, so they are shown.
                            if (stateId != "1") {
                                ActionButton(
                                    Icons.Default.Payments,
                                    "Pagar",
                                    {
                                        // Instead of starting a payment, `onQuantitySelect(1,
                                        // 0.4f)` is called when the selected index is 0 or when
                                        // there is nothing to pay: no cart lines, no table orders
                                        // and no active variation.
                                        if (selectedIndex == 0) {
                                            onQuantitySelect(1, 0.4f)
                                        } else if (!hasLocalOrden && !hasOrdenes && !hasVariation) {
                                            onQuantitySelect(1, 0.4f)
                                        } else {
                                            // The order id is the first table order's id as text,
                                            // or "" in direct sale.
                                            val ordenId = ordenesT?.firstOrNull()?.id?.toString() ?: ""
                                            // At a table with orders, the local cart is cleared
                                            // first, so the combined list added below is not
                                            // appended to stale lines.
                                            if (!idTable.isNullOrEmpty() && hasOrdenes) {
                                                cajaViewModel.clearOnlyLocalOrden()
                                            }
                                            // Existing orders and variation products are passed
                                            // only when present. After that, every combined entry
                                            // is copied into `localOrden`, so the payment screen
                                            // reads one cart.
                                            cajaViewModel.setCombinedOrdersForPayment(
                                                if (hasOrdenes) ordenesT else null,
                                                if (hasVariation) variationProducts else null
                                            )
                                            for (orden in cajaViewModel.combinedOrdersForPayment.value) {
                                                cajaViewModel.addLocalOrden(orden)
                                            }
                                            Log.d(
                                                "MobileLayout",
                                                "Después de combinar -> localOrden=${cajaViewModel.localOrden.size}, combined=${cajaViewModel.combinedOrdersForPayment.value.size}"
                                            )
                                            // In this call the seventh value is true, and "Dividir
                                            // Pagos" passes false in that same place.
                                            onPaymentSelect(
                                                ordenId,
                                                selectedIndex.toString(),
                                                hasVariation,
                                                true,
                                                itemVariation,
                                                customerVariation ?: emptyList(),
                                                true,
                                                referencia,
                                                paraLlevar
                                            )
                                        }
                                    }
                                )

                                // The split-payment button appears only when the configuration
                                // enables it.
                                if (configuration != null && configuration.split_payments_pos) {
                                    ActionButton(
                                        Icons.Default.CallSplit,
                                        "Dividir Pagos",
                                        {
                                            // As in "Pagar", the local cart is cleared only when a
                                            // payment starts. Its empty check leaves out the
                                            // active-variation condition.
                                            if (selectedIndex == 0) {
                                                onQuantitySelect(1, 0.4f)
                                            } else if (!hasLocalOrden && !hasOrdenes) {
                                                onQuantitySelect(1, 0.4f)
                                            } else {
                                                if (!idTable.isNullOrEmpty() && hasOrdenes) {
                                                    cajaViewModel.clearOnlyLocalOrden()
                                                }
                                                cajaViewModel.setCombinedOrdersForPayment(
                                                    if (hasOrdenes) ordenesT else null,
                                                    if (hasVariation) variationProducts else null
                                                )
                                                for (orden in cajaViewModel.combinedOrdersForPayment.value) {
                                                    cajaViewModel.addLocalOrden(orden)
                                                }
                                                // The order id is built after the cart is merged
                                                // here, unlike in "Pagar", but it comes from the
                                                // same first order.
                                                val ordenId = ordenesT?.firstOrNull()?.id?.toString() ?: ""
                                                onPaymentSelect(
                                                    ordenId,
                                                    selectedIndex.toString(),
                                                    hasVariation,
                                                    true,
                                                    itemVariation,
                                                    customerVariation ?: emptyList(),
                                                    false,
                                                    referencia,
                                                    paraLlevar
                                                )
                                            }
                                        }
                                    )
                                }
                            }

                            // "Limpiar" exists only in direct-sale mode and does nothing on an
                            // empty cart. Otherwise it calls `onQuantitySelect(2, 0.4f)`.
                            if (idTable == null) {
                                ActionButton(
                                    Icons.Default.Delete,
                                    "Limpiar",
                                    {
                                        if (localOrden.isNotEmpty()) {
                                            onQuantitySelect(2, 0.4f)
                                        }
                                    }
                                )
                            }

                            if (configuration != null && configuration.restaurant_delivery && idTable == null && localOrden.isNotEmpty()) {
                                ActionButton(
                                    Icons.Default.DeliveryDining,
                                    "Delivery",
                                    {}
                                )
                            }

                            // Sending needs a table and a non-empty cart. `idTable` is smart-cast
                            // to non-null here and converted with `toInt()`.
                            if (idTable != null && localOrden.isNotEmpty()) {
                                ActionButton(
                                    Icons.Default.Send,
                                    if (isLoadingEnviar) "Enviando..." else "Enviar",
                                    {
                                        // The request carries the table's first order id, which
                                        // may be null, along with the current reference and
                                        // take-away flag. The last argument is fixed at false.
                                        cajaViewModel.sendOrderCash(
                                            savedToken,
                                            idTable.toInt(),
                                            idOrden,
                                            referencia,
                                            paraLlevar,
                                            false
                                        ) { result ->
                                            if (result.success) {
                                                // After a successful send, the view-model cart and
                                                // table orders are cleared and the caller drops the
                                                // table id. The local flags are then reset, so the
                                                // next order starts blank.
                                                cajaViewModel.clearAll()
                                                onTableIdCleared()
                                                ordenesTViewModel.clearOrdentT()
                                                floatingMessage.show(
                                                    result.message ?: "Orden enviada correctamente",
                                                    FloatingMessageType.Success
                                                )
                                                referencia = ""
                                                paraLlevar = false
                                                variacionActiva = false
                                            } else {
                                                // On failure nothing is cleared, so the cart and
                                                // reference stay as they were for a retry. A null
                                                // message is replaced by a generic one.
                                                floatingMessage.show(
                                                    result.message ?: "Error desconocido",
                                                    FloatingMessageType.Error
                                                )
                                            }
                                        }
                                    }
                                )
                            }

                            // Cancel, pre-bill and "Venta Directa" appear only in table mode.
                            // Cancel and pre-bill also need at least one existing order.
                            if (idTable != null) {
                                if (!ordenesT.isNullOrEmpty()) {
                                    // Cancel opens the delete dialog without touching
                                    // `ordenAction`, which is "1" by default, so it targets the
                                    // table's first order.
                                    ActionButton(
                                        Icons.Default.Cancel,
                                        "Cancelar",
                                        { activeDialog = 3 }
                                    )

                                    // Pre-bill printing depends on the configuration's
                                    // `print_pos_worker` flag.
                                    if (configuration != null && configuration.print_pos_worker) {
                                        ActionButton(
                                            Icons.Default.Receipt,
                                            "Precuenta",
                                            {
                                                // This requests the pre-bill for the first order's
                                                // id, converted to text with `toString()`, with the
                                                // final argument fixed at true.
                                                preCuentaCashViewModel.recordsPreCuentaCash(
                                                    savedToken,
                                                    fqdn,
                                                    idOrden.toString(),
                                                    true
                                                )
                                            }
                                        )
                                    }
                                }

                                // This button leaves table mode without sending anything. It runs
                                // the same clearing calls as a successful send and is drawn in
                                // yellow.
                                ActionButton(
                                    Icons.Default.Store,
                                    "Venta Directa",
                                    {
                                        onTableIdCleared()
                                        cajaViewModel.clearAll()
                                        ordenesTViewModel.clearOrdentT()
                                        referencia = ""
                                        paraLlevar = false
                                        variacionActiva = false
                                    },
                                    Color.Yellow
                                )
                            }
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The take-away checkbox is shown only while the cart has lines, but
                            // its value stays in `paraLlevar` after the cart empties.
                            if (localOrden.isNotEmpty()) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // The flag is kept both locally, for the payment and send
                                    // calls, and on every cart line through `updateAllParaLlevar`.
                                    Checkbox(
                                        checked = paraLlevar,
                                        onCheckedChange = { checked ->
                                            paraLlevar = checked
                                            cajaViewModel.updateAllParaLlevar(checked)
                                        },
                                        colors = CheckboxDefaults.colors(
                                            checkedColor = Color.White,
                                            uncheckedColor = Color.White.copy(alpha = 0.7f),
                                            checkmarkColor = MaterialTheme.colorScheme.primary
                                        )
                                    )
                                    Text(
                                        text = "Para llevar",
                                        modifier = Modifier.padding(start = 4.dp),
                                        color = Color.White
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.width(10.dp))

                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Turning this on adds the current `itemVariation`. Turning it off
                                // removes all variation products through `clearVariationProducts`.
                                Checkbox(
                                    checked = variacionActiva,
                                    onCheckedChange = { checked ->
                                        variacionActiva = checked
                                        if (checked) {
                                            // When no item variation is loaded, the checkbox goes
                                            // back to unchecked and only a warning is logged.
                                            if (itemVariation != null) {
                                                cajaViewModel.addVariationProduct(itemVariation)
                                                floatingMessage.show("Variación agregada", FloatingMessageType.Success)
                                            } else {
                                                Log.w("MobileLayout", "item_variation es null, no se puede agregar variación")
                                                variacionActiva = false
                                            }
                                            // `activeDialog` becomes 1 in both branches. The
                                            // variation dialog only draws once
                                            // `posicionEActulizar` holds a valid index.
                                            activeDialog = 1
                                        } else {
                                            cajaViewModel.clearVariationProducts()
                                        }
                                    },
                                    colors = CheckboxDefaults.colors(
                                        checkedColor = Color.White,
                                        uncheckedColor = Color.White.copy(alpha = 0.7f),
                                        checkmarkColor = MaterialTheme.colorScheme.primary
                                    )
                                )
                                Text(
                                    text = "Variación",
                                    modifier = Modifier.padding(start = 4.dp),
                                    color = Color.White
                                )
                            }
                        }

                        Row(
                            modifier = Modifier.padding(horizontal = 15.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "Referencia:",
                                modifier = Modifier.padding(end = 6.dp),
                                color = Color.White,
                                fontSize = 13.sp
                            )
                            // A single-line field bound to `referencia`. Edits go only to local
                            // state, and the value reaches the view model only through the send
                            // and payment calls.
                            BasicTextField(
                                value = referencia,
                                onValueChange = { referencia = it },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color.White, RoundedCornerShape(5.dp))
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                                singleLine = true
                            )
                        }

                        // The cart list gets the unsent lines and the table's orders together.
                        // Item division is allowed only when the configuration's `divided_items`
                        // flag is set. The callbacks that follow, in order, handle split toggling,
                        // observation editing, deletion, an ignored event, variation editing,
                        // variation adding and variation removal.
                        OrderCartLazyColumn(
                            cajaViewModel,
                            localOrden,
                            ordenesT,
                            configuration != null && configuration.divided_items,
                            dividirOrdenes,
                            { checked ->
                                cajaViewModel.updateDividirOrdenes(checked)
                                // The split choice is written to "dividir_ordenes" in the same
                                // preferences file. `edit {}` from core-ktx applies it
                                // asynchronously by default.
                                sharedPreferences.edit {
                                    putBoolean("dividir_ordenes", checked)
                                }
                            },
                            { index, newObservation ->
                                observation = newObservation ?: ""
                                // A null observation becomes "", and the row index picks the line
                                // that the dialog's result is written back to.
                                selectePosicionObservation = index
                                activeDialog = 2
                            },
                            { id, dato ->
                                deleteOrdenId = id
                                // `dato` becomes `ordenAction`, which decides both which id the
                                // delete dialog targets and which success message is shown.
                                ordenAction = dato
                                activeDialog = 3
                            },
                            { _, _ -> },
                            { index ->
                                posicionEActulizar = index
                                activeDialog = 1
                            },
                            {
                                // Adding from the cart opens dialog 1 without setting a position.
                                // If no item variation is loaded, an error toast is shown and
                                // nothing is added.
                                if (itemVariation != null) {
                                    cajaViewModel.addVariationProduct(itemVariation)
                                    activeDialog = 1
                                } else {
                                    floatingMessage.show("No se pudo cargar la variación", FloatingMessageType.Error)
                                }
                            },
                            { index ->
                                cajaViewModel.removeVariationProduct(index)
                                // Removing the last variation product also unchecks the variation
                                // box, so `hasVariation` becomes false.
                                if (cajaViewModel.variationProducts.isEmpty()) {
                                    variacionActiva = false
                                }
                            },
                            modifier = Modifier.padding(vertical = 10.dp)
                        )
                    }
                }
            }
        }

        if (activeDialog == 1 && posicionEActulizar >= 0) {
            // `getOrNull` keeps the dialog closed when the stored position is past the end of the
            // list, for example after a removal.
            cajaViewModel.variationProducts.getOrNull(posicionEActulizar)?.let { variation ->
                VariationDialog(
                    variation,
                    {
                        // The index is copied before the position resets to -1, because the
                        // removal below still needs it.
                        val index = posicionEActulizar
                        activeDialog = 0
                        posicionEActulizar = -1
                        // An untouched variation (no price, no description) is discarded on close
                        if (variation.item.sale_unit_price.toDouble() == 0.0 && variation.item.description.isEmpty()) {
                            if (index >= 0) {
                                cajaViewModel.removeVariationProduct(index)
                            }
                            if (cajaViewModel.variationProducts.isEmpty()) {
                                variacionActiva = false
                            }
                        }
                    },
                    { updatedVariation ->
                        cajaViewModel.updateVariationProduct(posicionEActulizar, updatedVariation)
                        // The position is reset only after `updateVariationProduct` has used it.
                        // Resetting it first would send -1.
                        activeDialog = 0
                        posicionEActulizar = -1
                    },
                    Modifier.fillMaxWidth(0.45f)
                )
            }
        }

        // Dialog 2 edits the observation of one cart line and loads its view models with
        // `viewModel()`, so they stay scoped to the nearest owner.
        if (activeDialog == 2) {
            ObservationDialog(
                observation,
                { activeDialog = 0 },
                { newObservation ->
                    if (selectePosicionObservation >= 0) {
                        // The line is copied with the new observation and written back at the same
                        // index. When the position is -1, nothing changes and the dialog simply
                        // closes.
                        val orden = localOrden[selectePosicionObservation].copy(observation = newObservation)
                        cajaViewModel.updateProduct(selectePosicionObservation, orden)
                    }
                    activeDialog = 0
                },
                viewModel<ObservationsViewModel>(),
                viewModel<ObservationsFormViewModel>(),
                viewModel<ObservationDeleteViewModel>(),
                savedToken,
                getSavedFqdn(context) ?: "",
                localOrden.getOrNull(selectePosicionObservation)?.product?.id,
                observerItem == true,
                Modifier.fillMaxWidth(0.5f)
            )
        }

        if (activeDialog == 3) {
            // The first callback is the dismiss, and the second runs after a delete succeeds. The
            // target id is `deleteOrdenId` only for action "2", and otherwise the table's first
            // order id.
            OrdenDelete(
                {
                    // Dismissing restores the defaults, so a later Cancel press targets the whole
                    // order again.
                    activeDialog = 0
                    deleteOrdenId = null
                    ordenAction = "1"
                },
                {
                    // A successful delete leaves table mode and resets all local flags in the same
                    // way as a successful send. The toast wording depends on `ordenAction`, which
                    // is reset afterwards.
                    onTableIdCleared()
                    cajaViewModel.clearAll()
                    ordenesTViewModel.clearOrdentT()
                    floatingMessage.show(
                        if (ordenAction == "1") "Orden eliminada con éxito" else "Pedido eliminado con éxito",
                        FloatingMessageType.Info
                    )
                    referencia = ""
                    paraLlevar = false
                    variacionActiva = false
                    deleteOrdenId = null
                    ordenAction = "1"
                },
                savedToken,
                getSavedFqdn(context) ?: "",
                if (ordenAction == "2") deleteOrdenId else idOrden,
                ordenAction,
                Modifier
                    .fillMaxWidth(0.35f)
                    .height(630.dp)
            )
        }
    }
}
