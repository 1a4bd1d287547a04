/*
 * Renders the quotation form screen in Jetpack Compose and turns the shop cart into a quotation
 * sent through sendPaymentQotationViewModel. On first composition it reads the stored token and
 * fqdn from the "app_prefs" SharedPreferences, loads clients and tables when both are non-empty,
 * and sets up the payment view model's API service. Products from the activity-scoped
 * ShopViewModel are mapped to ItemCash on every recomposition. Pressing Cotizar runs them through
 * formatearItems to build QuotationItem lines with IGV split out, sums those lines into document
 * totals and calls saveQotation with the form's dates, description and selected client. A
 * successful save navigates to "cashes" and drops this form from the back stack.
 */
package com.talsadex.talsadex_food.ui.cash.paymentQotation

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.talsadex.talsadex_food.models.api.Actions
import com.talsadex.talsadex_food.models.api.AffectationIgvType
import com.talsadex.talsadex_food.models.api.Item
import com.talsadex.talsadex_food.models.api.ItemCash
import com.talsadex.talsadex_food.models.api.ItemWarehouse
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.models.api.QuotationItem
import com.talsadex.talsadex_food.ui.components.DatePickerModal
import com.talsadex.talsadex_food.ui.components.buttons.ActionButtonPayments
import com.talsadex.talsadex_food.ui.components.dropdown.SearchableDropdownClientes
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.viewModel.PersonTablesViewModel
import com.talsadex.talsadex_food.viewModel.PersonViewModel
import com.talsadex.talsadex_food.viewModel.ShopViewModel
import com.talsadex.talsadex_food.viewModel.sendPaymentQotationViewModel
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * Holds all form fields as remembered Compose state, so they survive recomposition but reset when
 * the screen leaves composition. The saved quotation reads only some of them: issueDate, dueDate,
 * description, time and selectedPerson.
 */
