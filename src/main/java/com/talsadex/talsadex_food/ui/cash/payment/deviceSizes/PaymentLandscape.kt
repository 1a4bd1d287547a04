/*
 * Draws the wide-screen checkout screen of the cash module. It has a header bar, a scrolling left
 * column with the document type, client, WhatsApp and observation inputs and the total and balance
 * cards, and a right column with the payment-method choice, amount entry, the added-payments list
 * and the back and pay buttons. State is mostly hoisted: the screen shows the values passed in and
 * reports edits through the matching callbacks. It keeps only two expand flags of its own and
 * reads establishment settings from PosTablesViewModel LiveData. On first composition it picks a
 * default payment method and prefills the amount; the pay button then opens a print confirmation
 * whose answer goes to onConfirmSale for "80" and to onConfirmOther otherwise.
 */
package com.talsadex.talsadex_food.ui.cash.payment.deviceSizes

import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Payments
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.models.api.PaymentBox
import com.talsadex.talsadex_food.models.api.PaymentMethodTypes
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.ui.components.buttons.ActionButtonPayments
import com.talsadex.talsadex_food.ui.components.buttons.SelectableButton
import com.talsadex.talsadex_food.ui.components.dialogs.ConfirmationPrint
import com.talsadex.talsadex_food.ui.components.dropdown.SearchableDropdown
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.viewModel.PosTablesViewModel

import java.util.Locale

/**
 * Stateless checkout layout: every input value comes from the caller and every change goes back
 * through a callback, so the caller must feed the updated value back for a field to change on
 * screen. selectedOption holds the document code picked by the buttons ("01" Factura, "03" Boleta,
 * "80" Nota V). It also chooses which confirm callback runs. onShowDialog is called with fixed
 * arguments from the add-client button, and showErrorDialog shows a blocking dialog whose only
 * exits call onRegresar.
 */
