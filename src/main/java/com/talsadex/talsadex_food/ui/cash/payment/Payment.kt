/*
 * Runs the checkout step of a sale. It loads series, customers, tables, company and configuration
 * data through several view models. It keeps the chosen document type, customer, extra charge and
 * partial payments as Compose state, and derives the totals and the document series from that
 * state. The state and every change callback go to either a landscape tablet layout or a mobile
 * layout, chosen by device configuration. Payments build up as PaymentBox entries until their sum
 * covers the total with charge, and when a layout reports step 1 a person form opens over the
 * screen.
 */
package com.talsadex.talsadex_food.ui.cash.payment

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.models.api.Actions
import com.talsadex.talsadex_food.models.api.CustomerVariation
import com.talsadex.talsadex_food.models.api.Document
import com.talsadex.talsadex_food.models.api.PaymentBox
import com.talsadex.talsadex_food.models.api.PaymentMethodTypes
import com.talsadex.talsadex_food.models.api.Payments
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.models.api.SaleItem
import com.talsadex.talsadex_food.models.api.VariationRequest
import com.talsadex.talsadex_food.ui.cash.payment.deviceSizes.PaymentLandscape
import com.talsadex.talsadex_food.ui.cash.payment.deviceSizes.PaymentMobile
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.ui.maintenance.persons.FormPerson
import com.talsadex.talsadex_food.util.PaymentItemsHelper
import com.talsadex.talsadex_food.util.buildPaymentMethods
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.CompaniesViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.DesarrolladorViewModel
import com.talsadex.talsadex_food.viewModel.OrdenPaymentViewModel
import com.talsadex.talsadex_food.viewModel.PersonTablesViewModel
import com.talsadex.talsadex_food.viewModel.PosTablesViewModel
import com.talsadex.talsadex_food.viewModel.SearchCustomerViewModel
import com.talsadex.talsadex_food.viewModel.SendPaymentViewModel
import com.talsadex.talsadex_food.viewModel.SeriesViewModel
import com.talsadex.talsadex_food.viewModel.ShopViewModel
import com.talsadex.talsadex_food.viewModel.WhatsappViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Renders the payment screen for an order or, when isVariation is true, for a variation. Every
 * value derived below is recomputed on each recomposition from the state held here.
 */
