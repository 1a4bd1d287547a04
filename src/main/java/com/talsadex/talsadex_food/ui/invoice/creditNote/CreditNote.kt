/*
 * Loads a sale document by id, then its customer and the note document tables, and shows a
 * tablet-landscape or mobile form for a credit or debit note against that document. The first
 * LaunchedEffect starts the document and table loads. A second fetches the customer once the
 * document's customer_id is known. A third picks a default note type. Form selections live in
 * remembered state here and reach the layouts as value and setter pairs. When a layout reports
 * dialog value 1, a confirmation dialog appears. Confirming maps the document items, totals them
 * by IGV affectation and sends the note through SendPaymentNoteViewModel, then pops back on
 * success.
 */
package com.talsadex.talsadex_food.ui.invoice.creditNote

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.talsadex.talsadex_food.models.api.Actions
import com.talsadex.talsadex_food.models.api.SaleDocumentNoteItem
import com.talsadex.talsadex_food.models.api.documents.CreditNoteItem
import com.talsadex.talsadex_food.models.api.documents.DocumentTypesNote
import com.talsadex.talsadex_food.models.api.documents.NoteCreditTypes
import com.talsadex.talsadex_food.models.api.documents.NoteDebitTypes
import com.talsadex.talsadex_food.models.api.documents.Series
import com.talsadex.talsadex_food.ui.components.dialogs.ConfirmationDialog
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.loading.PulseLoading
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes.CreditNoteLandscape
import com.talsadex.talsadex_food.ui.invoice.creditNote.deviceSizes.CreditNoteMobile
import com.talsadex.talsadex_food.util.IgvHelper
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.SendPaymentNoteViewModel
import com.talsadex.talsadex_food.viewModel.documents.DocumentsIdViewModel
import com.talsadex.talsadex_food.viewModel.documents.DocumentsTablesViewModel
import com.talsadex.talsadex_food.viewModel.documents.SearchCustomerIdViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * id is the source document id passed to getDocumentId. documentsIdViewModel comes from the
 * caller, while the other three view models are obtained here with viewModel().
 */
