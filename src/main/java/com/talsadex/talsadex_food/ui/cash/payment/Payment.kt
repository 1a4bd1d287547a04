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
import com.talsadex.talsadex_food.models.api.PaymentBox
import com.talsadex.talsadex_food.models.api.PaymentMethodTypes
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.models.api.VariationRequest
import com.talsadex.talsadex_food.ui.cash.payment.deviceSizes.PaymentLandscape
import com.talsadex.talsadex_food.ui.cash.payment.deviceSizes.PaymentMobile
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.ui.person.FormPerson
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
    tableId: String?,
    isEditing: Boolean,
    customerId: String?,
    isVariation: Boolean,
    allowCredit: Boolean = false,
    tableName: String = "",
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


    // The literal text "null" counts as no table, the same as a null or blank id.
    val sanitizedTableId: String? = if (tableId == null || tableId == "null" || tableId.isBlank()) null else tableId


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
    val actions = Actions("a4")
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
    var APIwhatsapp by remember { mutableStateOf(false) }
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

    var showPreview by remember { mutableStateOf(false) }
    val ordenId = cashViewModel.allOrden
    Log.d("PaymentScreen", "Renderizando PaymentScreen con ordenId: $ordenId")
    // Clears the saved-activity flag first. A variation goes back by switching the cash tab to 0.
    // Otherwise a non-null table triggers refreshSuperseller before the screen navigates to cash.
    fun onRegresar() {
        cashViewModel.setActividadGuardada(false)
        if(isVariation) {
            cashViewModel.setSelectedTab(0, false, isVariation = true)
        }else{
            if (tableId != null) {
                cashViewModel.refreshSuperseller("SUPERSELLER TABLE", tableId)
            }
            onNavigateToCash()
        }
    }

    // System back always calls onNavigateToCash directly and does not run onRegresar.
    BackHandler(enabled = true) {
        onNavigateToCash()
    }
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
                    totalOriginal,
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
                        // remaining. With 120 remaining, "150" or "abc" is ignored. On success the
                        // method and description are cleared, and the new balance then refills the
                        // amount field through the effect above.
                        val amount = enterAmount.replace(',', '.').toDoubleOrNull() ?: 0.0
                        val method = selectedMethod
                        if (method != null && amount > 0.0 && amount <= remaining) {
                            val box = PaymentBox(
                                method = method,
                                amount = amount,
                                description = paymentDescription,
                                date = today
                            )
                            payments = payments + box
                            paymentDetails = paymentDetails + box
                            selectedMethod = null
                            paymentDescription = ""
                        }
                    },
                    { onRegresar() },
                    isProcessing,
                    APIwhatsapp,
                    { APIwhatsapp = it },
                    showPreview,
                    { showPreview = it },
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
                    totalOriginal,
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
                        if (method != null && amount > 0.0 && amount <= remaining) {
                            payments = payments + PaymentBox(
                                method = method,
                                amount = amount,
                                description = paymentDescription,
                                date = today
                            )
                            selectedMethod = null
                            paymentDescription = ""
                        }
                    },
                    { onRegresar() },
                    isProcessing,
                    APIwhatsapp,
                    { APIwhatsapp = it },
                    showPreview,
                    { showPreview = it },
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
            Modifier
                .fillMaxWidth(currentStep)
                .fillMaxHeight(0.9f),
            personTables!!.countries,
            personTables!!.departments,
            personTables!!.provinces,
            personTables!!.districts,
            personTables!!.identity_document_types,
            { Ope = 0 },
            {
                // Refreshes the customer list using the current search text.
                if (!savedToken.isNullOrEmpty()) {
                    searchCustomerViewModel.searchClientes(savedToken, searchText)
                }
            },
            { newClient: Persons ->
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
            selectedDocumentOption,
            if (selectedPerson == null) extractNumberFromSearch(searchText) else ""
        )
    }
}
