/*
 * Runs the split-payment screen. Up to five accounts take products from the current order, and
 * each account has its own document type, customer and payment method. On confirmation every
 * account that has products is saved as a separate sale document. SplitPaymentScreen holds the
 * shared state (account list, saving flag, tab step, order id) and switches between a landscape
 * and a mobile layout. It overlays a customer form at step 1 or a print confirmation at step 2.
 * Confirming runs confirmSplitPayment, which first obtains an order id through
 * crearOrdenMesaSiNoExiste and then saves the accounts strictly one after another through
 * procesarCuenta. Only after the last save answers does it clear the cash order and table and
 * navigate back.
 */
package com.talsadex.talsadex_food.ui.cash.splitPayment

import android.content.Context
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.models.api.Actions
import com.talsadex.talsadex_food.models.api.Document
import com.talsadex.talsadex_food.models.api.PaymentBox
import com.talsadex.talsadex_food.models.api.PaymentMethodTypes
import com.talsadex.talsadex_food.models.api.SaleItem
import com.talsadex.talsadex_food.models.api.Serie
import com.talsadex.talsadex_food.models.domain.SplitAccountUiState
import com.talsadex.talsadex_food.ui.cash.splitPayment.deviceSizes.LandscapeSplitPaymentScreen
import com.talsadex.talsadex_food.ui.cash.splitPayment.deviceSizes.MobileSplitPaymentScreen
import com.talsadex.talsadex_food.ui.components.dialogs.ConfirmationPrint
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.ui.maintenance.persons.FormPerson
import com.talsadex.talsadex_food.ui.cash.payment.postSale
import com.talsadex.talsadex_food.util.MoneySplitHelper
import com.talsadex.talsadex_food.util.PaymentItemsHelper
import com.talsadex.talsadex_food.util.convertLocalOrdenToItemsFood
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.OrdenPaymentViewModel
import com.talsadex.talsadex_food.viewModel.PersonTablesViewModel
import com.talsadex.talsadex_food.viewModel.SearchCustomerViewModel
import com.talsadex.talsadex_food.viewModel.SendPaymentViewModel
import com.talsadex.talsadex_food.viewModel.SeriesViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads credentials from shared preferences, starts the view models' API services and keeps all
 * screen state in remember blocks, so the accounts survive recomposition but not leaving the
 * screen. ordenId and cashId arrive as strings, and the literal "null" is treated like a missing
 * order.
 */
