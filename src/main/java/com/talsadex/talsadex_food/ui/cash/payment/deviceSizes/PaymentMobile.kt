/*
 * Renders the phone-sized checkout screen where a sale is charged: document type, client, contact
 * and notes fields, a payment method picker, an amount entry with an add button, the list of added
 * payments, and the pay and confirm flow. The screen keeps almost no form data of its own. Every
 * value arrives as a parameter and every edit leaves through a callback, so the caller owns the
 * data and recomposes the screen with the new values; only the expand flags and the back-arrow
 * guard are held here. Launched effects pick a default method and prefill the amount on entry, and
 * keep the card surcharge in step with the selected method, the credit mode and the paid total.
 * Pay is gated by a form check and opens the print confirmation through showDialog, which routes
 * to one of two print callbacks by document code; the error flag shows a dialog that returns the
 * user.
 */
package com.talsadex.talsadex_food.ui.cash.payment.deviceSizes

import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Payments
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseInCubic
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.models.api.PaymentBox
import com.talsadex.talsadex_food.models.api.PaymentMethodTypes
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.ui.cash.payment.ChargeMode
import com.talsadex.talsadex_food.ui.components.buttons.ActionButtonPayments
import com.talsadex.talsadex_food.ui.components.buttons.SelectableButton
import com.talsadex.talsadex_food.ui.components.dialogs.ConfirmationPrint
import com.talsadex.talsadex_food.ui.components.dropdown.SearchableDropdownClientes
import com.talsadex.talsadex_food.ui.components.rows.StaticPagoItem
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.ui.components.toggleButton.ChargeToggle
import com.talsadex.talsadex_food.viewModel.PosTablesViewModel

/**
 * Stateless with respect to the sale: each value/onXChange pair is one field whose value comes
 * from the caller and whose edits are only reported back. A change is visible only after the
 * caller passes the new value on the next composition. imprimirFactura and ticketTermico default
 * to no-ops, so confirming the dialog does nothing unless the caller supplies them.
 */