@Composable
fun PaymentScreen(
    posTablesViewModel: PosTablesViewModel,
    cashViewModel: CashViewModel,
    orderId: String?,
    isEditing: Boolean,
    cashId: String?,
    isVariation: Boolean,
    allowCredit: Boolean = false,
    references: String = "",
    customerVariations: List<CustomerVariation>?,
    variationRequest: VariationRequest?,
    configurationsViewModel: ConfigurationViewModel,
    onNavigateToCash: () -> Unit,
    onTableIdCleared: () -> Unit
) {
    val context = LocalContext.current
    val activity = LocalActivity.current as ComponentActivity
    val floatingMessage = LocalFloatingMessageState.current
    // A missing saved id falls back to 0. The token and fqdn may be null, and the network loading
    // below runs only when both are non-empty.
    val savedId = GetAppPreferences.getSavedId(context) ?: 0
    val savedEstablishmentId = GetAppPreferences.getSavedEstablishmentId(context)
    val savedToken = GetAppPreferences.getSavedToken(context)
    val savedFqdn = GetAppPreferences.getSavedFqdn(context)


    // The literal text "null" counts as no order, the same as a null or blank id.
    val sanitizedTableId: String? = if (orderId == null || orderId == "null" || orderId.isBlank()) null else orderId


    val seriesViewModel = viewModel<SeriesViewModel>()
    val orderPaymentViewModel = viewModel<OrdenPaymentViewModel>()
    val whatsappViewModel = viewModel<WhatsappViewModel>()
    val sendPaymentViewModel = viewModel<SendPaymentViewModel>()
    val CompaniesViewModel = viewModel<CompaniesViewModel>()
    val DesarrolladorViewModel = viewModel<DesarrolladorViewModel>()
    val PersonTablesViewModel = viewModel<PersonTablesViewModel>()
    val searchCustomerViewModel = viewModel<SearchCustomerViewModel>()
    // Runs once when the screen enters composition. searchCustomerViewModel gets its API service
    // before its first search, and that search asks for the number 99999999 so the effect below
    // can preselect that client.
    LaunchedEffect(Unit){
        if (!savedToken.isNullOrEmpty() && !savedFqdn.isNullOrEmpty()) {
            seriesViewModel.RecordSeries(savedToken, savedFqdn)
            searchCustomerViewModel.initializeApiService(savedFqdn)
            searchCustomerViewModel.searchClientes(savedToken, "99999999")
            PersonTablesViewModel.RecordsTables(savedToken, savedFqdn)
            sendPaymentViewModel.initializeApiService(savedFqdn)
            orderPaymentViewModel.initializeApiService(savedFqdn)
            whatsappViewModel.initializeApiService(savedFqdn)
            cashViewModel.initializeApiService(savedFqdn)
            CompaniesViewModel.recordCompanies(savedToken, savedFqdn)
            DesarrolladorViewModel.recordDesarrollador(savedFqdn)
            configurationsViewModel.fetchConfigurations(savedToken, savedFqdn)
        }

    }
    val clientes by searchCustomerViewModel.clientes.collectAsState()
    val personTables by PersonTablesViewModel.personTables.observeAsState()
    val company by CompaniesViewModel.company.observeAsState()
    val desarrollador by DesarrolladorViewModel.desarrollador.observeAsState()
    val series by seriesViewModel.series.observeAsState(emptyList())
    val configurations = configurationsViewModel.configurations
    val establishment by posTablesViewModel.establishment.observeAsState()
    // selectedPerson, searchText and whatsapp change together. Wherever a client is picked,
    // searchText becomes "number - name" and whatsapp becomes the first nine digits of its
    // telephone.
    var selectedPerson by remember { mutableStateOf<Persons?>(null) }
    var searchText by remember { mutableStateOf("") }
    var whatsapp by remember { mutableStateOf("") }
    var searchQuery by remember { mutableStateOf("") }
    val emptyItems = emptyList<Any>()
    val emptyExtras = emptyList<Any>()
    // Ope holds the step a layout reports, and currentStep holds the width fraction used for the
    // person form. Ope == 1 opens that form.
    var Ope by remember { mutableIntStateOf(0) }
    var currentStep by remember { mutableFloatStateOf(0f) }
    // A variation always starts with document option "03". Otherwise the establishment default
    // applies, or "80" while the establishment is not loaded. Because remember is keyed on this
    // value, the user's choice resets whenever the default changes, for example once the
    // establishment arrives.
    val initialDocumentOption = if (isVariation) "03" else (establishment?.document_default ?: "80")
    var selectedDocumentOption by remember(initialDocumentOption) { mutableStateOf(initialDocumentOption) }
    // Set once a client has been preselected, so later changes to clientes, such as the results of
    // a typed search, do not replace the user's choice.
    val fueClienteVariosSeteado = remember { mutableStateOf(false) }
    // Compares digits only, so a stored number like "9999-9999" still matches. whatsapp keeps at
    // most nine digits of the telephone.
    LaunchedEffect(clientes) {
        if (!fueClienteVariosSeteado.value && clientes.isNotEmpty()) {
            val clienteVarios = clientes.find { it.number?.filter { c -> c.isDigit() } == "99999999" }
            if (clienteVarios != null) {
                selectedPerson = clienteVarios
                searchText = "${clienteVarios.number ?: ""} - ${clienteVarios.name ?: ""}"
                whatsapp = clienteVarios.telephone?.filter { it.isDigit() }?.take(9) ?: ""
                fueClienteVariosSeteado.value = true
            }
        }
    }
    // With option "01", only clients that pass the isRUC check may stay selected: identity type
    // "6" or an 11-digit number. Any other selection is cleared along with its text fields. For
    // example, a client with an 8-digit number and type "1" is dropped.
    LaunchedEffect(selectedDocumentOption, selectedPerson) {
        if (selectedDocumentOption == "01" && selectedPerson != null) {
            val number = selectedPerson?.number?.filter { it.isDigit() } ?: ""
            val isRUC = selectedPerson?.identity_document_type_id == "6" || number.length == 11
            if (!isRUC) {
                selectedPerson = null
                searchText = ""
                whatsapp = ""
            }
        }
    }
    // Applies the same isRUC rule as the effect above to the list, then matches searchText against
    // name or number, ignoring case. A blank search keeps every client.
    val clientesFiltradosPorDoc = clientes.filter {
        if (selectedDocumentOption == "01") {
            val number = it.number?.filter { c -> c.isDigit() } ?: ""
            it.identity_document_type_id == "6" || number.length == 11
        } else {
            true
        }
    }.filter {
        val query = searchText
        if (query.isBlank()) true else {
            (it.name?.contains(query, ignoreCase = true) == true) ||
            (it.number?.contains(query, ignoreCase = true) == true)
        }
    }
    val seriesNumeradores by seriesViewModel.seriesNumeration.observeAsState(emptyMap())

    // Maps the document option to its series prefix. Any other option gives an empty prefix, so
    // selectedSerie below stays empty.
    val prefix = when (selectedDocumentOption) {
        "80" -> "NV"
        "01" -> "F"
        "03" -> "B"
        else -> ""
    }

    val availableSeries = seriesNumeradores
    // Picks the first numerator key, in map order, that starts with the prefix, ignoring case. For
    // example, option "01" with keys NV01 and F001 picks "F001".
    val selectedSerie = remember(availableSeries, selectedDocumentOption) {
        if (prefix.isNotEmpty() && availableSeries.keys.isNotEmpty()) {
            availableSeries.keys.find { it.uppercase().startsWith(prefix.uppercase()) } ?: ""
        } else {
            ""
        }
    }
    val numeroSerie = remember(availableSeries, selectedSerie) { availableSeries[selectedSerie]?.toString() ?: "" }
    // With F001 mapped to 45 this yields "F001-45". If either part is missing, the series shown is
    // empty.
    val serieCompleta = if (selectedSerie.isNotEmpty() && numeroSerie.isNotEmpty()) "$selectedSerie-$numeroSerie" else ""
    // Remembered, so the date stays fixed for as long as this composition lives, even across
    // midnight.
    val today = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()) }

    // Takes the first API series that passes any of three tests: its number starts with the
    // prefix, its number equals the chosen key, or its document_type_id equals the option. With an
    // empty prefix every number passes the first test. With no match the id is 0.
    val serieIdFromApi = remember(series, selectedSerie, prefix, selectedDocumentOption) {
        series.find {
            val num = it.number ?: ""
            num.startsWith(prefix, ignoreCase = true) ||
            num.equals(selectedSerie, ignoreCase = true) ||
            (it.document_type_id == selectedDocumentOption)
        }?.id ?: 0
    }

    // Scoped to the activity, so this product list is the same instance other screens of that
    // activity use, not one created for this screen.
    val sharedShopViewModel = viewModel<ShopViewModel>(activity)
    val productsOrdenViewModel = sharedShopViewModel.products
    val localOrden = cashViewModel.localOrden
    // Products from the shared shop take precedence; the cash order is the fallback
    val products = remember(productsOrdenViewModel, localOrden) {
        if (productsOrdenViewModel.isEmpty()) cashViewModel.localOrden else productsOrdenViewModel
    }
    // Keyed on the list size, so the logging runs again only when the count changes, not when
    // quantities are edited.
    LaunchedEffect(products.size) {
        Log.d( "PaymentScreen", "Productos seleccionados en Payment: ${products.size}" )
        products.forEach { product -> Log.d( "PaymentScreen",
                "Producto: ${product.product.description}, cantidad: ${product.quantity}, total: ${product.product.price * product.quantity}" )
        }
    }


    var paymentDescription by remember { mutableStateOf("") }
    var chargeInput by remember { mutableStateOf("") }
    var chargeMode by remember { mutableStateOf(ChargeMode.PERCENT) }
    // Variations use totalvariation as their base, all other orders use total.
    val totalOriginal = if (isVariation) cashViewModel.totalvariation else cashViewModel.total

    // Commas are accepted as decimal separators, unparsable input counts as 0, and negative
    // results are lifted to 0. With a total of 200, PERCENT "10" gives 20, AMOUNT "5,5" gives 5.5
    // and PERCENT "-10" gives 0.
    val chargeValue = remember(totalOriginal, chargeMode, chargeInput) {
        (chargeInput.replace(',', '.').toDoubleOrNull() ?: 0.0).let { v ->
            when (chargeMode) {
                ChargeMode.PERCENT -> (v / 100.0) * totalOriginal
                ChargeMode.AMOUNT -> v
            }
        }.coerceAtLeast(0.0)
    }

    val totalConCargo = totalOriginal + chargeValue




    // payments drives the balance. paymentDetails only receives entries from the landscape add
    // action.
    var payments by remember { mutableStateOf(listOf<PaymentBox>()) }
    var paymentDetails by remember { mutableStateOf(listOf<PaymentBox>()) }
    var selectedMethod by remember { mutableStateOf<PaymentMethodTypes?>(null) }
    var enterAmount by remember { mutableStateOf("") }

    val totalPagado = payments.sumOf { it.amount }
    // Never negative: with 220 due, 100 paid leaves 120 and 250 paid leaves 0.
    val remaining = (totalConCargo - totalPagado).coerceAtLeast(0.0)

    var sendError by remember { mutableStateOf("") }
    var barcodeFinalImage by remember { mutableStateOf("") }
    // Prefill the amount input with the pending balance
    LaunchedEffect(remaining) {
        enterAmount = String.format(Locale.US, "%.2f", remaining)
    }
    val deviceConfiguration = rememberDeviceConfiguration()
    var showConfirmation by remember { mutableStateOf(false) }
    var isProcessing by remember { mutableStateOf(false) }
    // Rebuilt only when the configuration value changes. A null configuration passes null for
    // every provider.
    val enabledPaymentMethods = remember(configurations.value) {
        val cfg = configurations.value
        buildPaymentMethods(
            cfg?.yape,
            cfg?.plin,
            cfg?.izipay,
            cfg?.openpay,
            cfg?.nubiz,
            cfg?.culqi
        )
    }

    var showErrorDialog by remember { mutableStateOf(false) }
    val ordenId = cashViewModel.allOrden
    Log.d("PaymentScreen", "Renderizando PaymentScreen con ordenId: $ordenId")
    // Goes back to the cash screen. The cart then holds the orders merged in for this payment, so it
    // is cleared when the payment came from an existing order; the cash screen reloads them.
    fun onRegresar() {
        onNavigateToCash()
        if (sanitizedTableId != null) {
            cashViewModel.clearAll()
        }
    }

    BackHandler(enabled = true) {
        onRegresar()
    }

    // Runs once the sale note or document has been saved: links it to the order (which frees the
    // table), sends the receipt by WhatsApp when the number has 9 digits, then clears the cart and
    // goes back to the cash screen. A failed save keeps everything and shows the error dialog.
    fun savePaymentConfirmation(ok: Boolean, ordenId: Int, documentId: Int?, serie: String?, isNoteSale: Boolean, amount: Double) {
        isProcessing = false
        showConfirmation = false
        if (!ok) {
            showErrorDialog = true
            return
        }
        val token = savedToken.orEmpty()
        orderPaymentViewModel.orderPayment(token, selectedPerson?.id ?: 1, listOf(Document(documentId ?: 0, isNoteSale)), ordenId) { success ->
            if (!success) Log.e("PaymentScreen", "Error al guardar orderPayment en servidor")
        }
        if (whatsapp.length == 9) {
            val message = "Su comprobante de pago electrónico $serie por ${String.format(Locale.US, "%.2f", amount)} de *${company?.name}*, ha sido generado correctamente a través del facturador electrónico de *${desarrollador ?: ""}*"
            whatsappViewModel.sendWhatsapp(token = token, message = message, documentId = documentId ?: 1,
                documentTypeId = if (isNoteSale) "80" else selectedDocumentOption, sender = "talsadex", customer_telephone = whatsapp) { success ->
                if (success) Log.d("PaymentScreen", "Whatsapp enviado con éxito")
            }
        }
        payments = emptyList()
        cashViewModel.clearAll()
        onTableIdCleared()
        onNavigateToCash()
    }

    // Saves the sale: the order first when there is none yet (a direct sale), then the sale note
    // ("80", POST sale-note) or the electronic document (POST documents) with the cart's items,
    // their totals and the payments; a sale with no payment added is paid in full with the chosen
    // method, or cash.
    fun saveSale(print: Boolean, isNoteSale: Boolean) {
        val token = savedToken
        if (token.isNullOrEmpty() || isProcessing) return
        val person = selectedPerson ?: return
        isProcessing = true
        fun issue(ordenId: Int) {
            val items = PaymentItemsHelper.formatearItems(products, 18.0, establishment?.id ?: 1, ordenId, cashId?.toIntOrNull())
            val boxes = payments.ifEmpty {
                listOf(PaymentBox(date = today, method = selectedMethod?.description ?: "Efectivo",
                    method_payment_id = selectedMethod?.id ?: "01", amount = totalConCargo))
            }
            sendPaymentViewModel.postSale(
                token = token, print = print, documentTypeId = if (isNoteSale) "80" else selectedDocumentOption,
                prefix = prefix, allOrdens = cashViewModel.allOrden, customerId = person.id, date = today,
                establishmentId = savedEstablishmentId ?: 0, ordenId = ordenId, cashId = cashId?.toIntOrNull(),
                items = items, boxes = boxes, seriesId = serieIdFromApi, total = totalConCargo, charge = chargeValue,
                userId = savedId, variation = isVariation
            ) { ok, documentId, number ->
                savePaymentConfirmation(ok, ordenId, documentId, number, isNoteSale, totalConCargo)
            }
        }
        val existingOrder = sanitizedTableId?.toIntOrNull()
        if (existingOrder != null) {
            issue(existingOrder)
        } else {
            cashViewModel.sendOrderCash(token, null, null, references, allowCredit, true) { result ->
                val newOrder = result.id
                if (result.success && newOrder != null && newOrder > 0) {
                    issue(newOrder)
                } else {
                    isProcessing = false
                    floatingMessage.show(message = result.message ?: "Error desconocido", type = FloatingMessageType.Error)
                }
            }
        }
    }
    fun savePayment(print: Boolean) = saveSale(print, isNoteSale = true)
    fun saveDocument(print: Boolean) = saveSale(print, isNoteSale = false)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only TabletLandscape gets the landscape layout; every other configuration uses the
        // mobile one.
        when (deviceConfiguration) {
            DeviceConfiguration.TabletLandscape -> {
                PaymentLandscape(
                    posTablesViewModel,
                    enabledPaymentMethods,
                    selectedDocumentOption,
                    { option -> selectedDocumentOption = option },
                    searchText,
                    { text ->
                        searchText = text
                        // Typing drops the current client and searches remotely with the new text.
                        // Blank text or a missing token skips the request, but the local filter
                        // above still applies.
                        selectedPerson = null
                        whatsapp = ""
                        if (!savedToken.isNullOrEmpty() && text.isNotBlank()) {
                            searchCustomerViewModel.searchClientes(savedToken, text)
                        }
                    },
                    serieCompleta,
                    today,
                    clientesFiltradosPorDoc,
                    selectedPerson,
                    { person: Persons? ->
                        selectedPerson = person
                        // Picking a person in the landscape layout also refills whatsapp; the
                        // mobile callback sets only the person.
                        whatsapp = person?.telephone?.filter { ch -> ch.isDigit() }?.take(9) ?: ""
                    },
                    whatsapp,
                    { whatsapp = it },
                    searchQuery,
                    { searchQuery = it },
                    totalConCargo,
                    remaining,
                    payments,
                    { payments = it },
                    selectedMethod,
                    { selectedMethod = it },
                    enterAmount,
                    { enterAmount = it },
                    paymentDescription,
                    { paymentDescription = it },
                    {
                        // An entry is added only when a method is chosen and 0 < amount <=
                        // remaining, both rounded to cents. With 120 remaining, "150" or "abc" is ignored. On success the
                        // method and description are cleared, and the new balance then refills the
                        // amount field through the effect above.
                        val amount = enterAmount.replace(',', '.').toDoubleOrNull() ?: 0.0
                        val method = selectedMethod
                        if (method != null && amount > 0.0 && Math.round(amount * 100) <= Math.round(remaining * 100)) {
                            val box = PaymentBox(
                                date = today,
                                method = method.description,
                                method_payment_id = method.id,
                                operation_number = paymentDescription.takeIf { it.isNotBlank() },
                                amount = amount
                            )
                            payments = payments + box
                            paymentDetails = paymentDetails + box
                            selectedMethod = null
                            paymentDescription = ""
                        }
                    },
                    { onRegresar() },
                    isProcessing,
                    showConfirmation,
                    { showConfirmation = it },
                    showErrorDialog,
                    { showErrorDialog = it },
                    { savePayment(it) },
                    { saveDocument(it) },
                    isVariation,
                    { step: Int, fraction: Float ->
                        Ope = step
                        currentStep = fraction
                    }
                )
            }

            else -> {
                // Besides the landscape inputs, the mobile layout receives the configuration, the
                // token, totalConCargo and the charge controls.
                PaymentMobile(
                    configurations.value,
                    posTablesViewModel,
                    enabledPaymentMethods,
                    selectedDocumentOption,
                    { selectedDocumentOption = it },
                    serieCompleta,
                    today,
                    savedToken,
                    clientesFiltradosPorDoc,
                    selectedPerson,
                    { person: Persons? -> selectedPerson = person },
                    { step: Int, fraction: Float ->
                        Ope = step
                        currentStep = fraction
                    },
                    whatsapp,
                    { whatsapp = it },
                    searchQuery,
                    { searchQuery = it },
                    totalConCargo,
                    totalPagado,
                    remaining,
                    payments,
                    { payments = it },
                    selectedMethod,
                    { selectedMethod = it },
                    enterAmount,
                    { enterAmount = it },
                    paymentDescription,
                    { paymentDescription = it },
                    chargeInput,
                    { chargeInput = it },
                    chargeMode,
                    { newMode: ChargeMode ->
                        // Convert the current charge between percent and amount when the mode changes
                        if (newMode != chargeMode) {
                            // Rewrites the input so the charge keeps its value across the switch.
                            // With a total of 200, an AMOUNT of 20 becomes PERCENT "10.00", and
                            // switching back gives "20.00". Unparsable input or a zero total
                            // leaves the text unchanged and only switches the mode.
                            val current = chargeInput.replace(',', '.').toDoubleOrNull()
                            if (current != null && totalOriginal > 0.0) {
                                val converted = when (newMode) {
                                    ChargeMode.PERCENT -> current / totalOriginal * 100.0
                                    ChargeMode.AMOUNT -> current / 100.0 * totalOriginal
                                }
                                chargeInput = String.format(Locale.US, "%.2f", converted)
                            }
                            chargeMode = newMode
                        }
                    },
                    {
                        // Same checks as the landscape action, but the box goes only into
                        // payments.
                        val amount = enterAmount.replace(',', '.').toDoubleOrNull() ?: 0.0
                        val method = selectedMethod
                        if (method != null && amount > 0.0 && Math.round(amount * 100) <= Math.round(remaining * 100)) {
                            payments = payments + PaymentBox(
                                date = today,
                                method = method.description,
                                method_payment_id = method.id,
                                operation_number = paymentDescription.takeIf { it.isNotBlank() },
                                amount = amount
                            )
                            selectedMethod = null
                            paymentDescription = ""
                        }
                    },
                    { onRegresar() },
                    isProcessing,
                    showConfirmation,
                    { showConfirmation = it },
                    showErrorDialog,
                    { showErrorDialog = it },
                    isVariation,
                    { savePayment(it) },
                    { saveDocument(it) }
                )
            }
            }

    }
    // Shown only after the person tables have loaded. The form width follows currentStep, and its
    // height is 90 percent of the screen.
    if (Ope == 1 && personTables != null) {
        FormPerson(
            countries = personTables!!.countries,
            departments = personTables!!.departments,
            provinces = personTables!!.provinces,
            districts = personTables!!.districts,
            identityDocumentTypes = personTables!!.identity_document_types,
            onCancelar = { Ope = 0 },
            token = savedToken.orEmpty(),
            itemKey = 0,
            onRecargar = {
                // Refreshes the customer list using the current search text.
                if (!savedToken.isNullOrEmpty()) {
                    searchCustomerViewModel.searchClientes(savedToken, searchText)
                }
            },
            onSuccess = { newClient: Persons ->
                // Prefer the already loaded client with the same document number
                val existing = clientes.find {
                    it.number?.filter { c -> c.isDigit() } == newClient.number?.filter { c -> c.isDigit() }
                }
                val client = existing ?: newClient
                selectedPerson = client
                searchText = "${client.number ?: ""} - ${client.name ?: ""}"
                whatsapp = client.telephone?.filter { it.isDigit() }?.take(9) ?: ""
                fueClienteVariosSeteado.value = true
                Ope = 0
            },
            personType = selectedDocumentOption,
            modifier = Modifier
                .fillMaxWidth(currentStep)
                .fillMaxHeight(0.9f),
            initialNumber = if (selectedPerson == null) extractNumberFromSearch(searchText) else ""
        )
    }
}