@Composable
fun QuotationForm(navController: NavHostController) {

    /* ───────── FORM STATE ───────── */
    var issueDate by remember { mutableStateOf("") }
    var reference by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    var seller by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // Filled only when Cotizar is pressed, with the current local time as "HH:mm:ss", just before
    // it is passed to saveQotation.
    var time by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    // Has the same rules as issueDate: it starts empty and only the due-date picker writes it.
    var dueDate by remember { mutableStateOf("") }

    /* ───────── VIEW MODELS & DATA ───────── */
    val personVM: PersonViewModel = viewModel()
    // Passing emptyList() as the initial value means clientes.value is a list rather than null
    // before the LiveData emits, or when loading is skipped.
    val clientes = personVM.clientes.observeAsState(emptyList())
    val tablesVM: PersonTablesViewModel = viewModel()
    // Has no initial value, so tables.value stays null until PersonTablesViewModel emits.
    val tables = tablesVM.personTables.observeAsState()
    var showTables by remember { mutableStateOf(false) }
    var showDateTimePicker by remember { mutableStateOf(false) }
    // Stays null until the dropdown reports a choice. The save then sends its id, or 0 when no
    // client was chosen.
    var selectedPerson by remember { mutableStateOf<Persons?>(null) }
    var counter by remember { mutableStateOf(0) }

    var showDueDatePicker by remember { mutableStateOf(false) }

    val paymentViewModel: sendPaymentQotationViewModel = viewModel()
    // The document type string is wrapped in Actions. The object is rebuilt on each recomposition
    // and passed unchanged to saveQotation.
    val DocumentType = "a4"
    val actions = Actions(DocumentType)
    val clientList = remember { mutableStateListOf<Persons>() }
    val ctx = LocalContext.current


    /* ────── TOKEN & FQDN ────── */
    val token = ctx.restaurarToken()
    val fqdn = ctx.getSavedFqdn()

    /* ───────── EFFECTS ───────── */
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this block once each time the form enters composition, not on
        // recomposition.
        val token = ctx.restaurarToken()
        val fqdn = ctx.getSavedFqdn()

        // Loading happens only when both values are non-empty. Otherwise the clients and tables
        // are never requested, and their states keep the initial values set above.
        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
            personVM.RecordsClients(token, fqdn)
            tablesVM.RecordsTables(token, fqdn)
        }
    }

    // Initializes the payment service once on first composition. With no saved fqdn it is given an
    // empty string instead of null.
    LaunchedEffect(Unit) {
        val savedFqdn = ctx.getSavedFqdn()
        paymentViewModel.initializeApiService(savedFqdn ?: "")
    }

    /* ───────── SHOP ITEMS ───────── */
    val viewModel = viewModel<ShopViewModel>(LocalContext.current as ComponentActivity)
    val products = viewModel.products
    // Each cart entry becomes an ItemCash. Its quantity goes into aux_quantity and its price into
    // sale_unit_price. calculate_quantity, has_igv, is_set and lots_enabled get fixed values, and
    // null lots_group or item_unit_types become empty lists.
    val cashItems = products.map { product ->
        ItemCash(
            id = product.product.id,
            item_id = product.product.id,
            name = product.product.item.name,
            description = product.product.item.description,
            full_description = product.product.description,
            currency_type_id = product.product.currency_type_id,
            internal_id = product.product.item.internal_id,
            item_code = product.product.item.item_code,
            currency_type_symbol = product.product.item.currency_type.symbol,
            sale_unit_price = product.product.price,
            purchase_unit_price = product.product.item.purchase_unit_price,
            unit_type_id = product.product.item.unit_type_id,
            sale_affectation_igv_type_id = product.product.item.sale_affectation_igv_type_id,
            purchase_affectation_igv_type_id = product.product.item.purchase_affectation_igv_type_id,
            calculate_quantity = false,
            has_igv = false,
            is_set = 1,
            image_url = product.product.item.image,
            aux_quantity = product.quantity,
            amount_plastic_bag_taxes = product.product.item.amount_plastic_bag_taxes,
            brand = product.product.item.brand_id,
            category = product.product.item.category.name,
            origin = product.product.item.origin,
            series_enabled = product.product.item.series_enabled.toString(),
            max_quantity_description = product.product.item.max_quantity_description,
            stock = product.product.stock,
            lots_enabled = true,
            lots_group = product.product.item.lots_group ?: emptyList(),
            item_unit_types = product.product.item.item_unit_types ?: emptyList(),
            warehouse = product.product.item.warehouses.map {
                // Each warehouse keeps its id and stock, but all of them get the same description
                // and are marked checked.
                ItemWarehouse(
                    warehouse_id = it.warehouse_id,
                    warehouse_description = "Prinicipal",
                    stock = it.stock,
                    checked = true
                )
            }
        )
    }

    /* ───────── BASE LAYOUT ───────── */
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9))
    ) {

        /* ────── HEADER ────── */
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primary)
                .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back pops the navigation stack without saving. The Cancelar button below does the
            // same.
            IconButton(
                onClick = { navController.popBackStack() },
                modifier = Modifier.size(40.dp)
            ) {
                Icon(Icons.Default.KeyboardArrowLeft, null, tint = Color.White)
            }
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "COTIZAR",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium
                )
                Spacer(modifier = Modifier.width(8.dp))
                Icon(
                    imageVector = Icons.Default.Description,
                    contentDescription = "Caja",
                    modifier = Modifier.size(32.dp),
                    tint = Color.White
                )
            }
        }

        /* ────── FORM CONTENT ────── */
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFEAF0F4))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Bottom
            ) {

                Box(modifier = Modifier.weight(1f)) {
                    // When no token is stored, an empty string is passed instead of null. The
                    // choice made here is written to selectedPerson, which the save reads.
                    SearchableDropdownClientes(
                        token = token ?: "",
                        clientes = clientList,
                        selectedCliente = selectedPerson,
                        onClienteSelected = { selectedPerson = it }
                    )
                }


                Box(
                    modifier = Modifier
                        .height(60.dp).width(60.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.primary)
                        .clickable {
                            // Only sets the flags. The only use of showTables in this function is
                            // the block near the end of the form.
                            counter++
                            showTables = true
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.Add, "Añadir cliente", Modifier.size(30.dp), tint = Color.White)
                }
            }

            // Fecha y vencimiento (en fila)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The field is read-only and ignores typed input, so issueDate changes only
                // through the picker. Tapping the field or its trailing icon opens the picker.
                TextFieldTarjeta(
                    value = issueDate,
                    onValueChange = { /* Display only, no manual editing */ },
                    label = "F. emisión",
                    modifier = Modifier
                        .weight(1f)
                        .clickable { showDateTimePicker = true },
                    trailingIcon = {
                        IconButton(onClick = { showDateTimePicker = true }) {
                            Icon(Icons.Default.DateRange, contentDescription = "Seleccionar fecha")
                        }
                    },
                    readOnly = true
                )
                // The modal exists only while the flag is true. Both selecting and dismissing set
                // the flag back to false, which removes the modal.
                if (showDateTimePicker) {
                    DatePickerModal(
                        onDateSelected = { selectedDate ->
                            // Suponiendo que selectedDate viene como "dd/MM/yyyy"
                            val parts = selectedDate.split("/")
                            if (parts.size == 3) {
                                val day = parts[0]
                                val month = parts[1]
                                val year = parts[2]
                                issueDate = "$year-$month-$day"
                            }
                            showDateTimePicker = false
                        },
                        onDismiss = { showDateTimePicker = false }
                    )
                }
                // Works like the issue-date field, but writes dueDate through its own flag. Both
                // pickers can be shown without affecting each other's value.
                TextFieldTarjeta(
                    value = dueDate,
                    onValueChange = { /* Display only, no manual editing */ },
                    label = "Vencimiento",
                    modifier = Modifier
                        .weight(1f)
                        .clickable { showDueDatePicker = true },
                    trailingIcon = {
                        IconButton(onClick = { showDueDatePicker = true }) {
                            Icon(Icons.Default.DateRange, contentDescription = "Seleccionar vencimiento")
                        }
                    },
                    readOnly = true
                )
                // Same flow as the issue-date picker: a three-part selection is reordered to
                // year-month-day, anything else is ignored, and the modal closes either way.
                if (showDueDatePicker) {
                    DatePickerModal(
                        onDateSelected = { selectedDate ->
                            // Suponiendo que selectedDate viene como "dd/MM/yyyy"
                            val parts = selectedDate.split("/")
                            if (parts.size == 3) {
                                val day = parts[0]
                                val month = parts[1]
                                val year = parts[2]
                                dueDate = "$year-$month-$day"
                            }
                            showDueDatePicker = false
                        },
                        onDismiss = { showDueDatePicker = false }
                    )
                }
            }

            TextFieldTarjeta(
                value = seller,
                onValueChange = { newValue -> seller= newValue },
                label = "Vendedor",
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )

            // Descripción
            TextFieldTarjeta(
                value = description,
                onValueChange = { newValue -> description= newValue },
                label = "Descripción",
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Botones de acción
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Leaves without saving, which drops every value typed into the form.
                Button(
                    onClick = { navController.popBackStack() },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8EB49C))
                ) { Text("Cancelar") }
                // The totals come from one formatearItems call. The items sent come from a second
                // call on the same cashItems, which gives the same values. Exportation sums
                // total_value only for "20" lines and taxed sums it only for "10" lines. Lines
                // with any other type still count in total and total_igv, but in neither of those
                // two sums. The last argument adds taxed and exportation together. If success is
                // false, nothing happens and the form stays as it is.
                ActionButtonPayments(
                    text = "Cotizar",
                    icon = Icons.Default.Payment,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.weight(1f), onClick = {
                        val itemsList = formatearItems(cashItems)
                        time = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
                        val total_exportation = itemsList.fold(0.0) { acc, item ->
                            acc + if (item.affectation_igv_type_id == "20") item.total_value else 0.0
                        }
                        val total_taxed = itemsList.fold(0.0) { acc, item ->
                            acc + if (item.affectation_igv_type_id == "10") item.total_value else 0.0
                        }
                        val total_igv = itemsList.fold(0.0) { acc, item -> acc + item.total_igv }
                        val total = itemsList.fold(0.0) { acc, item -> acc + item.total }

                        paymentViewModel.saveQotation(
                            token ?: "",
                            "",
                            actions,
                            false,
                            null,
                            emptyList(),
                            emptyList(),
                            "PEN",
                            selectedPerson?.id ?: 0,
                            dueDate,
                            issueDate,
                            "",
                            description,
                            emptyList(),
                            1,
                            1.0,
                            emptyList(),
                            formatearItems(cashItems),
                            "0101",
                            "01",
                            emptyList(),
                            "COT",
                            null,
                            null,
                            null,
                            null,
                            time,
                            total,
                            0.0,
                            0.0,
                            0.0,
                            0.0,
                            total_exportation,
                            0.0,
                            0.0,
                            total_igv,
                            0.0,
                            0.0,
                            0.0,
                            total_taxed,
                            total_igv,
                            0.0,
                            total_taxed + total_exportation
                        ) { success ->
                            if (success) {
                                navController.navigate("cashes") {
                                    // Removing this form and everything above it keeps Back from
                                    // coming back to it after the quotation is saved.
                                    popUpTo("paymentQotation") { inclusive = true }
                                }
                            }
                        }
                    }
                )
            }

            if (showTables) {
                tables.value
            }

        }
    }
}