@Composable
fun PaymentMobile(
    configurations: Configurations?,
    posTablesViewModel: PosTablesViewModel,
    metodosPago : List<PaymentMethodTypes>,
    selectedOption : String,
    onSelectedOptionChange : (String) -> Unit,
    serieNumero : String,
    date_of_issue : String,
    clienteSeleccionado : String?,
    filteredClientes : List<Persons>,
    persona : Persons?,
    onClienteSelected : (Persons) -> Unit,
    onShowDialog : (Int, Float) -> Unit,
    whatsapp : String,
    onWhatsappChange : (String) -> Unit,
    observation : String,
    onObservationChange : (String) -> Unit,
    total: Double,
    totalPagos : Double,
    saldoPendiente : Double,
    paymentBoxes : List<PaymentBox>,
    onPaymentBoxesChange : (List<PaymentBox>) -> Unit,
    metodoPagoSeleccionado : PaymentMethodTypes?,
    onMetodoPagoSeleccionadoChange : (PaymentMethodTypes) -> Unit,
    enter_amount : String,
    onEnterAmountChange : (String) -> Unit,
    numberOperation : String,
    onNumberOperationChange : (String) -> Unit,
    chargeCard: String,
    onChargeCardChange: (String) -> Unit,
    chargeMode: ChargeMode,
    onChargeModeChange: (ChargeMode) -> Unit,
    onAddPayment : () -> Unit,
    onRegresar: () -> Unit,
    isLoading: Boolean,
    showDialog : Boolean,
    onShowDialogChange : (Boolean) -> Unit,
    errorDialog : Boolean,
    onShowErrorDialogChange : (Boolean) -> Unit,
    printer: Boolean,
    imprimirFactura: (Boolean) -> Unit = {},
    ticketTermico: (Boolean) -> Unit = {}
){
    // Guards only the header back arrow. It is held with remember, so it returns to true if the
    // screen leaves and re-enters composition.
    var isButtonEnabled by remember { mutableStateOf(true) }
    // The method picker starts collapsed, while the added-payments list below starts expanded.
    var expandedMediosPago by remember { mutableStateOf(false) }
    var expandedPagos by remember { mutableStateOf(true) }
    // Icon lookup for the method picker and its list. The four card gateways all share the same
    // CreditCard icon, so they are told apart only by their text.
    val iconoEfectivo = Icons.Default.Payments
    val iconoYape = Icons.Default.PhoneAndroid
    val iconoPlin = Icons.Default.PhoneIphone
    val iconIzipay = Icons.Default.CreditCard
    val iconNiubiz =Icons.Default.CreditCard
    val iconOpenPay =Icons.Default.CreditCard
    val iconCulqui =Icons.Default.CreditCard

    val sellers by posTablesViewModel.sellers.observeAsState(emptyList())
    // observeAsState() has no initial value, so establishment is null until the LiveData emits.
    // Until then none of the document-type buttons below are shown.
    val establishment by posTablesViewModel.establishment.observeAsState()
    // Keyed on Unit, so this runs once when the screen enters composition. It uses the parameter
    // values of that first composition, and later changes to metodosPago or total do not run it
    // again.
    LaunchedEffect(Unit) {
        // 1️⃣ seleccionar método por defecto
        if (metodoPagoSeleccionado == null) {
            // Exact, case-sensitive match on the description. If no entry is called "Efectivo",
            // the first method is used instead; an empty list leaves the selection null.
            val efectivo = metodosPago.firstOrNull { it.description == "Efectivo" }

            (efectivo ?: metodosPago.firstOrNull())
                ?.let { onMetodoPagoSeleccionadoChange(it) }
        }

        // 2️⃣ llenar monto automáticamente
        if (
            enter_amount.isBlank() ||
            enter_amount == "0" ||
            enter_amount == "0.0" ||
            enter_amount == "0.00"
        ) {
            onEnterAmountChange(
                String.format(java.util.Locale.US, "%.2f", total)
            )
        }
    }

    // El pago solo se habilita con cliente, serie y fecha, y con el saldo cubierto
    val isFormValid = remember(persona, serieNumero, date_of_issue, saldoPendiente, enter_amount) {
        // An empty or unparseable amount, such as "" or ".", counts as 0.0 here.
        val monto = enter_amount.toDoubleOrNull() ?: 0.0
        // As an example, with a client set, serie and date filled, total 50.00 and no payments
        // added, saldoPendiente is 50.00. The form becomes valid once the amount reads "50.00" or
        // more, or once added payments bring saldoPendiente to exactly 0.0.
        persona != null &&
            serieNumero.isNotBlank() &&
            date_of_issue.isNotBlank() &&
            (saldoPendiente == 0.0 || monto >= total)
    }

    // This is a case-insensitive substring test on the description, so any method whose name
    // contains "tarjeta" counts as a card. A null method or description gives false.
    val isTarjeta =
        metodoPagoSeleccionado?.description
            ?.contains("Tarjeta", ignoreCase = true) ?: false

    // When credit mode is on and another method is picked, this clears any card surcharge and
    // resets the mode to percent, so a charge typed for a card does not carry over to another
    // method. The picker reset after a payment is added (no method) keeps the surcharge.
    LaunchedEffect(configurations?.credit_mode, isTarjeta) {
        // The effect is keyed on isTarjeta rather than on the method itself. It runs again only
        // when a choice crosses between card and non-card, or when credit_mode changes, not when
        // switching between two non-card methods.
        if (configurations?.credit_mode == true && !isTarjeta && metodoPagoSeleccionado != null) {
            if (chargeCard.isNotEmpty())
                onChargeCardChange("")

            onChargeModeChange(ChargeMode.PERCENT)

        }
    }


    // In credit mode this keeps the surcharge consistent with the method. Non-card methods lose
    // any surcharge, and card methods get a default one when none is set. totalPagos is a key so
    // the defaulting is checked again after each payment change.
    LaunchedEffect(configurations?.credit_mode, isTarjeta, totalPagos) {
        if (configurations?.credit_mode == true) {

            if (!isTarjeta) {
                // This has the same non-null method condition as the effect above, so the cleared
                // picker after a payment leaves chargeCard untouched.
                if (chargeCard.isNotEmpty() && metodoPagoSeleccionado != null) {
                    onChargeCardChange("")
                }

                // Returning early skips the card defaulting below for every non-card method.
                return@LaunchedEffect
            }

            // Only these four spellings count as unset. A value such as "00" or "0.000" is kept as
            // typed and gets no default.
            if (
                chargeCard.isBlank() ||
                chargeCard == "0" ||
                chargeCard == "0.0" ||
                chargeCard == "0.00"
            ) {
                // The mode is set to PERCENT before the value, so "5.00" means a 5% surcharge even
                // if the user had switched to a fixed amount.
                onChargeModeChange(ChargeMode.PERCENT)
                onChargeCardChange("5.00")
            }
        }
    }

    // Estructura principal de la pantalla de pagos
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // Header superior de la pantalla (botón atrás y título)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primary)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Botón para regresar
            IconButton(
                onClick = {
                    isButtonEnabled = false
                    onRegresar()
                },
                modifier = Modifier.size(40.dp),
                enabled = isButtonEnabled
            ) {
                // After one tap the arrow turns gray and the button stays disabled, so the header
                // cannot call onRegresar twice.
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "Regresar",
                    modifier = Modifier.size(24.dp),
                    tint = if (isButtonEnabled) Color.White else Color.Gray
                )
            }

            // Título de la ventana
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Módulo de Cobro",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Icon(
                    imageVector = Icons.Default.ReceiptLong,
                    contentDescription = "Bill_money",
                    modifier = Modifier.size(32.dp),
                    tint = Color.White
                )
            }
        }

        // Área principal scrollable con información de pago y formularios
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .weight(1f),
        ) {
            // Encabezado de información general con línea decorativa
            Row(
                modifier = Modifier.padding(
                    start = 14.dp,
                    top = 7.dp,
                    end = 14.dp
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Información General",
                    color = Color(0xFF073F68),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.width(12.dp))
                // Línea decorativa en zigzag
                Canvas(
                    modifier = Modifier
                        .height(14.dp)
                        .weight(1f)
                ) {
                    // Draws a zigzag line across the remaining row width. Each wave rises from the
                    // vertical center to a peak half a wave later, then returns to the center.
                    val path = Path()
                    val waveWidth = 20.dp.toPx()
                    val waveHeight = 8.dp.toPx()
                    // The wave count is truncated, so a 210dp-wide canvas gets 10 full waves and
                    // the last 10dp stay blank.
                    val waves = (size.width / waveWidth).toInt()

                    path.moveTo(0f, size.height / 2)
                    for (i in 0 until waves) {
                        val x = i * waveWidth
                        // The canvas is 14dp tall, so the center is at 7dp and the peak is at 7 -
                        // 8 = -1dp, 1dp above the canvas's top edge.
                        path.lineTo(x + waveWidth / 2, size.height / 2 - waveHeight)
                        path.lineTo(x + waveWidth, size.height / 2)
                    }

                    drawPath(
                        path = path,
                        color = Color(0xFF073F68).copy(alpha = 0.6f),
                        style = Stroke(width = 2.dp.toPx())
                    )
                }
            }
            Spacer(modifier = Modifier.height(20.dp))

            // Fila de botones para seleccionar el tipo de documento (Factura/Boleta/Nota de Venta)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top
            ) {

                // Botón Factura
                if (establishment?.documents?.invoice == true){
                    // Each button reports a fixed document code: "01" here, "03" for Boleta and
                    // "80" for the sale note. Selection compares selectedOption to that code.
                    // Visible buttons share the row width equally through weight(1f).
                    SelectableButton(
                        text = "Factura",
                        icon = Icons.Default.Receipt,
                        isSelected = selectedOption == "01",
                        onClick = { onSelectedOptionChange("01") },
                        selectedColor = Color(0xFF4CAF50),
                        modifier = Modifier
                            .weight(1f)
                    )
                }

                // Botón Boleta
                if (establishment?.documents?.receipt == true){
                    // This button is shown only when the establishment's receipt flag is true. A
                    // null establishment or documents hides it.
                    SelectableButton(
                        text = "Boleta",
                        icon = Icons.Default.Description,
                        isSelected = selectedOption == "03",
                        onClick = { onSelectedOptionChange("03") },
                        selectedColor = Color(0xFFFFC107),
                        modifier = Modifier
                            .weight(1f)
                    )
                }

                // Botón Nota de Venta (se oculta si printer es true)
                if (establishment?.documents?.sale_note == true && !printer){
                    // The sale-note button is hidden whenever printer is true, even if the
                    // establishment allows sale notes.
                    SelectableButton(
                        text = "Nota V",
                        icon = Icons.Default.ShoppingCart,
                        isSelected = selectedOption == "80",
                        onClick = { onSelectedOptionChange("80") },
                        selectedColor = Color(0xFF2196F3),
                        modifier = Modifier
                            .weight(1f)
                    )
                }


            }
            Spacer(modifier = Modifier.height(7.dp))

            // Fila con campos de serie y fecha de emisión
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both fields are read-only with a no-op change handler, so serie and date can
                // only change through the caller's parameters.
                TextFieldTarjeta(
                    value = serieNumero,
                    onValueChange = {},
                    label = "Serie",
                    modifier = Modifier.weight(1f),
                    readOnly = true
                )
                TextFieldTarjeta(
                    value = date_of_issue,
                    onValueChange = {},
                    label = "Emisión",
                    modifier = Modifier.weight(1f),
                    readOnly = true
                )

            }
            Spacer(modifier = Modifier.height(5.dp))

            // Búsqueda de cliente con botón para agregar nuevo cliente
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(modifier = Modifier.weight(1f)) {
                    // A null clienteSeleccionado is passed as an empty token. The current document
                    // code goes along with it, and picks are forwarded unchanged to
                    // onClienteSelected.
                    SearchableDropdownClientes(
                        token = clienteSeleccionado ?: "",
                        clientes = filteredClientes,
                        selectedCliente = persona,
                        onClienteSelected = {
                            onClienteSelected(it)
                        },
                        documentType = selectedOption
                    )
                }

                // Botón redondo para agregar nuevo cliente
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Color(0xFF073F68))
                        .clickable {
                            // The fixed arguments 1 and 0.85f are passed straight to the caller's
                            // dialog callback; their meaning is set by the caller.
                            onShowDialog(1, 0.85f)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = "Añadir cliente",
                        modifier = Modifier.size(30.dp),
                        tint = Color.White
                    )
                }
            }

            Spacer(modifier = Modifier.height(5.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This field uses the phone keyboard, and its Next action moves focus on to the
                // observations field.
                TextFieldTarjeta(
                    value = whatsapp,
                    onValueChange = onWhatsappChange,
                    label = "WhatsApp",
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone,
                        imeAction = ImeAction.Next
                    )
                )
            }

            Spacer(modifier = Modifier.height(5.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The Done action closes the keyboard; the text itself is reported on every change
                // through onObservationChange.
                TextFieldTarjeta(
                    value = observation,
                    onValueChange = onObservationChange,
                    label = "Observaciones",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Done
                    )
                )
            }

            Spacer(modifier = Modifier.height(16.dp))
            // Sección de totales (total venta y restante por pagar)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The left card always shows the sale total on the dark brand background,
                // regardless of what has been paid.
                Card(
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF073F68)),
                    elevation = CardDefaults.cardElevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 2.dp
                    ),
                    border = BorderStroke(1.dp, Color(0xFF073F68).copy(alpha = 0.15f))
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(15.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Default.ShoppingCart,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = Color.White
                            )
                            Text(
                                text = "Total venta",
                                color = Color.White,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                letterSpacing = 0.5.sp
                            )
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        // Unlike the amount prefill, this uses String.format with the default
                        // locale. In a locale with comma decimals it displays, for example, "S/
                        // 37,50".
                        Text(
                            text = "S/ ${String.format("%.2f", total)}",
                            color = Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = (-0.5).sp
                        )
                    }
                }

                // The background is red while saldoPendiente is above zero. At zero, or if
                // overpaid and negative, it switches to white with a dark border, and the icon and
                // text colors below flip to match.
                Card(
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (saldoPendiente > 0.0) Color(0xFFE53E3E) else Color.White
                    ),
                    elevation = CardDefaults.cardElevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 2.dp
                    ),
                    border = BorderStroke(
                        1.dp,
                        if (saldoPendiente > 0.0) Color(0xFFE53E3E).copy(alpha = 0.15f) else Color(0xFF073F68)
                    )
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(15.dp),
                        horizontalAlignment = Alignment.End
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Default.AccountBalanceWallet,
                                contentDescription = "Restante",
                                modifier = Modifier.size(16.dp),
                                tint = if (saldoPendiente > 0.0) Color.White else Color(0xFF073F68)
                            )
                            Text(
                                text = "Restante",
                                color = if (saldoPendiente > 0.0) Color.White else Color(0xFF073F68),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                letterSpacing = 0.5.sp
                            )
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        // This shows the pending balance as passed in. The screen does not compute
                        // it from total and paymentBoxes.
                        Text(
                            text = "S/ ${String.format("%.2f", saldoPendiente)}",
                            color = if (saldoPendiente > 0.0) Color.White else Color(0xFF073F68),
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = (-0.5).sp
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(20.dp))
            // Selector de medios de pago (sección desplegable)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            ) {
                Row(
                    modifier = Modifier.padding(bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Medios de Pago",
                        color = Color(0xFF073F68),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    // This is the same zigzag drawing as the "Información General" header, with
                    // the same sizes and truncation.
                    Canvas(
                        modifier = Modifier
                            .height(14.dp)
                            .weight(1f)
                    ) {
                        val path = Path()
                        val waveWidth = 20.dp.toPx()
                        val waveHeight = 8.dp.toPx()
                        val waves = (size.width / waveWidth).toInt()

                        path.moveTo(0f, size.height / 2)
                        for (i in 0 until waves) {
                            val x = i * waveWidth
                            path.lineTo(x + waveWidth / 2, size.height / 2 - waveHeight)
                            path.lineTo(x + waveWidth, size.height / 2)
                        }

                        drawPath(
                            path = path,
                            color = Color(0xFF073F68).copy(alpha = 0.6f),
                            style = Stroke(width = 2.dp.toPx())
                        )
                    }
                }

                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                    border = BorderStroke(
                        1.dp,
                        if (expandedMediosPago) Color(0xFF073F68) else Color(0xFF073F68).copy(alpha = 0.4f)
                    )
                ) {
                    Column {
                        // Tapping anywhere on this header row toggles the list below. Choosing a
                        // method in the list also collapses it.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { expandedMediosPago = !expandedMediosPago }
                                .padding(16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Only three descriptions get a colored icon here. Every other
                                // method, card gateways included, shows the generic Payment icon
                                // in a faded brand color, and so does the state with no method
                                // selected.
                                val (icono, colorIcono) = when (metodoPagoSeleccionado?.description) {
                                    "Efectivo" -> iconoEfectivo to Color(0xFF4CAF50)
                                    "Yape" -> iconoYape to Color(0xFF7B1FA2)
                                    "Plin" -> iconoPlin to Color(0xFF00D3D3)
                                    else -> Icons.Default.Payment to Color(0xFF073F68).copy(alpha = 0.6f)
                                }
                                Icon(
                                    imageVector = icono,
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp),
                                    tint = colorIcono
                                )
                                Column {
                                    // With no method selected, this shows a faded prompt plus the
                                    // "Toca para elegir" hint below it.
                                    Text(
                                        text = metodoPagoSeleccionado?.description ?: "Seleccionar método de pago",
                                        color = if (metodoPagoSeleccionado != null) Color(0xFF073F68)
                                        else Color(0xFF073F68).copy(alpha = 0.6f),
                                        fontSize = 16.sp,
                                        fontWeight = if (metodoPagoSeleccionado != null) FontWeight.Medium
                                        else FontWeight.Normal
                                    )
                                    if (metodoPagoSeleccionado == null) {
                                        Text(
                                            text = "Toca para elegir",
                                            color = Color(0xFF073F68).copy(alpha = 0.4f),
                                            fontSize = 12.sp
                                        )
                                    }
                                }
                            }
                            Icon(
                                imageVector = if (expandedMediosPago) Icons.Default.ExpandLess
                                else Icons.Default.ExpandMore,
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                tint = Color(0xFF073F68).copy(alpha = 0.6f)
                            )
                        }

                        // Expanding and collapsing both take 300ms, with an ease-out curve on
                        // opening and ease-in on closing, combined with a fade.
                        AnimatedVisibility(
                            visible = expandedMediosPago,
                            enter = expandVertically(
                                animationSpec = tween(300, easing = EaseOutCubic)
                            ) + fadeIn(animationSpec = tween(300)),
                            exit = shrinkVertically(
                                animationSpec = tween(300, easing = EaseInCubic)
                            ) + fadeOut(animationSpec = tween(300))
                        ) {
                            // Lista de métodos de pago disponibles
                            Column(modifier = Modifier.fillMaxWidth()) {
                                // Rows follow the order of metodosPago. Descriptions without a
                                // mapped icon fall back to the generic Payment icon.
                                metodosPago.forEach { metodo ->
                                    val iconoMetodo = when (metodo.description) {
                                        "Efectivo" -> iconoEfectivo
                                        "Yape" -> iconoYape
                                        "Plin" -> iconoPlin
                                        "Izipay" -> iconIzipay
                                        "OpenPay" -> iconOpenPay
                                        "Niubiz" -> iconNiubiz
                                        "Culqui" -> iconCulqui
                                        else -> Icons.Default.Payment
                                    }
                                    // Selection is matched by description, not by identity, so two
                                    // entries with the same description would both appear bold.
                                    val seleccionado = metodoPagoSeleccionado?.description == metodo.description
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable {
                                                // This reports the pick to the caller and closes the
                                                // list in the same tap. The shown method updates
                                                // only when the caller passes it back.
                                                onMetodoPagoSeleccionadoChange(metodo)
                                                expandedMediosPago = false
                                            }
                                            .padding(horizontal = 16.dp, vertical = 12.dp),
                                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // A tint of Color.Unspecified applies no color filter, so
                                        // the list icons draw with the vector's own fill instead
                                        // of the method colors used in the header.
                                        Icon(
                                            imageVector = iconoMetodo,
                                            contentDescription = null,
                                            modifier = Modifier.size(24.dp),
                                            tint = Color.Unspecified
                                        )
                                        // A method with a null description shows an empty label
                                        // but can still be tapped and selected.
                                        Text(
                                            text = metodo.description ?: "",
                                            color = Color(0xFF073F68),
                                            fontWeight = if (seleccionado) FontWeight.Bold else FontWeight.Normal
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(20.dp))
            // Número de operación para pagos que no son en efectivo
            if (metodoPagoSeleccionado?.description != "Efectivo") {
                // The operation number field appears for every method except "Efectivo", including
                // when no method is selected, because null is not equal to "Efectivo".
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextFieldTarjeta(
                        value = numberOperation,
                        onValueChange = onNumberOperationChange,
                        label = "Numero de Operación",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Next
                        )
                    )
                }
                Spacer(modifier = Modifier.height(5.dp))
            }

            // Cargo por pago con tarjeta (solo en modo crédito)
            if (configurations?.credit_mode == true &&
                metodoPagoSeleccionado?.description?.contains("Tarjeta", ignoreCase = true) == true
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // In credit mode with a card method, the surcharge field and its
                    // percent/amount toggle are shown. The label and trailing unit follow
                    // chargeMode.
                    TextFieldTarjeta(
                        value = chargeCard,
                        onValueChange = { newValue ->
                            if (newValue.matches(Regex("^\\d*\\.?\\d*$"))) {
                                // The regex accepts digits with at most one dot, including "" and
                                // ".". Both of those parse to nothing and are treated as 0.0.
                                val valor = newValue.toDoubleOrNull() ?: 0.0
                                // In percent mode any numeric text is accepted, even "150". In
                                // fixed mode the value must not exceed totalPagos; with totalPagos
                                // 40, typing "45" is dropped and the field keeps its previous
                                // text.
                                if (chargeMode == ChargeMode.PERCENT || valor <= totalPagos) {
                                    onChargeCardChange(newValue)
                                }
                            }
                        },
                        label = if (chargeMode == ChargeMode.PERCENT) "Cargo (%)" else "Cargo (S/)",
                        modifier = Modifier.weight(1f),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done
                        ),
                        trailingIcon = {
                            Text(
                                text = if (chargeMode == ChargeMode.PERCENT) "%" else "S/",
                                color = Color(0xFF073F68),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    )
                    // Arguments are positional: the current mode, a callback that forwards the new
                    // mode to the caller, and a fixed 120dp width.
                    ChargeToggle(
                        chargeMode,
                        { onChargeModeChange(it) },
                        Modifier.width(120.dp)
                    )
                }
                Spacer(modifier = Modifier.height(5.dp))
            }

            // Monto a ingresar y botón para agregar el pago
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                // The amount is accepted only as plain decimal text. Rejected keystrokes are
                // dropped, so the field keeps its last valid value.
                TextFieldTarjeta(
                    value = enter_amount,
                    onValueChange = { newValue ->
                        // Solo números decimales que no superen el saldo pendiente
                        if (Regex("^\\d*\\.?\\d*$").matches(newValue)) {
                            // The comparison is done in whole cents to avoid floating-point drift.
                            // With saldoPendiente 10.10, both sides round to 1010, so "10.10" is
                            // accepted while "10.11" (1011) is rejected. At a zero balance only
                            // zero-valued text such as "", "0" or "0.00" passes.
                            if (Math.round((newValue.toDoubleOrNull() ?: 0.0) * 100) <= Math.round(saldoPendiente * 100)) {
                                onEnterAmountChange(newValue)
                            }
                        }
                    },
                    label = "Monto",
                    modifier = Modifier.weight(1f),
                    placeholder = "0.00",
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    trailingIcon = {
                        Text(
                            text = "S/",
                            color = Color(0xFF073F68),
                            fontWeight = FontWeight.Bold
                        )
                    }
                )
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFF073F68))
                        .clickable {
                            // This only calls onAddPayment. The amount, the method and the form
                            // state are not checked on this screen before the call.
                            onAddPayment()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = "Agregar pago",
                        modifier = Modifier.size(32.dp),
                        tint = Color.White
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
            // Pagos agregados (sección colapsable)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp)
            ) {
                // When expanded, the header rounds only its top corners so it joins the
                // bottom-rounded list below. When collapsed it is fully rounded, and its border
                // shape follows the same rule.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { expandedPagos = !expandedPagos }
                        .background(
                            brush = Brush.verticalGradient(
                                listOf(
                                    Color(0xFF073F68).copy(alpha = 0.15f),
                                    Color(0xFF073F68).copy(alpha = 0.08f)
                                )
                            ),
                            shape = if (expandedPagos) RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                            else RoundedCornerShape(16.dp)
                        )
                        .border(
                            1.dp,
                            Color(0xFF073F68).copy(alpha = 0.3f),
                            if (expandedPagos) RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                            else RoundedCornerShape(16.dp)
                        )
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Pagos Agregados",
                        modifier = Modifier.weight(1f),
                        color = Color(0xFF073F68),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Icon(
                        imageVector = if (expandedPagos) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                        contentDescription = if (expandedPagos) "Encoger" else "Expandir",
                        modifier = Modifier.size(24.dp),
                        tint = Color(0xFF073F68)
                    )
                }

                // The list opens from the top edge and closes back toward it. With no payments it
                // renders as an empty bordered strip.
                AnimatedVisibility(
                    visible = expandedPagos,
                    enter = fadeIn() + expandVertically(expandFrom = Alignment.Top),
                    exit = fadeOut() + shrinkVertically(shrinkTowards = Alignment.Top)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                Color.White,
                                RoundedCornerShape(bottomStart = 16.dp, bottomEnd = 16.dp)
                            )
                            .border(
                                1.dp,
                                Color(0xFF073F68).copy(alpha = 0.4f),
                                RoundedCornerShape(bottomStart = 16.dp, bottomEnd = 16.dp)
                            )
                    ) {
                        // The row color is chosen by the payment's method text. Only the same
                        // three descriptions as the picker get their own color, and every other
                        // method uses the brand color.
                        paymentBoxes.forEachIndexed { index, pago ->
                            val colorPago = when (pago.method) {
                                "Efectivo" -> Color(0xFF4CAF50)
                                "Yape" -> Color(0xFF7B1FA2)
                                "Plin" -> Color(0xFF00D3D3)
                                else -> Color(0xFF073F68)
                            }
                            // Deleting rebuilds the list without this position and hands it to the
                            // caller. Removal is by index, so one of two identical payments can be
                            // removed alone.
                            StaticPagoItem(
                                pago.method,
                                pago.amount,
                                colorPago,
                                {
                                    onPaymentBoxesChange(
                                        paymentBoxes.filterIndexed { i, _ -> i != index }
                                    )
                                }
                            )
                            // Dividers go only between rows: with three payments, they follow
                            // indices 0 and 1 and none follows the last.
                            if (index < paymentBoxes.size - 1) {
                                Divider(
                                    thickness = 1.dp,
                                    color = Color(0xFFEEEEEE)
                                )
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
            // The bottom actions share the width equally. Regresar calls onRegresar directly and
            // does not use the header's isButtonEnabled flag.
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {

                // Botón de regresar
                ActionButtonPayments(
                    text = "Regresar",
                    icon = Icons.Default.ArrowBack,
                    color = Color(0xFF9E9E9E),
                    modifier = Modifier
                        .weight(1f),
                    onClick = {
                        onRegresar()
                    }
                )

                // The Pay button turns gray and ignores taps while loading or while the form check
                // fails. Otherwise it only asks the caller to raise showDialog; the payment itself
                // is not started here.
                ActionButtonPayments(
                    text = if (isLoading) "Procesando" else "Pagar",
                    icon = Icons.Default.Payment,
                    color = if (!isLoading && isFormValid) MaterialTheme.colorScheme.primary else Color.Gray,
                    modifier = Modifier.weight(1f),
                    onClick = {
                        if (!isLoading && isFormValid) {
                            onShowDialogChange(true)
                        }
                    }
                )

                // Diálogo de confirmación
                if (showDialog) {
                    // The confirmation appears only while the caller keeps showDialog true. On
                    // confirm, sale note code "80" goes to imprimirFactura and every other code
                    // goes to ticketTermico, each receiving the dialog's print choice.
                    ConfirmationPrint(
                        modifier = Modifier
                            .fillMaxWidth(0.8f),
                        onDismiss = {
                            if (!isLoading) {
                                // Dismissing is ignored while isLoading is true, so the dialog
                                // stays up until processing finishes.
                                onShowDialogChange(false)
                            }
                        },
                        onConfirm = { imprimir ->
                            if (selectedOption == "80") {
                                // Nota de venta
                                imprimirFactura(imprimir)
                            } else {
                                // Factura/boleta
                                ticketTermico(imprimir)
                            }
                        }
                    )
                }
            }

            // Diálogo de error
            if (errorDialog) {
                // Both closing paths, the Aceptar button and dismissing outside, clear the error
                // flag and then call onRegresar, so the user always leaves the payment screen
                // after an error.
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
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFFD32F2F)
                            )
                        ) {
                            Text("Aceptar")
                        }
                    },
                    title = {
                        Text(text = "Error", fontWeight = FontWeight.Bold)
                    },
                    text = {
                        Text(text = "No se pudo completar el pago.")
                    },
                    shape = RoundedCornerShape(16.dp),
                    containerColor = Color.White
                )
            }
        }

        // This 24dp gap sits below the scrolling area, outside the scroll, so it stays fixed at
        // the bottom of the screen.
        Spacer(modifier = Modifier.height(24.dp))
    }


}