@Composable
fun CreditNoteScreen(navController: NavController, id: String, documentsIdViewModel: DocumentsIdViewModel) {
    val context = LocalContext.current
    val floatingMessageState = LocalFloatingMessageState.current

    // A missing token becomes an empty string, and so does a missing FQDN below. The effects only
    // call the APIs when both are non-empty.
    val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val token = sharedPreferences.getString("token", null) ?: ""
    val fdqn = getSavedFqdn(context) ?: ""
    // The Int is turned into a String here and parsed back with toInt() for the layouts and the
    // request. A missing key therefore travels as "0" and then 0.
    val establishment_id = sharedPreferences.getInt("establishment_id", 0).toString()
    // Login stores the user id as an Int; a missing id becomes 0.
    val idUser = sharedPreferences.getInt("id", 0)
    Log.d("CreditNoteScreen", "Establishment ID: $establishment_id")

    // Sent unchanged as the actions of every note request from this screen.
    var actions = Actions(
        format_pdf = "a4"
    )

    // viewModel() returns the instance held by the current ViewModelStoreOwner, so recomposition
    // reuses the same objects and their loaded data.
    val searchCustomerIdViewModel: SearchCustomerIdViewModel = viewModel()
    val documentsTablesViewModel: DocumentsTablesViewModel = viewModel()
    val sendPaymentNoteViewModel: SendPaymentNoteViewModel = viewModel()

    // Observing LiveData as Compose state makes each new value recompose the screen and retrigger
    // the effects keyed on it.
    val documentId by documentsIdViewModel.documentId.observeAsState()
    // The empty-list initial value keeps the default-selection effect idle until the tables
    // arrive.
    val documentTypesNote by documentsTablesViewModel.documentTypesNote.observeAsState(emptyList())


    // Stays null until the customer lookup below has produced a value.
    val searchCustomerId by searchCustomerIdViewModel.searchCustomerId.observeAsState()

    // The initial false means the loader can only show after the view model reports loading.
    val isLoading by documentsIdViewModel.isLoading.observeAsState(initial = false)
    val error by documentsIdViewModel.error.observeAsState()

    // Llamada a la API al iniciar la pantalla
    LaunchedEffect(id) {
        // Keyed on id, so these calls run on entry and again only if a different document id is
        // shown, not on every recomposition.
        if (fdqn.isNotEmpty() && token.isNotEmpty()) {
            documentsIdViewModel.getDocumentId(token, fdqn, id)
            documentsTablesViewModel.recordsDocumentsTables(token, fdqn)
            // Passes the host to the send view model before the form can be submitted from this
            // screen.
            sendPaymentNoteViewModel.initializeApiService(fdqn)
        }
    }

    // Manejo del cliente
    LaunchedEffect(documentId?.customer_id) {
        // customer_id is null until the document arrives, so the lookup waits for it. The effect
        // key makes it rerun only when the customer id changes.
        if (fdqn.isNotEmpty() && token.isNotEmpty() && documentId?.customer_id != null) {
            searchCustomerIdViewModel.getSearchCustomerId(token, fdqn, documentId?.customer_id.toString())
        }
    }

    // 0 hides the confirmation dialog and 1 shows it. The layouts set it through their last
    // callback, and dismissing or finishing a send resets it to 0.
    var showDialog by remember { mutableIntStateOf(0) }
    // Set by the layout callbacks to 0.45 for tablet landscape and 0.85 otherwise, and used as the
    // dialog's width fraction.
    val widthFraction = remember { mutableFloatStateOf(0f) }

    // Estados locales
    var selectedDocumentTypesNote by remember { mutableStateOf<DocumentTypesNote?>(null) }
    var selectedSeries by remember { mutableStateOf<Series?>(null) }
    // Both types are kept at once. At submit the credit type's id is used if set, otherwise the
    // debit type's.
    var note_credit_type by remember { mutableStateOf<NoteCreditTypes?>(null) }
    var note_debit_type by remember { mutableStateOf<NoteDebitTypes?>(null) }
    var description by remember { mutableStateOf("") }
    // Sincronizar los parámetros de selección
    LaunchedEffect(documentTypesNote) {
        // Only fills an empty selection, so a later reload of the tables does not overwrite a type
        // the user already chose.
        if (selectedDocumentTypesNote == null && documentTypesNote.isNotEmpty()) {
            selectedDocumentTypesNote = documentTypesNote.first()
        }
    }
    // Remembered, so the date is fixed when the screen first composes and is sent as both the
    // issue and the due date.
    val date = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()) }
    // Not remembered, so it is recomputed on each recomposition. The sent time is from the last
    // recomposition before the tap, such as the one that opened the dialog.
    val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())

    // Configuración dinámica de la interfaz según el tamaño del dispositivo
    val configuration = rememberDeviceConfiguration()
    // Diseño principal
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        // The loader only replaces the form while loading with no document yet. A reload after a
        // document exists keeps the form on screen.
        if (isLoading && documentId == null) {
            // Mostrar loader mientras los datos se cargan
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                PulseLoading()
            }
        } else {
            // Mostrar el formulario con los datos del documento
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // An empty or missing lookup result gives a null customer.
                val customer = searchCustomerId?.firstOrNull()
                // Only TabletLandscape gets the landscape layout; every other device configuration
                // falls through to the mobile layout.
                when (configuration) {
                    // A missing saved establishment reads as 0, which matches no series.
                    DeviceConfiguration.TabletLandscape -> CreditNoteLandscape(
                        documentId,
                        customer,
                        documentsTablesViewModel,

                        selectedDocumentTypesNote,
                        { selectedDocumentTypesNote = it },

                        selectedSeries,
                        { selectedSeries = it },
                        establishment_id.toInt(),
                        date,

                        note_credit_type,
                        { note_credit_type = it },

                        note_debit_type,
                        { note_debit_type = it },

                        description,
                        { description = it },
                        { navController.popBackStack() },
                        {
                            // The layout decides the value; only 1 opens the dialog below.
                            showDialog = it
                            widthFraction.floatValue = 0.45f
                        }
                    )
                    else -> CreditNoteMobile(
                        documentId,
                        customer,
                        documentsTablesViewModel,

                        selectedDocumentTypesNote,
                        { selectedDocumentTypesNote = it },

                        selectedSeries,
                        { selectedSeries = it },
                        establishment_id.toInt(),
                        date,

                        note_credit_type,
                        { note_credit_type = it },

                        note_debit_type,
                        { note_debit_type = it },

                        description,
                        { description = it },
                        { navController.popBackStack() },
                        {
                            showDialog = it
                            widthFraction.floatValue = 0.85f
                        }
                    )
                }
            }

            // The dialog is drawn inside the Box after the form, so it appears over it.
            if (showDialog == 1) {
                // The boolean chosen in the dialog is sent twice, as afectarCaja and affectCash.
                // Items are converted with formaterItems before totalling, and a document that has
                // not loaded yields an empty item list.
                ConfirmationDialog(
                    modifier = Modifier.fillMaxWidth(widthFraction.floatValue),
                    title = "Alerta",
                    text = "¿Desea afectar la caja de origen donde fue emitido el documento?",
                    imageVector = Icons.Default.Warning,
                    imageColor = MaterialTheme.colorScheme.primary,
                    onDismissRequest = {
                        showDialog = 0
                    },
                    onConfirmation = { affectCashRegister ->
                        val itemsInvoice: List<CreditNoteItem> = documentId?.items ?: listOf()

                        fun formaterItems(lista: List<CreditNoteItem>): List<SaleDocumentNoteItem> {
                            // Numeric fields are converted to Double here and the attributes are
                            // always sent empty, while the chosen lot id is carried through from
                            // the source item.
                            return lista.map { item ->
                                SaleDocumentNoteItem(
                                    warehouse_id = item.warehouse_id,
                                    attributes = emptyList(),
                                    id = item.id,
                                    item_id = item.item_id,
                                    item = item.item,
                                    quantity = item.quantity,
                                    unit_value = item.unit_value.toDouble(),
                                    affectation_igv_type_id = item.affectation_igv_type_id.toInt(),
                                    affectation_igv_type = item.affectation_igv_type,
                                    total_base_igv = item.total_base_igv.toDouble(),
                                    percentage_igv = item.percentage_igv.toDouble(),
                                    total_igv = item.total_igv.toDouble(),
                                    total_taxes = item.total_taxes.toDouble(),
                                    price_type_id = item.price_type_id,
                                    price_type = item.price_type,
                                    unit_price = item.unit_price.toDouble(),
                                    total_value = item.total_value.toDouble(),
                                    total_charge = item.total_charge.toDouble(),
                                    total_plastic_bag_taxes = item.total_plastic_bag_taxes.toDouble(),
                                    total_discount = item.total_discount.toDouble(),
                                    total = item.total.toDouble(),
                                    name_product_pdf = item.name_product_pdf,
                                    document_id = item.document_id,
                                    total_base_isc = item.total_base_isc.toDouble(),
                                    percentage_isc = item.percentage_isc.toDouble(),
                                    total_isc = item.total_isc.toDouble(),
                                    total_base_other_taxes = item.total_base_other_taxes.toDouble(),
                                    percentage_other_taxes = item.percentage_other_taxes.toDouble(),
                                    total_other_taxes = item.total_other_taxes.toDouble(),
                                    IdLoteSelected = item.IdLoteSelected
                                )
                            }
                        }
                        val itemsFormated = formaterItems(itemsInvoice)
                        fun obtenerSumas(items: List<SaleDocumentNoteItem>): Map<String, Double> {
                            // Only affectation type 10 counts as taxed and type 20 as exonerated.
                            // Items of any other type are still sent but add nothing to the
                            // totals, and a null total counts as 0.0.
                            val sumaConIgv = items.filter { it.affectation_igv_type_id == 10 }.sumOf { it.total ?: 0.0 }
                            // Example: items with totals 118.0 (type 10), 50.0 (type 20) and 30.0
                            // (type 30) give 118.0 here and 50.0 above, and the 30.0 is left out.
                            val sumaGratuita = items.filter { it.affectation_igv_type_id == 20 }.sumOf { it.total ?: 0.0 }

                            // The keys are only labels read back just below, and "12" holds the
                            // type-10 sum. That taxed sum goes to IgvHelper.desdeTotal with rate
                            // 18.0, whose rounded base becomes totalTaxed and totalBaseIgv and
                            // whose rounded IGV becomes totalIgv and totalTaxes. The type-20 sum
                            // is sent as totalExonerated and added into total_value with the base.
                            // With 118.0 taxed and 50.0 exonerated, total, totalPayment and
                            // totalRounded are each 168.0. A missing document id, customer id or
                            // series falls back to 0, and a missing document type to an empty
                            // string.
                            return mapOf(
                                "12" to sumaConIgv,
                                "20" to sumaGratuita
                            )
                        }

                        val resultados = obtenerSumas(itemsFormated)
                        val sumaConIgv = resultados["12"]
                        val sumaGratuita = resultados["20"]
                        val suma_gratuita = sumaGratuita ?: 0.0
                        val resultado = IgvHelper.desdeTotal(sumaConIgv ?: 0.0, 18.0)
                        val igvToRound = resultado.igvRound2.toDouble()
                        val base_imponible = resultado.baseRound2.toDouble()
                        val total = suma_gratuita + (sumaConIgv ?: 0.0)

                        val total_value = suma_gratuita + base_imponible
                        val total_igv = igvToRound.toDouble()

                        val document_id = documentId?.invoice?.document_id ?: 0
                        val customer_id = documentId?.customer_id ?: 0
                        val establishment_id = establishment_id.toInt()

                        // A credit note sends its credit type and a debit note its debit type.
                        val note_credit_type_id = note_credit_type?.id ?: note_debit_type?.id ?: ""
                        val note_description = description
                        val series_id = selectedSeries?.id ?: 0
                                sendPaymentNoteViewModel.sendPaymentDocumentNote(
                                    token = token,
                                    actions = actions,
                                    affectedDocumentId = document_id,
                                    establishmentId = establishment_id,
                                    dateOfIssue = date,
                                    customerId = customer_id,
                                    currencyTypeId = "PEN",
                                    dateOfDue = date,
                                    documentTypeId = selectedDocumentTypesNote?.id ?: "",
                                    noteCreditOrDebitTypeId = note_credit_type_id,
                                    noteDescription = note_description,
                                    number = "#",
                                    operationTypeId = "0101",
                                    seriesId = series_id,
                                    items = itemsFormated,
                                    totalTaxed = base_imponible,
                                    totalValue = total_value,
                                    totalIgv = total_igv,
                                    totalTaxes = total_igv,
                                    total = total,
                                    timeOfIssue = time,
                                    userId = idUser,
                                    exchangeRateSale = 3.44,
                                    totalBaseIgv = base_imponible,
                                    totalExonerated = suma_gratuita,
                                    totalFree = 0.0,
                                    totalBaseIsc = "0.00",
                                    totalBaseOtherTaxes = "0.00",
                                    totalIsc = "0.00",
                                    totalOtherTaxes = "0.00",
                                    totalPrepayment = "0.00",
                                    totalCharge = 0.0,
                                    totalDiscount = 0.0,
                                    totalExportation = 0.0,
                                    totalUnaffected = 0.0,
                                    totalPlasticBagTaxes = 0.0,
                                    totalPayment = total,
                                    totalRounded = total,
                                    purchaseOrder = null,
                                    afectarCaja = affectCashRegister,
                                    affectCash = affectCashRegister,
                                    onResult = { success, message ->
                                        if (success) {
                                            // The request reports back through onResult with a
                                            // success flag and a message, and only the success
                                            // branch leaves the screen.
                                            Log.d("CreditNoteScreen", "Nota de crédito enviada exitosamente")
                                            floatingMessageState.show("Nota de crédito enviada exitosamente", FloatingMessageType.Success)
                                            showDialog = 0
                                            // Set before popBackStack, because after the pop
                                            // previousBackStackEntry would point to a different
                                            // entry. The safe calls skip the flag when there is no
                                            // previous entry.
                                            navController.previousBackStackEntry?.savedStateHandle?.set("credit_note_created_from_split_void", true)
                                            // Returns to the screen that opened this one, which
                                            // can read the flag from its savedStateHandle.
                                            navController.popBackStack()
                                        } else {
                                            // On failure only the dialog closes. The form and its
                                            // selections stay, so the user can confirm again.
                                            showDialog = 0
                                            Log.e("CreditNoteScreen", "Error al enviar la nota de crédito: $message")
                                            floatingMessageState.show("Error al enviar la nota de crédito: $message", FloatingMessageType.Error)
                                        }
                                    }
                                )


                    }
                )
            }
        }
    }
}