// Helper function to get FQDN from SharedPreferences
private fun Context.getSavedFqdn(): String? {
    // Reads from the private "app_prefs" file and returns null when no "fqdn" entry has been
    // stored.
    val sharedPref = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    return sharedPref.getString("fqdn", null)
}

// Helper function to get token from SharedPreferences
private fun Context.restaurarToken(): String? {
    // Reads the "token" entry from the same "app_prefs" file, giving null when it is absent. Both
    // effects and the save depend on this value.
    val sharedPref = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    return sharedPref.getString("token", null)
}

// Helper function to recargar clientes
private fun Context.recargarClientes(personVM: PersonViewModel) {
    // Uses the same guard as the first effect: clients are requested again only when both the
    // stored token and the fqdn are non-empty, and nothing happens otherwise.
    val token = this.restaurarToken()
    val fqdn = this.getSavedFqdn()

    if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
        personVM.RecordsClients(token, fqdn)
    }
}

/**
 * Turns each ItemCash into one QuotationItem at igvPercent. Every line gets the same item_id,
 * which is used as the warehouse id and as the last constructor argument. The result keeps the
 * input order and size, so an empty cart gives an empty list.
 */
private fun formatearItems(
    cashItems: List<ItemCash>, igvPercent: Double = 18.0, item_id: Int = 1
): List<QuotationItem> {
    return cashItems.map { item ->
        val affectation_igv_type_id = item.sale_affectation_igv_type_id ?: "10"
        val quantity = item.aux_quantity.toString().toDouble()
        val sale_unit_price = item.sale_unit_price.toString().toDouble()
        val total_charge: Double = quantity * sale_unit_price
        // For taxed ("10") lines the unit value is the price with IGV removed: 118.0 / 1.18 =
        // 100.0 at the default 18%. Other types use the price unchanged. A null id counts as "10"
        // here too, as it does for the line's type.
        val total_value = (if(affectation_igv_type_id=="10") (sale_unit_price/(1+ (igvPercent/100))) else { sale_unit_price }).toDouble()
        // The line's value and IGV come from this line: 2 × 118.0 gives value 200.0 and IGV 36.0.
        val item_value: Double = total_value * quantity
        // For non-"10" lines total_value equals the price, so IGV comes out as zero: 3 × 10.0
        // gives charge 30.0, value 30.0 and IGV 0.0.
        val total_igv: Double = total_charge - item_value
        // Only "20" gets the "Exonerado" label. "10" and every other id, including types the when
        // does not list, get the "Gravado" label.
        val affectation = AffectationIgvType(
            affectation_igv_type_id, 1, 0, 0, when (affectation_igv_type_id) {
                "10" -> "Gravado - Operación Onerosa"
                "20" -> "Exonerado - Operación Onerosa"
                else -> "Gravado - Operación Onerosa"
            }
        )
        // Replaces the item's own warehouses with a single entry built from item_id, with stock
        // "0.0000" and marked checked.
        val warehouse = listOf(
            ItemWarehouse(
                warehouse_id = item_id,
                warehouse_description = "Almacén Principal",
                stock = "0.0000",
                checked = true
            )
        )
        // The case is ignored when comparing, so "si" or "SI" becomes "Si". Any other value,
        // including null, becomes "No".
        val item_stock = if (item.is_stock.equals("Si", true)) "Si" else "No"

        // The rebuilt Item drops unit types, attributes, lots and series, and disables lots and
        // series. purchase_unit_price becomes 0.0 when it is null or not numeric, and the currency
        // symbol falls back to "S/.".
        val modelItem = Item(
            amount_plastic_bag_taxes = item.amount_plastic_bag_taxes,
            calculate_quantity = item.calculate_quantity,
            brand = item.brand,
            category = item.category,
            currency_type_id = item.currency_type_id,
            currency_type_symbol = item.currency_type_symbol ?: "S/.",
            description = item.description,
            full_description = item.full_description ?: "",
            has_igv = item.has_igv,
            id = item.id,
            internal_id = item.internal_id,
            is_set = item.is_set,
            is_stock = item_stock,
            item_unit_types = emptyList(),
            attributes = emptyList(),
            lots = emptyList(),
            lots_enabled = false,
            lots_group = emptyList(),
            max_quantity = item.max_quantity,
            max_quantity_description = item.max_quantity_description,
            origin = item.origin,
            purchase_affectation_igv_type_id = item.purchase_affectation_igv_type_id,
            purchase_unit_price = item.purchase_unit_price?.toDoubleOrNull() ?: 0.0,
            sale_affectation_igv_type_id = item.sale_affectation_igv_type_id,
            sale_unit_price = item.sale_unit_price,
            series_enabled = false,
            stock = item.stock,
            unit_price = item.sale_unit_price.toString().toDouble(),
            unit_type_id = item.unit_type_id,
            warehouses = warehouse
        )
        val itemId = modelItem.id

        // The arguments are positional, so their order must match QuotationItem's constructor.
        // Moving one sends the value to a different field. The currency defaults to "PEN" when the
        // item has none.
        QuotationItem(
            null,
            listOf(affectation),
            affectation_igv_type_id,
            emptyList(),
            emptyList(),
            modelItem.currency_type_id ?: "PEN",
            emptyList(),
            emptyList(),
            sale_unit_price,
            modelItem,
            itemId,
            null,
            igvPercent,
            0.0,
            0.0,
            "01",
            false,
            modelItem.purchase_unit_price ?: 0.0,
            quantity,
            null,
            null,
            total_charge,
            item_value,
            item_value,
            0.0,
            0.0,
            0.0,
            0.0,
            total_igv,
            total_igv,
            0.0,
            0.0,
            0.0,
            total_igv,
            total_igv,
            item_value,
            item_value,
            total_charge,
            sale_unit_price,
            total_value,
            item_id
        )
    }
}

/**
 * A reusable icon slot: a white 24dp back arrow with a content description for accessibility.
 */
val backArrowIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, "Regresar", modifier = Modifier.size(24.dp), tint = Color.White)
}
/**
 * A calendar icon tinted with the current theme's primary color. It reads MaterialTheme, so it
 * only works inside a theme.
 */
val calendarIcon: @Composable () -> Unit = {
    Icon(Icons.Default.CalendarToday, "Seleccionar fecha", tint = MaterialTheme.colorScheme.primary)
}
/**
 * Shows the same calendar icon and tint as calendarIcon, with the content description passed as a
 * named argument.
 */
val calendarIconAlt: @Composable () -> Unit = {
    Icon(Icons.Default.CalendarToday, contentDescription = "Seleccionar fecha", tint = MaterialTheme.colorScheme.primary)
}
/**
 * The RowScope receiver makes this lambda fit a Material3 Button's content slot, which is a
 * RowScope lambda.
 */
val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text("Cancelar")
}