@Composable
fun SplitPaymentScreen(
    cashViewModel: CashViewModel,
    configurationsViewModel: ConfigurationViewModel,
    ordenId: String?,
    cashId: String?,
    onNavigateToCash: () -> Unit,
    onTableIdCleared: () -> Unit
) {
    val context = LocalContext.current
    val floatingMessageState = LocalFloatingMessageState.current

    // Token, user id and establishment id all come from the same private preferences file. A
    // missing or unparsable id falls back to 0 instead of failing.
    val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val token = sharedPreferences.getString("token", null)
    val fqdn = getSavedFqdn(context)
    // Login stores both ids as Int; a missing one becomes 0.
    val userId = sharedPreferences.getInt("id", 0)
    val establishmentId = sharedPreferences.getInt("establishment_id", 0)

    // Only whether a token exists is logged, not its value.
    Log.d(
        "SplitPaymentScreen",
        "Token presente: ${!token.isNullOrEmpty()}, FQDN: $fqdn, User ID: $userId, Establishment ID: $establishmentId, Orden ID: $ordenId, Cash ID: $cashId"
    )

    val searchCustomerViewModel: SearchCustomerViewModel = viewModel()
    val sendPaymentViewModel: SendPaymentViewModel = viewModel()
    val seriesViewModel: SeriesViewModel = viewModel()
    val personTablesViewModel: PersonTablesViewModel = viewModel()
    val orderPaymentViewModel: OrdenPaymentViewModel = viewModel()

    // Keyed on fqdn, so the services and the person-table and series loads start once per host.
    // Nothing is loaded when either the token or the host is missing, which leaves series empty
    // and personTables null.
    LaunchedEffect(fqdn) {
        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
            searchCustomerViewModel.initializeApiService(fqdn)
            sendPaymentViewModel.initializeApiService(fqdn)
            orderPaymentViewModel.initializeApiService(fqdn)
            personTablesViewModel.RecordsTables(token, fqdn)
            seriesViewModel.RecordSeries(token, fqdn)
        }
    }

    val clientes by searchCustomerViewModel.clientes.collectAsState()
    val isLoadingClietes by searchCustomerViewModel.isLoading.collectAsState()
    // series is kept as a State object rather than unwrapped, so the save chain reads the latest
    // value when each account is processed.
    val series = seriesViewModel.series.observeAsState(emptyList())
    val personTables by personTablesViewModel.personTables.observeAsState()

    // Five empty accounts exist from the start. The save step later drops every account without
    // products, so unused slots produce no document.
    val splitAccounts = remember { mutableStateOf(List(5) { SplitAccountUiState() }) }

    // Blocks a second confirmation while the save chain is still running. It is reset only when
    // the chain finishes or order creation fails.
    val isSaving = remember { mutableStateOf(false) }
    val printEnabled = remember { mutableStateOf(true) }
    // 0 shows only the layout, 1 overlays the customer form and 2 overlays the print confirmation.
    val tabStep = remember { mutableIntStateOf(0) }
    // Keyed on ordenId, so a new order id resets it. A blank, non-numeric or literal "null" id
    // leaves it null, which later makes crearOrdenMesaSiNoExiste create an order first. For
    // example "42" gives 42 and "null" gives null.
    val saleNoteId = remember(ordenId) {
        mutableStateOf(
            ordenId?.takeIf { it != "null" && it.isNotBlank() }?.toIntOrNull()
        )
    }
    // -1 means no account is waiting for a customer. The form callbacks write back only when the
    // index lies inside the account list.
    val selectedAccountIndex = remember { mutableIntStateOf(-1) }
    // Fraction of the screen width used by the overlays. The landscape layout sets it to 0.5 or
    // 0.4, and the mobile layout always sets it to 0.9.
    val widthForm = remember { mutableFloatStateOf(0f) }

    // Document type code preloaded into the customer form. It is derived from the account's
    // document type when the form is opened and reset to null when the form closes.
    val documentType = remember { mutableStateOf<String?>(null) }

    val configuration = rememberDeviceConfiguration()
    // configurations can be null before it loads. In that case only cash is offered, because every
    // optional method is dropped by listOfNotNull.
    val configurations by configurationsViewModel.configurations

    // Only the payment methods enabled in the configuration are offered, cash always
    val listPaymentMethod = listOfNotNull(
        PaymentMethodTypes(true, "0", "Efectivo", false, "01", 0),
        configurations?.takeIf { it.yape }?.let { PaymentMethodTypes(it.yape, "0", "Yape", false, "11", 0) },
        configurations?.takeIf { it.plin }?.let { PaymentMethodTypes(it.plin, "0", "Plin", false, "12", 0) },
        configurations?.takeIf { it.izipay }?.let { PaymentMethodTypes(it.izipay, "0", "Tarjeta: IziPay", true, "16", 0) },
        configurations?.takeIf { it.openpay }?.let { PaymentMethodTypes(it.openpay, "0", "Tarjeta: OpenPay", false, "17", 0) },
        configurations?.takeIf { it.nubiz }?.let { PaymentMethodTypes(it.nubiz, "0", "Tarjeta: Niubiz", false, "18", 0) },
        configurations?.takeIf { it.culqi }?.let { PaymentMethodTypes(it.culqi, "0", "Tarjeta: Culqui", true, "02", 0) },
    )

    // The same Actions value is passed to every save request in the chain.
    val couta = Actions("a4")

    // Leaving the screen clears the cash view model's order only when the screen was opened for an
    // existing order id. A fresh order keeps its local products.
    fun regresar() {
        onNavigateToCash()
        if (!ordenId.isNullOrEmpty() && ordenId != "null") {
            cashViewModel.clearAll()
        }
    }

    // Back presses are always intercepted, so system back follows the same clearing rule as the
    // on-screen back button.
    BackHandler(true) {
        regresar()
    }

    // Replaces one account by building a new list instead of mutating the old one, so
    // mutableStateOf sees a new value and recomposes. The index must lie within the five slots or
    // the assignment throws.
    fun updateAccount(index: Int, updatedAccount: SplitAccountUiState) {
        val newList = splitAccounts.value.toMutableList()
        newList[index] = updatedAccount
        splitAccounts.value = newList
    }

    // A missing token is sent as an empty string; the search is not skipped.
    fun onBuscarCliente(query: String) {
        searchCustomerViewModel.searchClientes(token?: "", query)
    }

    fun clearClientes() {
        searchCustomerViewModel.clearClientes()
    }

    // Errors reported by the child layouts appear as floating error messages.
    fun onError(message: String) {
        floatingMessageState.show(message, FloatingMessageType.Error)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Only a landscape tablet gets the landscape layout. Every other configuration falls
        // through to the mobile layout.
        when(configuration) {
            DeviceConfiguration.TabletLandscape -> {
                // The callbacks here are wired the same way as in the mobile branch except for the
                // overlay widths: 0.5 for the print step and 0.4 for the customer form.
                LandscapeSplitPaymentScreen(
                    onClose = { regresar() },
                    cashViewModel = cashViewModel,
                    metodosPago = listPaymentMethod,
                    accounts = splitAccounts.value,
                    clientes = clientes,
                    isLoadingClientes = isLoadingClietes,
                    onAccountChange = { index, updatedAccount ->
                        updateAccount(index, updatedAccount)
                    },
                    onSearchCustomer = { query -> onBuscarCliente(query) },
                    onClearClientes = { clearClientes() },
                    onConfirmSplitPayment = { printConfirmation ->
                        printEnabled.value = printConfirmation
                        tabStep.intValue = 2
                        widthForm.floatValue = .50f
                    },
                    onValidationError = { message -> onError(message) },
                    isSending = isSaving.value,
                    onAddShow = { step, index, docType ->
                        selectedAccountIndex.intValue = index
                        documentType.value = when (docType) {
                            "FACTURA" -> "01"
                            "BOLETA" -> "03"
                            else -> "80"
                        }
                        tabStep.intValue = step
                        widthForm.floatValue = .40f
                    })
            }
            else -> {
                // Same wiring with both overlays at 90 percent width. Choosing a document type
                // maps FACTURA to "01", BOLETA to "03" and anything else to "80", the same mapping
                // procesarCuenta applies when saving.
                MobileSplitPaymentScreen(
                    onClose = { regresar() },
                    cashViewModel = cashViewModel,
                    metodosPago = listPaymentMethod,
                    accounts = splitAccounts.value,
                    clientes = clientes,
                    isReadOnly = isLoadingClietes,
                    onAccountChange = { index, updatedAccount ->
                        updateAccount(index, updatedAccount)
                    },
                    onSearchCustomer = { query -> onBuscarCliente(query) },
                    onClearClientes = { clearClientes() },
                    onConfirmSplitPayment = { printConfirmation ->
                        printEnabled.value = printConfirmation
                        tabStep.intValue = 2
                        widthForm.floatValue = .90f
                    },
                    onValidationError = { message -> onError(message) },
                    isSending = isSaving.value,
                    onAddShow = { step, index, docType ->
                        selectedAccountIndex.intValue = index
                        documentType.value = when (docType) {
                            "FACTURA" -> "01"
                            "BOLETA" -> "03"
                            else -> "80"
                        }
                        tabStep.intValue = step
                        widthForm.floatValue = .90f
                    })
            }
        }

        // The form appears only once the person tables have loaded. While they are null at step 1,
        // nothing is overlaid and the step stays at 1.
        if (tabStep.intValue == 1 && personTables != null) {
            FormPerson(
                modifier = Modifier
                    .fillMaxWidth(widthForm.floatValue)
                    .fillMaxHeight(.90f),
                countries = personTables!!.countries,
                departments = personTables!!.departments,
                provinces = personTables!!.provinces,
                districts = personTables!!.districts,
                identityDocumentTypes = personTables!!.identity_document_types,
                onCancelar = {
                    tabStep.intValue = 0
                    selectedAccountIndex.intValue = -1
                    documentType.value = null
                },
                token = token.orEmpty(),
                itemKey = 0,
                onRecargar = {},
                onSuccess = { client ->
                    val index = selectedAccountIndex.intValue
                    if (index in splitAccounts.value.indices) {
                        // The customer is shown as number and name, so number 123 and name X give
                        // "123 - X". The full client is kept for the save, where its id becomes
                        // the customer id.
                        val updated = splitAccounts.value[index].copy(
                            customerText = "${client.number} - ${client.name}",
                            selectedCustomer = client
                        )
                        // Uses the same new-list replacement as updateAccount so the change
                        // triggers recomposition.
                        val newList = splitAccounts.value.toMutableList()
                        newList[index] = updated
                        splitAccounts.value = newList
                    }

                    tabStep.intValue = 0
                    selectedAccountIndex.intValue = -1
                    documentType.value = null
                },
                personType = documentType.value
            )
        }

        // The dialog passes its own choice as printConfirmed, while printEnabled keeps the value
        // chosen when the print step was opened.
        if (tabStep.intValue == 2) {
            ConfirmationPrint(
                modifier = Modifier.fillMaxWidth(widthForm.floatValue),
                onDismiss = { tabStep.intValue = 0 },
                onConfirm = { printConfirm ->
                    confirmSplitPayment(
                        isSaving = isSaving,
                        saleNoteId = saleNoteId,
                        floatingMessageState = floatingMessageState,
                        model = cashViewModel,
                        onTableIdCleared = onTableIdCleared,
                        onNavigateToCash = onNavigateToCash,
                        splitAccounts = splitAccounts,
                        paymentTypes = listPaymentMethod,
                        establishmentId = establishmentId,
                        cashId = cashId,
                        series = series,
                        token = token,
                        sendPaymentViewModel = sendPaymentViewModel,
                        orderPaymentViewModel = orderPaymentViewModel,
                        actions = couta,
                        userId = userId,
                        fqdn = fqdn,
                        printConfirmed = printConfirm,
                        printEnabled = printEnabled.value
                    )
                }
            )
        }
    }
}