@Composable
fun PaymentLandscape(
    posTablesViewModel: PosTablesViewModel,
    metodosPago: List<PaymentMethodTypes>,
    selectedOption: String,
    onSelectedOptionChange: (String) -> Unit,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    serieNumero: String,
    date_of_issue: String,
    filteredClientes: List<Persons>,
    persons: Persons?,
    onClienteSelected: (Persons?) -> Unit,
    whatsapp: String,
    onWhatsappChange: (String) -> Unit,
    observation: String,
    onObservationChange: (String) -> Unit,
    total: Double,
    saldoPendiente: Double,
    paymentBoxes: List<PaymentBox>,
    onPaymentBoxesChange: (List<PaymentBox>) -> Unit,
    types: PaymentMethodTypes?,
    onMetodoPagoSeleccionadoChange: (PaymentMethodTypes) -> Unit,
    enter_amount: String,
    onEnterAmountChange: (String) -> Unit,
    operationNumber: String,
    onOperationNumberChange: (String) -> Unit,
    onAddPayment: () -> Unit,
    onRegresar: () -> Unit,
    isProcessing: Boolean,
    showConfirmation: Boolean,
    onShowDialogChange: (Boolean) -> Unit,
    showErrorDialog: Boolean,
    onShowErrorDialogChange: (Boolean) -> Unit,
    onConfirmSale: (Boolean) -> Unit = { },
    onConfirmOther: (Boolean) -> Unit = { },
    hasVariation: Boolean,
    onShowDialog:(Int,Float) -> Unit
) {
    // Local UI flags kept with remember, so they survive recomposition but reset when this
    // composable leaves composition. The payment-method card starts collapsed and the
    // added-payments list starts open.
    var expandedMediosPago by remember { mutableStateOf(false) }
    var pagosExpanded by remember { mutableStateOf(true) }
    // Icons handed to the payment-method card. The four card-provider entries all use the same
    // CreditCard vector, so they differ only by text there.
    val iconoEfectivo = Icons.Default.Payments
    val iconoYape = Icons.Default.PhoneAndroid
    val iconoPlin = Icons.Default.PhoneIphone
    val iconoIzipay = Icons.Default.CreditCard
    val iconoOpenpay = Icons.Default.CreditCard
    val iconoNiubiz = Icons.Default.CreditCard
    val iconoCulqui = Icons.Default.CreditCard

    // Observar el seller desde el LiveData
    val allSellers by posTablesViewModel.sellers.observeAsState(emptyList())
    // Null until the LiveData emits. While it is null every document button test below fails, and
    // no document type button is shown.
    val establishment by posTablesViewModel.establishment.observeAsState()

    // Keyed on Unit, so it runs once when the screen enters composition and sees the parameter
    // values of that first pass; later changes to total or types do not rerun it.
    LaunchedEffect(Unit) {
        // Only when no method is selected yet: prefer the entry described exactly as "Efectivo",
        // else the first entry. With an empty list nothing is selected.
        if (types == null) {
            (metodosPago.firstOrNull{ it.description == "Efectivo"} ?: metodosPago.firstOrNull())
                ?.let {
                    onMetodoPagoSeleccionadoChange(it)
                }
        }

        // Treats a blank field and these zero spellings as "not entered" and replaces them with
        // the total. Any other value the caller kept, such as "12.50", is left alone.
        if (enter_amount.isBlank() || enter_amount == "0" || enter_amount == "0.0" || enter_amount == "0.00") {
            // Locale.US forces a dot decimal separator, which the amount field's regex requires. A
            // total of 45.5 becomes "45.50", whereas a comma locale would give "45,50".
            onEnterAmountChange(String.format(Locale.US,"%.2f",total))
        }
    }


    // Gate for the pay button. It needs a selected client, a non-blank series/number and issue
    // date, and either no pending balance or an entered amount at least equal to the total. For
    // example, total 50.00 and balance 20.00 with "20.00" entered gives false, while balance 0.0
    // gives true whatever the amount. An unparsable amount counts as 0.0.
    val canProcessPayment = remember(enter_amount, persons, serieNumero, date_of_issue, saldoPendiente) {
        val enterAmount = enter_amount.toDoubleOrNull() ?: 0.0
        persons != null &&
                serieNumero.isNotBlank() &&
                date_of_issue.isNotBlank() &&
                (saldoPendiente == 0.0 || enterAmount >= total)
    }

    // Outer layout: a full-width header bar, then the two-column body, then the confirmation
    // dialog when it is requested.
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF073F68))
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back action in the header; it calls the same onRegresar as the bottom back button
            // and the error dialog.
            IconButton(
                onClick = { onRegresar() },
                modifier = Modifier.size(48.dp)
            ) {

            }

            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Módulo de Cobro",
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium
                )
                Spacer(Modifier.width(12.dp))
                Icon(
                    imageVector = Icons.Default.ReceiptLong,
                    contentDescription = "Bill_money",
                    modifier = Modifier.size(36.dp),
                    tint = Color.White
                )
            }
        }

        // Body row: the left column takes weight 3 and the right weight 2, so on a 1000 dp wide
        // body (after the 24 dp gap) they get about 586 dp and 390 dp.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Only the left column scrolls vertically; the right column is fixed to the screen
            // height and shares it through weights instead.
            Column(
                modifier = Modifier
                    .weight(3f)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Document card: series and date chips, the document type buttons, client search
                // with add button, WhatsApp and observations.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // ── Sección: Información del Comprobante ──
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "Información del Comprobante",
                                color = Color(0xFF073F68),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )

                            // The series/number and issue date are display-only chips here; they
                            // come from the caller and also feed canProcessPayment.
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(10.dp))
                                        .background(Color(0xFF073F68).copy(alpha = 0.08f))
                                        .padding(horizontal = 14.dp, vertical = 8.dp)
                                ) {
                                    Text(
                                        serieNumero,
                                        color = Color(0xFF073F68),
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(10.dp))
                                        .background(Color(0xFF073F68).copy(alpha = 0.08f))
                                        .padding(horizontal = 14.dp, vertical = 8.dp)
                                ) {
                                    Text(
                                        date_of_issue,
                                        color = Color(0xFF073F68),
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                        Divider(color = Color(0xFF073F68).copy(alpha = 0.1f))

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.spacedBy(14.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {

                            // Each visible button has weight 0.3f. Row weights split the free
                            // width in proportion, so one visible button fills the whole row, and
                            // three share it equally.
                            Row(
                                modifier = Modifier.weight(1f),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.Top
                            ) {

                                // Each button appears only when the establishment's documents flag
                                // is exactly true; a null establishment, documents or flag hides
                                // it.
                                if (establishment?.documents?.invoice == true) {
                                    SelectableButton(
                                        text = "Factura",
                                        icon = Icons.Default.Receipt,
                                        isSelected = selectedOption == "01",
                                        onClick = { onSelectedOptionChange("01") },
                                        selectedColor = Color(0xFF4CAF50),
                                        modifier = Modifier.weight(0.3f)
                                    )
                                }
                                if (establishment?.documents?.receipt == true) {
                                    SelectableButton(
                                        text = "Boleta",
                                        icon = Icons.Default.Description,
                                        isSelected = selectedOption == "03",
                                        onClick = { onSelectedOptionChange("03") },
                                        selectedColor = Color(0xFFFFC107),
                                        modifier = Modifier.weight(0.3f)
                                    )
                                }
                                // The sale-note option is also hidden whenever hasVariation is
                                // true. The selected code itself is not reset here, so the caller
                                // owns that case.
                                if (establishment?.documents?.sale_note == true && hasVariation != true) {
                                    SelectableButton(
                                        text = "Nota V",
                                        icon = Icons.Default.ShoppingCart,
                                        isSelected = selectedOption == "80",
                                        onClick = { onSelectedOptionChange("80") },
                                        selectedColor = Color(0xFF2196F3),
                                        modifier = Modifier.weight(0.3f)
                                    )
                                }
                            }
                        }
                        // ── Sección: Cliente y Observación ──
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Client column takes weight 2 against the WhatsApp column's 1, so the
                            // search field gets two thirds of the row.
                            Column(
                                modifier = Modifier.weight(2f),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                    ) {
                                    Box(modifier = Modifier.weight(1f)) {
                                        // Client search box. The typed text is hoisted through
                                        // onSearchTextChange, and the item list is the caller's
                                        // filteredClientes, so any filtering happens outside this
                                        // screen.
                                        SearchableDropdown(
                                            modifier = Modifier.fillMaxWidth(),
                                            value = searchText,
                                            onValueChange = { searchValue ->
                                                onSearchTextChange(searchValue)
                                                if (searchValue.isBlank()) {
                                                    // Clearing the text by typing also drops the
                                                    // selected client and the phone, so a stale client
                                                    // cannot stay selected under an empty box.
                                                    onClienteSelected(null)
                                                    onWhatsappChange("")
                                                }
                                            },
                                            label = if (selectedOption == "01") "Cliente RUC" else "Cliente",
                                            placeholder = if (selectedOption == "01") "Buscar RUC de 11 dígitos..." else "Buscar cliente...",
                                            items = filteredClientes,
                                            itemTitle = { persons ->
                                                "${persons.number ?: ""} - ${persons.name ?: ""}"
                                            },
                                            itemSubtitle = { persons ->
                                                persons.telephone ?: ""
                                            },
                                            onItemSelected = { selectPersons ->

                                                val documentNumber = selectPersons.number ?: ""
                                                val numbersOnlyAsPhone = documentNumber.filter { it.isDigit() }

                                                val gettingPersonWithRuc =  selectPersons.identity_document_type_id == "6"

                                                val isRUC = numbersOnlyAsPhone.length == 11

                                                val acceptValidation = if (selectedOption == "01") {
                                                    // For Factura, a client passes if its
                                                    // identity_document_type_id is "6" or its number
                                                    // holds exactly 11 digits after dropping non-digits.
                                                    // "20123456789" passes, while "12345678" with any
                                                    // other type id is ignored without feedback.
                                                    gettingPersonWithRuc || isRUC
                                                }else{
                                                    // Boleta and sale note accept any client from the
                                                    // list.
                                                    true
                                                }
                                                // solo se selecciona si cumple con la validacion
                                                if(acceptValidation) {
                                                    // Phone prefill keeps digits only and cuts to 9, the
                                                    // same limit as the WhatsApp field. "987-654-321"
                                                    // becomes "987654321"; a missing phone gives "".
                                                    val phoneNumber = (selectPersons.telephone ?: "")
                                                        .filter { it.isDigit() }
                                                        .take(9)

                                                    // The search text, the client and the phone are all
                                                    // set together, so the search box shows the same
                                                    // "number - name" text as the list entry. The text
                                                    // goes first: a text change drops the client.
                                                    onSearchTextChange("${selectPersons.number ?: ""} - ${selectPersons.name ?: ""}")
                                                    onClienteSelected(selectPersons)
                                                    onWhatsappChange(phoneNumber)
                                                }
                                            },
                                            isLoading = false,
                                            minSearchLength = 2,
                                            noDataText = if (selectedOption == "01") "Solo se permiten clientes con RUC" else "No se encontraron clientes",
                                            loadingText = "Buscando clientes...",
                                            onSearch = { },
                                            onClear = {
                                                onClienteSelected(null)
                                                onSearchTextChange("")
                                                onWhatsappChange("")
                                            }
                                        )
                                    }

                                    // Small gap between the search box and the round add-client
                                    // button.
                                    Spacer(Modifier.width(2.dp))

                                    // Round add-client button. Clicking calls onShowDialog with
                                    // the fixed arguments 1 and 0.4f, so opening the dialog is
                                    // left to the caller.
                                    Box(
                                        modifier = Modifier
                                            .size(52.dp)
                                            .clip(CircleShape)
                                            .background(Color(0xFF073F68))
                                            .shadow(
                                                6.dp,
                                                CircleShape,
                                                ambientColor = Color(0xFF073F68).copy(alpha = 0.4f),
                                                spotColor = Color(0xFF073F68).copy(alpha = 0.4f)
                                            )
                                            .clickable {
                                                onShowDialog(1,0.4f)
                                            },
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(
                                            Icons.Default.Add,
                                            contentDescription = "Añadir cliente",
                                            modifier = Modifier.size(24.dp),
                                            tint = Color.White
                                        )
                                    }
                                }
                            }

                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // WhatsApp field keeps digits only and at most 9 of them; both
                                // branches give the same result as take(9). Typing "98765432a"
                                // reports "98765432", and a tenth digit is cut off. If the
                                // filtered text equals the current value no callback fires, so
                                // rejected keystrokes leave the field unchanged.
                                TextFieldTarjeta(
                                    modifier = Modifier.fillMaxWidth(),
                                    value = whatsapp,
                                    onValueChange = { telefono ->
                                        val digitsOnly = telefono.filter { it.isDigit() }
                                        val filtered = if (digitsOnly.length == 9) digitsOnly else digitsOnly.take(9)
                                        if (filtered != whatsapp) {
                                            onWhatsappChange(filtered)
                                        }
                                    },
                                    label = "WhatsApp",
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Number,
                                        imeAction = ImeAction.Next
                                    )
                                )
                            }
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Free-text observations go straight to the caller with no filtering.
                            TextFieldTarjeta(
                                modifier = Modifier.weight(1f),
                                value = observation,
                                onValueChange = onObservationChange,
                                label = "Observaciones",
                                keyboardOptions = KeyboardOptions(
                                    imeAction = ImeAction.Done
                                )
                            )
                        }
                    }
                }

                // Summary card showing the total and the pending balance side by side at equal
                // weight.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        Text(
                            "Resumen de Montos",
                            color = Color(0xFF073F68),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Divider(color = Color(0xFF073F68).copy(alpha = 0.1f))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            Card(
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFF073F68)),
                                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp, pressedElevation = 4.dp)
                            ) {
                                TotalContent(total = total)
                            }

                            // Balance card is red while the balance is above zero and green at
                            // zero or below, so an overpaid negative balance also shows green.
                            Card(
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(containerColor = Color( if (saldoPendiente > 0) 0xFFE53E3E else 0xFF4CAF50)),
                                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp, pressedElevation = 4.dp)
                            ) {
                                SaldoContent(saldoPendiente = saldoPendiente)
                            }
                        }
                    }
                }
            }

            // Right column: the payment entry card, the added-payments card filling the leftover
            // height, and the action buttons at the bottom.
            Column(
                modifier = Modifier
                    .weight(2.0f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        Text(
                            "Medios de Pago",
                            color = Color(0xFF073F68),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )

                        // Border is full-strength while the method list is open and faded to 40%
                        // alpha when collapsed.
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            border = BorderStroke(
                            width = 1.dp,
                            color = if (expandedMediosPago) Color(0xFF073F68) else Color(0xFF073F68).copy(alpha = 0.4f)
                        )
                        ) {
                            // The local expandedMediosPago flag is passed down and updated back
                            // through onExpandedChange, so the border above follows the card's own
                            // toggling.
                            MediosPagoOptions(
                                expanded = expandedMediosPago,
                                onExpandedChange = { expandedMediosPago = it },
                                types = types,
                                iconoEfectivo = iconoEfectivo,
                                iconoYape = iconoYape,
                                iconoPlin = iconoPlin,
                                iconoIzipay = iconoIzipay,
                                iconoOpenpay = iconoOpenpay,
                                iconoNiubiz = iconoNiubiz,
                                iconoCulqui = iconoCulqui,
                                metodosPago = metodosPago,
                                onMetodoPagoSeleccionadoChange = onMetodoPagoSeleccionadoChange
                            )
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {

                            // Amount field. Input must be digits with at most one dot ("", ".",
                            // "12." and "12.5" match; "12,5" and "-1" do not); anything else is
                            // dropped. The value is then compared in whole cents against the
                            // pending balance. With a balance of 30.00, "30" (3000 <= 3000) is
                            // accepted and "30.01" (3001) is ignored, leaving the previous text.
                            TextFieldTarjeta(
                                modifier = Modifier.weight(1f),
                                value = enter_amount,
                                onValueChange = { valor ->
                                    if (valor.matches(Regex("^\\d*\\.?\\d*$"))) {
                                        // Text that matches the regex but does not parse, such as
                                        // "" or ".", counts as 0.0 and is always accepted.
                                        val montoNum = valor.toDoubleOrNull() ?: 0.0
                                        // Rounding both sides to cents avoids floating-point
                                        // misses: 0.1 + 0.2 as a balance is 0.30000000000000004,
                                        // yet "0.30" still compares equal at 30 cents.
                                        if (Math.round(montoNum * 100) <= Math.round(saldoPendiente * 100)) {
                                            onEnterAmountChange(valor)
                                        }
                                    }
                                },
                                label = "Monto a Pagar",
                                placeholder = "0.00",
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number,
                                    imeAction = ImeAction.Done
                                ),
                                leadingIcon = {

                                }
                            )

                            // Add-payment button. It only calls onAddPayment; building the
                            // PaymentBox from the amount, method and operation number is up to the
                            // caller.
                            Box(
                                modifier = Modifier
                                    .size(52.dp)
                                    .clip(CircleShape)
                                    .background(Color(0xFF073F68))
                                    .shadow(
                                        6.dp,
                                        CircleShape,
                                        ambientColor = Color(0xFF073F68).copy(alpha = 0.4f),
                                        spotColor = Color(0xFF073F68).copy(alpha = 0.4f)
                                    )
                                    .clickable { onAddPayment() },
                                contentAlignment = Alignment.Center
                            ) {

                                Icon(
                                    Icons.Default.Add,
                                    contentDescription = "Agregar pago",
                                    modifier = Modifier.size(32.dp),
                                    tint = Color.White
                                )

                            }
                        }

                        // The operation number field shows for every method not described exactly
                        // as "Efectivo", including while no method is selected (types null).
                        if (types?.description != "Efectivo") {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                TextFieldTarjeta(
                                    modifier = Modifier.weight(1f),
                                    value = operationNumber,
                                    onValueChange = onOperationNumberChange,
                                    label = "Numero de Operación",
                                    placeholder = "0123ABC",
                                    leadingIcon = {

                                    }
                                )
                            }
                        }
                    }
                }

                // weight(1f) makes this card take whatever height the payment card and the button
                // row leave in the right column.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {

                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        // Tapping the header toggles the list. When it is open only the top
                        // corners are rounded, so the header joins the list below; when it is
                        // closed all corners are rounded.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { pagosExpanded = !pagosExpanded }
                                .background(
                                    Brush.verticalGradient(
                                        colors = listOf(
                                            Color(0xFF073F68).copy(alpha = 0.15f),
                                            Color(0xFF073F68).copy(alpha = 0.08f)
                                        )
                                    ),
                                    shape = if (pagosExpanded) RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp) else RoundedCornerShape(16.dp)
                                )
                                .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The count comes from paymentBoxes.size and updates as the caller
                            // adds or removes entries.
                            Text(
                                "Pagos Agregados (${paymentBoxes.size})",
                                modifier = Modifier.weight(1f),
                                color = Color(0xFF073F68),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                                )
                            Icon(
                                if (pagosExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                                contentDescription = if (pagosExpanded) "Encoger" else "Expandir",
                                modifier = Modifier.size(24.dp),
                                tint = Color(0xFF073F68)
                            )
                        }

                        // PagosAgregados is an extension on AnimatedVisibilityScope, so it can
                        // only be called inside this block, which supplies that receiver.
                        AnimatedVisibility(
                            visible = pagosExpanded,
                            enter = fadeIn() + expandVertically(expandFrom = Alignment.Top),
                            exit = fadeOut() + shrinkVertically(shrinkTowards = Alignment.Top)
                        ) {
                                PagosAgregados(paymentBoxes, onPaymentBoxesChange)
                        }
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Back button, always enabled; it triggers the same onRegresar as the header.
                    ActionButtonPayments(
                        "Regresar",
                        Icons.Default.ArrowBack,
                        color = Color(0xFFE00000),
                        Modifier.weight(1f)
                    ) { onRegresar() }

                    // Gray when processing or when canProcessPayment is false. The click handler
                    // re-checks both, so a gray button does nothing and double taps during
                    // processing do not reopen the dialog.
                    ActionButtonPayments(
                        if (isProcessing) "Procesando..." else "Realizar Pago",
                        Icons.Default.Payment,
                        color = if (!isProcessing && canProcessPayment) MaterialTheme.colorScheme.primary else Color.Gray,
                        Modifier.weight(1f)
                    ){
                        if (!isProcessing && canProcessPayment) { onShowDialogChange(true) }
                    }
                }
            }
        }

        // Print confirmation, shown while the caller keeps showConfirmation true. Dismissal is
        // ignored while isProcessing, so the dialog cannot be closed mid-sale.
        if (showConfirmation) {
            ConfirmationPrint(
                modifier = Modifier.fillMaxWidth(0.45f),
                onDismiss = { if (!isProcessing) onShowDialogChange(false) }, // Cerrar el diálogo
                onConfirm = { imprimir ->
                    // Llamar a la función correspondiente según el tipo de documento
                    if (selectedOption == "80") {
                        // The print choice goes to the sale-note handler only for code "80"; both
                        // other document codes use onConfirmOther. Closing the dialog afterwards
                        // is left to the caller.
                        onConfirmSale(imprimir)
                    } else {
                        onConfirmOther(imprimir)
                    }
                }
            )
        }
    }

    // Drawn outside the main Column so it overlays the whole screen. Both the confirm button and
    // an outside dismiss clear the flag and then leave through onRegresar, so this dialog never
    // returns to the checkout form.
    if (showErrorDialog) {
        AlertDialog(
            onDismissRequest = {
                onShowErrorDialogChange(false)
                onRegresar()
            },
            confirmButton = {
                Button(
                    onClick = {
                        onShowErrorDialogChange(false)
                        onRegresar()
                    },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F))
                ) {
                    Text("Entendido")
                }
            },
            title = { Text("Sin Pagos Agregados") },
            text = { Text("No se pueden procesar ventas sin medios de pago. Por favor regrese al POS.") },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White
        )
    }
}