/**
 * The document number typed before the first "-" of a search text: "12345678 - NOMBRE" gives
 * "12345678", "A1B2" gives "12" and text with no digits gives "".
 */
fun extractNumberFromSearch(text: String): String {
    // Toma solo lo que va antes del primer "-" (por si viene en formato "12345678 - NOMBRE")
    val beforeDash = text.substringBefore("-", text)
    // Filtra todo lo que NO sea dígito y elimina espacios al inicio/fin
    return beforeDash.filter { it.isDigit() }.trim()
}

/**
 * Posts a sale with the screen's values mapped onto the request fields of SendPaymentViewModel:
 * document "80" as a sale note (POST sale-note), any other type as an electronic document (POST
 * documents). The taxed, exonerated and IGV totals are summed from the items; the payments are the
 * boxes, and what they pay over the total is the difference (change). Used by the one-payment and
 * the split-bill screens.
 */
internal fun SendPaymentViewModel.postSale(
    token: String, print: Boolean, documentTypeId: String, prefix: String, allOrdens: Boolean,
    customerId: Int, date: String, establishmentId: Int, ordenId: Int?, cashId: Int?,
    items: List<SaleItem>, boxes: List<PaymentBox>, seriesId: Int, total: Double, charge: Double,
    userId: Int, variation: Boolean, isSplitPayment: Boolean? = null,
    onResult: (Boolean, Int?, String?) -> Unit
) {
    val actions = Actions("a4")
    val exempt = items.sumOf { if (it.affectation_igv_type_id == "20") it.total_value else 0.0 }
    val affected = items.sumOf { if (it.affectation_igv_type_id == "10") it.total_value else 0.0 }
    val totalIgv = items.sumOf { it.total_igv }
    val pays = boxes.map { Payments(date, it.amount, it.method_payment_id) }
    val difference = (boxes.sumOf { it.amount } - total).coerceAtLeast(0.0)
    val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
    if (documentTypeId == "80") {
        savePayment(
            printerOn = print, token = token, actions = actions, allOrdens = allOrdens,
            afectar_caja = true, attributes = emptyList(), boxes = boxes, charges = emptyList(),
            currency_type_id = "PEN", orden_id = ordenId, customer_id = customerId, date_of_issue = date,
            difference = difference, discounts = emptyList(), establishment_id = establishmentId,
            exchange_rate_sale = 1.0, cash_id = cashId ?: 0, guides = emptyList(), is_split_payment = isSplitPayment,
            items = items, method_pay = boxes.first().method, operation_type_id = "0101", payments = pays, prefix = prefix,
            restaurant = true, series_id = seriesId, time_of_issue = time, subtotal = affected + exempt,
            total = total, total_advances = 0.0, total_base_isc = 0.0, total_base_other_taxes = 0.0,
            total_charge = charge, total_discount = 0.0, total_exonerated = exempt, total_exportation = 0.0,
            total_free = 0.0, total_igv = totalIgv, total_isc = 0.0, total_other_taxes = 0.0,
            total_payment = total, total_prepayment = 0.0, total_rounded = 0.0, total_taxed = affected,
            total_taxes = totalIgv, total_unaffected = 0.0, total_value = affected + exempt, generate = false,
            total_balance = 0.0, tasadefault = 0.0, month = 0, user_id = userId,
            variation = variation, onResult = onResult
        )
    } else {
        saveDocument(
            token = token, actions = actions, document_type_id = documentTypeId, afectar_caja = true,
            allOrdens = allOrdens, attributes = emptyList(), boxes = boxes, charges = emptyList(),
            currency_type_id = "PEN", customer_id = customerId, number = "#", date_of_issue = date,
            payment_condition_id = "01", discounts = emptyList(), establishment_id = establishmentId,
            exchange_rate_sale = 1.0, guides = emptyList(), is_split_payment = isSplitPayment, items = items,
            method_pay = boxes.first().method, operation_type_id = "0101", payments = pays, restaurant = true,
            series_id = seriesId, time_of_issue = time, total = total, subtotal = affected + exempt, printerOn = print,
            total_base_isc = 0.0, total_base_other_taxes = 0.0, total_charge = charge, total_discount = 0.0,
            total_exonerated = exempt, total_exportation = 0.0, total_free = 0.0, total_igv = totalIgv,
            total_isc = 0.0, total_other_taxes = 0.0, total_payment = total, total_prepayment = 0.0,
            total_rounded = 0.0, total_taxed = affected, total_taxes = totalIgv, total_unaffected = 0.0,
            total_value = affected + exempt, total_base_igv = affected, user_id = userId,
            generar_document = "1", orden_id = ordenId, cash_id = cashId,
            payment_method_type_id = boxes.first().method_payment_id, variation = variation, onResult = onResult
        )
    }
}