/**
 * Gives the date of issue and payment date for each saved account, formatted year-month-day in the
 * device's default locale and time zone.
 */
private fun currentDate(): String {
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
}

/**
 * Saves one account as a document of the type code given by the caller, through
 * SendPaymentViewModel.saveDocument. onDone receives the new id only when the save reports success
 * and null otherwise, so the chain continues either way.
 */
private fun guardarCuentaComoDocumento(
    token: String?,
    cashId: String?,
    model: SendPaymentViewModel,
    actions: Actions,
    establishmentId: Int,
    userId: Int,
    saleNoteId: MutableState<Int?>,
    documentTypeCode: String,
    account: SplitAccountUiState,
    items: List<SaleItem>,
    total: Double,
    paymentTypeId: String,
    serieId: Int,
    printConfirmed: Boolean,
    printEnabled: Boolean,
    onDone: (Int?) -> Unit
) {
    // The same date serves as both the payment date and the date of issue.
    val date = currentDate()
    // Each account is paid by a single method, so its payment list has exactly one entry covering
    // the whole total. Cash payments carry no reference. Other methods use the trimmed operation
    // number, and a blank number becomes null.
    val payments = listOf(
        PaymentBox(
            date = date,
            method = account.paymentMethod,
            method_payment_id = paymentTypeId,
            operation_number = if (account.paymentMethod.equals("Efectivo", true)) null else account.operationNumber.trim().ifBlank { null },
            amount = total
        )
    )

    // The account is posted as its own document, tagged as part of a split bill of the order in
    // saleNoteId. A customer without an id falls back to 1, the generic customer.
    model.postSale(
        token = token ?: "", print = printConfirmed, documentTypeId = documentTypeCode, prefix = "",
        allOrdens = false, customerId = account.selectedCustomer?.id ?: 1, date = date,
        establishmentId = establishmentId, ordenId = saleNoteId.value, cashId = cashId?.toIntOrNull(),
        items = items, boxes = payments, seriesId = serieId, total = total, charge = 0.0, userId = userId,
        variation = false, isSplitPayment = true
    ) { success, newId, _ ->
        onDone(if (success) newId else null)
    }
}