// Pieces of the landscape layout: the total and balance cards, the payment-method card and the list
// of added payments.
@Composable
private fun TotalContent(total: Double) {
    // White on the dark blue card from the caller, centered.
    Column(Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Total", color = Color.White, fontSize = 14.sp)
        // String.format here uses the device's default locale, unlike the Locale.US prefill above,
        // so a comma locale shows 45.5 as "S/ 45,50".
        Text("S/ ${String.format("%.2f", total)}", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun SaldoContent(saldoPendiente: Double) {
    // Same layout as the total card; the red or green background is chosen by the caller from the
    // balance sign.
    Column(Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Saldo", color = Color.White, fontSize = 14.sp)
        // Shows the balance with two decimals in the default locale, so a negative balance appears
        // as "S/ -5.00".
        Text("S/ ${String.format("%.2f", saldoPendiente)}", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun MediosPagoOptions(
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    types: PaymentMethodTypes?,
    iconoEfectivo: ImageVector,
    iconoYape: ImageVector,
    iconoPlin: ImageVector,
    iconoIzipay: ImageVector,
    iconoOpenpay: ImageVector,
    iconoNiubiz: ImageVector,
    iconoCulqui: ImageVector,
    metodosPago: List<PaymentMethodTypes>,
    onMetodoPagoSeleccionadoChange: (PaymentMethodTypes) -> Unit
) {
    // The card content toggles its own state; the caller's flag follows it.
    val expandedState = remember { mutableStateOf(expanded) }
    // Pushes the parent's flag into the local state whenever the parent's value changes.
    LaunchedEffect(expanded) { expandedState.value = expanded }
    // Reports a local toggle upward only when it differs from the parent's flag, so a value that
    // just came down from the parent is not echoed back.
    LaunchedEffect(expandedState.value) { if (expandedState.value != expanded) onExpandedChange(expandedState.value) }
    // The shared expandedState is handed over as the state object itself, so toggles made inside
    // the content change it directly and drive the two effects above.
    val content = PaymentLandscapeCardContent(
        expandedState, types, iconoEfectivo, iconoYape, iconoPlin, iconoIzipay, iconoOpenpay, iconoNiubiz, iconoCulqui,
        metodosPago, onMetodoPagoSeleccionadoChange
    )
    // The returned content is invoked inside a Column, so its pieces stack vertically within the
    // bordered card.
    Column { with(content) { invoke() } }
}

@Composable
private fun AnimatedVisibilityScope.PagosAgregados(paymentBoxes: List<PaymentBox>, onPaymentBoxesChange: (List<PaymentBox>) -> Unit) {
    // The list is capped at 240 dp tall; with more payments than fit, how it behaves depends on
    // the content below.
    Column(Modifier.fillMaxWidth().heightIn(max = 240.dp)) {
        // Inside the Column lambda, this is the ColumnScope and is passed as the first argument.
        // The returned content is then invoked with the AnimatedVisibilityScope receiver of this
        // function, so it can use both scopes.
        PaymentBoxesAnimatedContent(this, paymentBoxes, onPaymentBoxesChange)(this@PagosAgregados)
    }
}