/**
 * Saves an account whose type is neither FACTURA nor BOLETA through
 * SendPaymentViewModel.savePayment instead of saveDocument. It keeps the same single-payment rule
 * and the same onDone contract: the new id on success, null otherwise.
 */
private fun guardarCuentaComoNotaVenta(
    token: String?,
    cashId: String?,
    model: SendPaymentViewModel,
    actions: Actions,
    establishmentId: Int,
    userId: Int,
    saleNoteId: MutableState<Int?>,
    account: SplitAccountUiState,
    items: List<SaleItem>,
    total: Double,
    paymentTypeId: String,
    serieId: Int,
    printConfirmed: Boolean,
    printEnabled: Boolean,
    onDone: (Int?) -> Unit
) {
    // As in guardarCuentaComoDocumento, one date serves for both payment and issue.
    val date = currentDate()
    // Built exactly like the document payment: one entry for the full total, with the reference
    // dropped for cash or for a blank operation number.
    val payments = listOf(
        PaymentBox(
            date = date,
            method = account.paymentMethod,
            method_payment_id = paymentTypeId,
            operation_number = if (account.paymentMethod.equals("Efectivo", true)) null else account.operationNumber.trim().ifBlank { null },
            amount = total
        )
    )

    // The same request as a document, posted as a sale note of the "NV" series.
    model.postSale(
        token = token ?: "", print = printConfirmed, documentTypeId = "80", prefix = "NV",
        allOrdens = false, customerId = account.selectedCustomer?.id ?: 1, date = date,
        establishmentId = establishmentId, ordenId = saleNoteId.value, cashId = cashId?.toIntOrNull(),
        items = items, boxes = payments, seriesId = serieId, total = total, charge = 0.0, userId = userId,
        variation = false, isSplitPayment = true
    ) { success, newId, _ ->
        onDone(if (success) newId else null)
    }
}

/**
 * Starts the sequential save of every account that has products. Empty accounts are removed before
 * indexing, so the chain's indices refer to the filtered list. onDone receives the documents
 * created, which can be fewer than the accounts when saves fail.
 */
private fun generarDocumentosDeCuentas(
    splitAccounts: MutableState<List<SplitAccountUiState>>,
    paymentTypes: List<PaymentMethodTypes>,
    establishmentId: Int,
    cashId: String?,
    series: State<List<Serie>>,
    saleNoteId: MutableState<Int?>,
    token: String?,
    model: SendPaymentViewModel,
    actions: Actions,
    userId: Int,
    printConfirmed: Boolean,
    printEnabled: Boolean,
    onDone: (List<Document>) -> Unit
) {
    // When all five accounts are empty, the chain ends at once and onDone receives an empty list.
    val cuentas = splitAccounts.value.filter { it.products.isNotEmpty() }
    procesarCuenta(
        cuentas = cuentas,
        onDone = onDone,
        documents = mutableListOf(),
        paymentTypes = paymentTypes,
        printEnabled = printEnabled,
        establishmentId = establishmentId,
        cashId = cashId,
        printConfirmed = printConfirmed,
        series = series,
        saleNoteId = saleNoteId,
        token = token,
        model = model,
        actions = actions,
        userId = userId,
        index = 0
    )
}

// Saves the accounts one after another; the next one starts when the previous save has answered
private fun procesarCuenta(
    cuentas: List<SplitAccountUiState>,
    onDone: (List<Document>) -> Unit,
    documents: MutableList<Document>,
    paymentTypes: List<PaymentMethodTypes>,
    printEnabled: Boolean,
    establishmentId: Int,
    cashId: String?,
    printConfirmed: Boolean,
    series: State<List<Serie>>,
    saleNoteId: MutableState<Int?>,
    token: String?,
    model: SendPaymentViewModel,
    actions: Actions,
    userId: Int,
    index: Int
) {
    // Base case: once every account has answered, the collected documents are handed back in
    // account order.
    if (index >= cuentas.size) {
        onDone(documents)
        return
    }

    val account = cuentas[index]
    // FACTURA becomes "01" and BOLETA "03". Anything else, including an unset type, becomes "80",
    // which selects the sale-note path below.
    val documentTypeCode = when (account.documentType) {
        "FACTURA" -> "01"
        "BOLETA" -> "03"
        else -> "80"
    }

    // Takes the first series whose document type id matches. When nothing matches, or the series
    // have not loaded yet, the serie id is 0.
    val serieId = series.value.firstOrNull { it.document_type_id == documentTypeCode }?.id ?: 0
    // Finds the payment type id by matching the account's method description against the offered
    // methods. A method missing from the list falls back to "01", the same id cash uses.
    val paymentTypeId = paymentTypes
        .firstOrNull { it.description == account.paymentMethod }
        ?.id ?: "01"

    // With printing enabled, the account's entered amount is used. Otherwise the total is
    // recomputed from the products: 2 at "7.50" plus 1 at "5" gives 20.0 before
    // MoneySplitHelper.round1, and an unparsable price counts as 0.
    val total = if (printEnabled) {
        MoneySplitHelper.round1(account.amount)
    } else {
        MoneySplitHelper.round1(
            account.products.sumOf { it.quantity * (it.price.toDoubleOrNull() ?: 0.0) }
        )
    }

    // Items are built with the current order id, so they refer to the order found or created
    // before the chain began.
    val items = PaymentItemsHelper.formatearItems(
        items = account.products,
        almacenId = establishmentId,
        ordenIdInt = saleNoteId.value,
        cashIdInt = cashId?.toIntOrNull(),
    )

    // Sale notes take the savePayment path. The return below keeps the document path from also
    // running for the same account.
    if (documentTypeCode == "80") {
        guardarCuentaComoNotaVenta(
            token = token,
            cashId = cashId,
            model = model,
            actions = actions,
            establishmentId = establishmentId,
            userId = userId,
            saleNoteId = saleNoteId,
            account = account,
            items = items,
            total = total,
            paymentTypeId = paymentTypeId,
            serieId = serieId,
            printConfirmed = printConfirmed,
            printEnabled = printEnabled
        ) { id ->
            if (id != null && id > 0) documents.add(Document(id, true))

            // Recursing only from inside the save callback serializes the saves: account index + 1
            // starts only after account index has answered, whatever the outcome.
            procesarCuenta(
                cuentas,
                onDone,
                documents,
                paymentTypes,
                printEnabled,
                establishmentId,
                cashId,
                printConfirmed,
                series,
                saleNoteId,
                token,
                model,
                actions,
                userId,
                index + 1
            )
        }
        return
    }

    // FACTURA and BOLETA accounts are saved as documents and recorded with the flag false. Sale
    // notes are recorded with true.
    guardarCuentaComoDocumento(
        token = token,
        cashId = cashId,
        model = model,
        actions = actions,
        establishmentId = establishmentId,
        userId = userId,
        saleNoteId = saleNoteId,
        documentTypeCode = documentTypeCode,
        account = account,
        items = items,
        total = total,
        paymentTypeId = paymentTypeId,
        serieId = serieId,
        printConfirmed = printConfirmed,
        printEnabled = printEnabled
    ) { id ->
        if (id != null && id > 0) documents.add(Document(id, false))

        // Same callback-driven recursion as in the sale-note branch.
        procesarCuenta(
            cuentas,
            onDone,
            documents,
            paymentTypes,
            printEnabled,
            establishmentId,
            cashId,
            printConfirmed,
            series,
            saleNoteId,
            token,
            model,
            actions,
            userId,
            index + 1
        )
    }
}

/**
 * Makes sure an order id exists before any account is saved. A positive id already in saleNoteId
 * is reused without a request. Otherwise local products, token and host are checked in that order,
 * and the first missing one shows a message and calls onError. Only then is the order created and
 * its id stored in saleNoteId.
 */
private fun crearOrdenMesaSiNoExiste(
    model: CashViewModel,
    state: FloatingMessageState,
    token: String?,
    fqdn: String?,
    saleNoteId: MutableState<Int?>,
    onSuccess: (Int) -> Unit,
    onError: () -> Unit
) {
    // Zero or negative ids count as absent, the same rule the account callbacks apply to new
    // document ids.
    val currentOrderId = saleNoteId.value
    if (currentOrderId != null && currentOrderId > 0) {
        onSuccess(currentOrderId)
        return
    }

    if (model.localOrden.isEmpty()) {
        state.show("No hay productos para crear la orden", FloatingMessageType.Error)
        onError()
        return
    }

    if (token.isNullOrEmpty()) {
        state.show("Token no disponible", FloatingMessageType.Error)
        onError()
        return
    }

    if (fqdn.isNullOrEmpty()) {
        state.show("FQDN no disponible", FloatingMessageType.Error)
        onError()
        return
    }

    // The screen's LaunchedEffect does not set up the cash view model's service, so it is
    // initialized here before sending.
    model.initializeApiService(fqdn)

    convertLocalOrdenToItemsFood(model.localOrden)

    // Sends the local order with no cash id or table. The callback decides between onSuccess and
    // onError.
    // A direct sale: no table and no existing order.
    model.sendOrderCash(token, null, null, "", false, true) { result ->
        if (result.success) {
            // A successful response without a positive id is still treated as failure, so no
            // account is saved against an unknown order.
            val newOrderId = result.id
            if (newOrderId == null || newOrderId <= 0) {
                state.show(
                    "La orden se creó, pero no devolvió ID",
                    FloatingMessageType.Error
                )
                onError()
                return@sendOrderCash
            }

            // Storing the id keeps it for a retry: a later confirmation reuses it instead of
            // creating a second order.
            saleNoteId.value = newOrderId

            Log.d(
                "SplitPaymentScreen",
                "Orden creada para pago dividido. saleNoteGlobal=${saleNoteId.value}"
            )

            onSuccess(newOrderId)
        } else {
            // A failed request shows no message here; it only releases the caller.
            onError()
        }
    }
}

/**
 * Entry point of the confirmation. It takes the saving flag first so repeated taps do nothing
 * while work runs, then obtains an order id, saves all accounts, and finally clears the cash order
 * and table before returning to the cash screen.
 */
private fun confirmSplitPayment(
    isSaving: MutableState<Boolean>,
    saleNoteId: MutableState<Int?>,
    floatingMessageState: FloatingMessageState,
    model: CashViewModel,
    onTableIdCleared: () -> Unit,
    onNavigateToCash: () -> Unit,
    splitAccounts: MutableState<List<SplitAccountUiState>>,
    paymentTypes: List<PaymentMethodTypes>,
    establishmentId: Int,
    cashId: String?,
    series: State<List<Serie>>,
    token: String?,
    sendPaymentViewModel: SendPaymentViewModel,
    orderPaymentViewModel: OrdenPaymentViewModel,
    actions: Actions,
    userId: Int,
    fqdn: String?,
    printConfirmed: Boolean,
    printEnabled: Boolean
) {
    // A confirmation that arrives while saving is ignored, not queued.
    if (isSaving.value) return

    isSaving.value = true

    crearOrdenMesaSiNoExiste(
        model = model,
        state = floatingMessageState,
        token = token,
        fqdn = fqdn,
        saleNoteId = saleNoteId,
        onSuccess = { newOrderId ->
            saleNoteId.value = newOrderId

            generarDocumentosDeCuentas(
                splitAccounts = splitAccounts,
                paymentTypes = paymentTypes,
                establishmentId = establishmentId,
                cashId = cashId,
                series = series,
                saleNoteId = saleNoteId,
                token = token,
                model = sendPaymentViewModel,
                actions = actions,
                userId = userId,
                printConfirmed = printConfirmed,
                printEnabled = printEnabled
            ) { documents ->
                // Success is reported when at least one document came back. The flag is released
                // before the clearing and navigation callbacks run.
                isSaving.value = false
                if (documents.isEmpty()) {
                    floatingMessageState.show(
                        "No se pudo registrar el pago dividido",
                        FloatingMessageType.Error
                    )
                    return@generarDocumentosDeCuentas
                }
                // The documents are linked to the order, which closes it and frees its table.
                if (documents.isNotEmpty()) {
                    val customerId = splitAccounts.value.firstOrNull { it.products.isNotEmpty() }?.selectedCustomer?.id ?: 1
                    orderPaymentViewModel.orderPayment(token.orEmpty(), customerId, documents, newOrderId) { ok ->
                        if (!ok) Log.e("SplitPaymentScreen", "Error al guardar orderPayment en servidor")
                    }
                }

                floatingMessageState.show(
                    "Pago dividido registrado exitosamente",
                    FloatingMessageType.Success
                )

                // Clearing happens only here, after the last account has answered, so the local
                // order stays available to every save in the chain.
                model.clearAll()
                onTableIdCleared()
                onNavigateToCash()
            }
        },
        onError = {
            isSaving.value = false
        }
    )
}
