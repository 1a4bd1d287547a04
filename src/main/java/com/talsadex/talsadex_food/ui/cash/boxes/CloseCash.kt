/*
 * Presents a dialog for closing a cash box: the user enters a count per denomination, and the
 * screen totals the counts, compares them with the sales total observed from OnlyCashViewModel and
 * submits the close through CloseCashFormViewModel. CloseBoxScreen holds the eleven count strings
 * and three flags, and derives the counted total, the rounded difference and its colour. It hands
 * these values, their setters and a submit action to the mobile or tablet layout. submitCloseCash
 * reads the stored token, sends the counts and difference, and reports back through the flags,
 * which drive a pending state, a one-second success overlay before onSuccess, or an error overlay.
 * ImprovedDenominationField is a digits-only count input whose text stays with its caller.
 */
package com.talsadex.talsadex_food.ui.cash.boxes

import android.content.Context
import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.ui.cash.boxes.responsive.closeCash.CloseBoxMobile
import com.talsadex.talsadex_food.ui.cash.boxes.responsive.closeCash.CloseBoxTablet
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.CloseCashFormViewModel
import com.talsadex.talsadex_food.viewModel.OnlyCashViewModel
import kotlinx.coroutines.delay

/**
 * Owns all count and flag state for closing one cash box and renders it inside a Dialog. onClose
 * is used both as the dialog's dismiss handler and as the layout's close action. onSuccess runs
 * only after the success overlay has shown for one second. cashId may be null, in which case
 * submitCloseCash sends 0.
 */
@Composable
fun CloseBoxScreen(
    modifier: Modifier = Modifier,
    onlyCashViewModel: OnlyCashViewModel,
    cashId: Int?,
    onClose: () -> Unit,
    onSuccess: () -> Unit
) {
    // usePlatformDefaultWidth = false lets the content choose its own width instead of the
    // platform dialog width, so the scrim Box below can span the full width.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ) {
        val context = LocalContext.current
        // Obtained through viewModel(), so the same form model is returned on every recomposition
        // instead of being recreated with each keystroke.
        val closeCashViewModel: CloseCashFormViewModel = viewModel()

        // Runs once per dialog entry. Cash info is loaded and the close API set up only when the
        // token and fqdn are present; otherwise totalSales stays 0.0.
        LaunchedEffect(Unit) {
            saveCloseBox(context, onlyCashViewModel, cashId, closeCashViewModel)
        }

        // observeAsState starts from the LiveData's current value, which may be null. Until cash
        // info arrives, totalSales reads 0.0 and the difference is simply minus the counted total.
        val cash = onlyCashViewModel.onlyCash.observeAsState().value
        val totalSales: Double = cash?.total_sales ?: 0.0

        // Creas los estados para los campos y valores
        val un_euro = remember { mutableStateOf("0") }
        // Counts are held as strings so a field can be briefly empty while editing, and the totals
        // parse them with toIntOrNull, which treats empty or non-numeric text as 0. The state
        // lives here rather than in the layouts, so a switch between Mobile and Tablet keeps the
        // entered counts.
        val dos_euro = remember { mutableStateOf("0") }
        val cinco_euro = remember { mutableStateOf("0") }
        val diez_euro = remember { mutableStateOf("0") }
        val veinte_euro = remember { mutableStateOf("0") }
        val un_centimo = remember { mutableStateOf("0") }
        val dos_centimo = remember { mutableStateOf("0") }
        val cinco_centimo = remember { mutableStateOf("0") }
        val diez_centimo = remember { mutableStateOf("0") }
        val veinte_centimo = remember { mutableStateOf("0") }
        val cincuenta_centimo = remember { mutableStateOf("0") }

        // Set to true by submitCloseCash while the close request is pending and back to false in
        // its callback. The layouts receive only its value, not the holder.
        val showDialog = remember { mutableStateOf(false) }
        // Raised only through the onSuccess lambda given to submitCloseCash. The effect below
        // consumes it.
        val showSuccess = remember { mutableStateOf(false) }
        // Stays true until the user taps the error overlay's Cerrar button, and nothing else
        // clears it.
        val showError = remember { mutableStateOf(false) }

        // Keyed on showSuccess, so the effect restarts whenever the flag changes. When the flag
        // becomes true, the effect waits one second, clears it and calls onSuccess, so the caller
        // learns of success only after the overlay has been visible. If the dialog leaves the
        // composition during the delay, the effect is cancelled and onSuccess is not called.
        LaunchedEffect(showSuccess.value) {
            if (showSuccess.value) {
                delay(1000)
                showSuccess.value = false
                onSuccess()
            }
        }

        // Calcular total contado con derivados:
        val totalCounted = remember(
            un_euro.value, dos_euro.value, cinco_euro.value, diez_euro.value, veinte_euro.value,
            un_centimo.value, dos_centimo.value, cinco_centimo.value, diez_centimo.value,
            veinte_centimo.value, cincuenta_centimo.value
        ) {
            (un_euro.value.toIntOrNull() ?: 0) * 10.0 +
                    (dos_euro.value.toIntOrNull() ?: 0) * 20.0 +
                    (cinco_euro.value.toIntOrNull() ?: 0) * 50.0 +
                    (diez_euro.value.toIntOrNull() ?: 0) * 100.0 +
                    (veinte_euro.value.toIntOrNull() ?: 0) * 200.0 +
                    (un_centimo.value.toIntOrNull() ?: 0) * 0.1 +
                    (dos_centimo.value.toIntOrNull() ?: 0) * 0.2 +
                    (cinco_centimo.value.toIntOrNull() ?: 0) * 0.5 +
                    (diez_centimo.value.toIntOrNull() ?: 0) * 1.0 +
                    (veinte_centimo.value.toIntOrNull() ?: 0) * 2.0 +
                    (cincuenta_centimo.value.toIntOrNull() ?: 0) * 5.0
        }

        // The counted total above multiplies each field's count by the value used as that field's
        // key in submitCloseCash. For example, "2" in dos_euro (×20.0) plus "5" in cinco_centimo
        // (×0.5) gives 42.5. The difference is sales minus counted, so a positive value means less
        // was counted than sold; with totalSales of 45.0 the difference here is 2.5.
        val totalDifference = remember(totalSales, totalCounted) {
            // Rounding to cents removes binary-fraction noise. "3" in un_centimo gives 3 × 0.1 =
            // 0.30000000000000004, so against sales of 0.3 the raw difference is about -5.6e-17;
            // Math.round of that ×100 is 0, and the till shows as balanced. Math.round returns a
            // Long, and dividing it by 100.0 yields a Double again.
            Math.round((totalSales - totalCounted) * 100) / 100.0
        }

        // Verde si cuadra, rojo si falta dinero, azul si sobra
        val differenceColor = when {
            // The difference is rounded to cents, so a till that balances to the cent shows
            // green. The other branches split on sign: positive is red and negative
            // is blue.
            totalDifference == 0.0 -> Color(0xFF4CAF50)
            totalDifference > 0.0 -> Color(0xFFF44336)
            else -> Color(0xFF2196F3)
        }

        // Logs on every recomposition of the dialog content, which includes each keystroke in a
        // count field, because every edit changes state that is read here.
        Log.d("CloseBoxScreen", "Recomposing CloseBoxScreen ID $cashId")

        // The half-transparent black background behind the centred layout acts as the dialog's
        // scrim. The success and error overlays are later children of this Box, so they draw above
        // the layout.
        Box(
            modifier = Modifier
                .background(Color.Black.copy(alpha = 0.5f))
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The layout choice is re-evaluated on recomposition. Only Mobile gets the compact
            // layout, and every other configuration falls through to the tablet layout.
            val check = rememberDeviceConfiguration()

            // Sistema de diseños por breakpoints
            when (check) {
                DeviceConfiguration.Mobile -> {
                    // Arguments are positional, so their order is the contract with the layout:
                    // each count value is followed by its setter, then come the totals, the
                    // colour, the pending flag and the submit action. Moving any pair shifts every
                    // later argument.
                    CloseBoxMobile(
                        modifier,
                        onClose,
                        totalSales,
                        un_euro.value,
                        { un_euro.value = it },
                        dos_euro.value,
                        { dos_euro.value = it },
                        cinco_euro.value,
                        { cinco_euro.value = it },
                        diez_euro.value,
                        { diez_euro.value = it },
                        veinte_euro.value,
                        { veinte_euro.value = it },
                        un_centimo.value,
                        { un_centimo.value = it },
                        dos_centimo.value,
                        { dos_centimo.value = it },
                        cinco_centimo.value,
                        { cinco_centimo.value = it },
                        diez_centimo.value,
                        { diez_centimo.value = it },
                        veinte_centimo.value,
                        { veinte_centimo.value = it },
                        cincuenta_centimo.value,
                        { cincuenta_centimo.value = it },
                        totalCounted,
                        totalDifference,
                        differenceColor,
                        showDialog.value,
                        {
                            // This lambda is rebuilt on each recomposition, so it submits the
                            // totals that are current when the user taps. The MutableState holders
                            // are passed instead of their values so submitCloseCash can read the
                            // counts and flip the flags.
                            submitCloseCash(
                                context = context,
                                totalCounted = totalCounted,
                                totalDifference = totalDifference,
                                closeCashViewModel = closeCashViewModel,
                                cashId = cashId,
                                showDialog = showDialog,
                                showError = showError,
                                un_centimo = un_centimo,
                                dos_centimo = dos_centimo,
                                cinco_centimo = cinco_centimo,
                                diez_centimo = diez_centimo,
                                veinte_centimo = veinte_centimo,
                                cincuenta_centimo = cincuenta_centimo,
                                un_euro = un_euro,
                                dos_euro = dos_euro,
                                cinco_euro = cinco_euro,
                                diez_euro = diez_euro,
                                veinte_euro = veinte_euro,
                                onSuccess = { showSuccess.value = true }
                            )
                        }
                    )
                }
                else -> {
                    // Takes the same arguments in the same order as the mobile branch, so a change
                    // to one call needs the same change in the other.
                    CloseBoxTablet(
                        modifier,
                        onClose,
                        totalSales,
                        un_euro.value,
                        { un_euro.value = it },
                        dos_euro.value,
                        { dos_euro.value = it },
                        cinco_euro.value,
                        { cinco_euro.value = it },
                        diez_euro.value,
                        { diez_euro.value = it },
                        veinte_euro.value,
                        { veinte_euro.value = it },
                        un_centimo.value,
                        { un_centimo.value = it },
                        dos_centimo.value,
                        { dos_centimo.value = it },
                        cinco_centimo.value,
                        { cinco_centimo.value = it },
                        diez_centimo.value,
                        { diez_centimo.value = it },
                        veinte_centimo.value,
                        { veinte_centimo.value = it },
                        cincuenta_centimo.value,
                        { cincuenta_centimo.value = it },
                        totalCounted,
                        totalDifference,
                        differenceColor,
                        showDialog.value,
                        {
                            submitCloseCash(
                                context = context,
                                totalCounted = totalCounted,
                                totalDifference = totalDifference,
                                closeCashViewModel = closeCashViewModel,
                                cashId = cashId,
                                showDialog = showDialog,
                                showError = showError,
                                un_centimo = un_centimo,
                                dos_centimo = dos_centimo,
                                cinco_centimo = cinco_centimo,
                                diez_centimo = diez_centimo,
                                veinte_centimo = veinte_centimo,
                                cincuenta_centimo = cincuenta_centimo,
                                un_euro = un_euro,
                                dos_euro = dos_euro,
                                cinco_euro = cinco_euro,
                                diez_euro = diez_euro,
                                veinte_euro = veinte_euro,
                                onSuccess = { showSuccess.value = true }
                            )
                        }
                    )
                }
            }

            // Shown between a successful close and the moment the one-second effect above clears
            // the flag. It has no button because it dismisses itself.
            if (showSuccess.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.7f)),
                    contentAlignment = Alignment.Center
                ) {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth(0.7f)
                            .padding(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color.White
                        ),
                        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                    ) {
                        Column(
                            modifier = Modifier
                                .padding(32.dp)
                                .fillMaxWidth(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = "Success",
                                tint = MaterialTheme.colorScheme.secondary,
                                modifier = Modifier.size(48.dp)
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(
                                "Caja cerrada con éxito",
                                style = MaterialTheme.typography.headlineSmall,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
            // Unlike the success overlay, this one stays until dismissed with Cerrar, and it gives
            // no detail about why the close failed.
            if (showError.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.7f)),
                    contentAlignment = Alignment.Center
                ) {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth(0.7f)
                            .padding(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color.White
                        ),
                        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                    ) {
                        Column(
                            modifier = Modifier.padding(32.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("Error al procesar", style = MaterialTheme.typography.headlineSmall)
                            Spacer(Modifier.height(16.dp))
                            Button(onClick = { showError.value = false }) {
                                Text("Cerrar")
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A fixed 100×100 dp card holding one editable count and its label. The value is owned by the
 * caller and changes only through onValueChange, so the field keeps no copy of the text. Its focus
 * state controls both the border colour and whether a "0" is shown blank.
 */
@Composable
fun ImprovedDenominationField(
    denomination: String,
    value: String,
    onValueChange: (String) -> Unit,
    icon: ImageVector
) {
    val focusRequester = remember { FocusRequester() }
    // Mirrors the text field's focus so that the border and the blank-"0" display can react to it.
    val isFocusedState = remember { mutableStateOf(false) }

    Card(
        modifier = Modifier
            .width(100.dp)
            .height(100.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFFF8F9FA)
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 2.dp
        ),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(
            width = 1.dp,
            color = Color(0xFFE0E0E0)
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Encabezado con icono y etiqueta
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = "Denominación",
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.size(16.dp)
                )

                Spacer(modifier = Modifier.width(4.dp))

                // The label is the given denomination text prefixed with "S/ ", with no formatting
                // or checking applied.
                Text(
                    text = "S/ $denomination",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.primary
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Campo de entrada
            Box(
                modifier = Modifier
                    .width(70.dp)
                    .height(48.dp)
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .border(
                        width = 1.dp,
                        color = if (isFocusedState.value)
                            MaterialTheme.colorScheme.primary
                        else
                            Color(0xFFCCCCCC),
                        shape = RoundedCornerShape(8.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // When the field is focused on "0" it shows "", so the first digit typed produces
                // "5" rather than "05".
                BasicTextField(
                    // Con foco, el "0" inicial se muestra vacío
                    value = if (isFocusedState.value && value == "0") "" else value,
                    onValueChange = { newValue ->
                        if (newValue.all { it.isDigit() } && newValue.length <= 4) {
                            // An edit passes only if every character is a digit and there are at
                            // most four of them, so counts range from 0 to 9999; any other edit is
                            // dropped and the field keeps its previous text. An empty string
                            // passes the check, since all is true when there are no characters,
                            // which lets the user clear the field.
                            onValueChange(newValue)
                        }
                    },
                    singleLine = true,
                    textStyle = LocalTextStyle.current.copy(
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        fontSize = 16.sp
                    ),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number
                    ),
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            innerTextField()
                        }
                    },
                    modifier = Modifier
                        .width(64.dp)
                        .height(40.dp)
                        .focusRequester(focusRequester)
                        .onFocusChanged { focusState ->
                            isFocusedState.value = focusState.isFocused
                            // Al salir con el campo vacío se vuelve a "0"
                            if (!focusState.isFocused && value.isEmpty()) {
                                // value is the caller's text as of the latest recomposition,
                                // because the modifier chain is rebuilt each time. Restoring "0"
                                // on blur keeps the field from being left empty, although the
                                // totals already read empty text as 0.
                                onValueChange("0")
                            }
                        }
                        .pointerInput(Unit) {
                            // Taps request focus explicitly through the FocusRequester, and
                            // pointerInput(Unit) keeps the same gesture handler across
                            // recompositions.
                            detectTapGestures { focusRequester.requestFocus() }
                        }
                )
            }
        }
    }
}

/**
 * Sends the close request only when a saved token and fqdn are both present. Otherwise it returns
 * without setting any flag, so the user sees neither a pending nor an error state. When it does
 * send, it raises showDialog and builds the denomination map, and its callback lowers showDialog
 * and then picks success or error.
 */
private fun submitCloseCash(
    context: Context,
    totalCounted: Double,
    totalDifference: Double,
    closeCashViewModel: CloseCashFormViewModel,
    cashId: Int?,
    showDialog: MutableState<Boolean>,
    showError: MutableState<Boolean>,
    un_centimo: MutableState<String>,
    dos_centimo: MutableState<String>,
    cinco_centimo: MutableState<String>,
    diez_centimo: MutableState<String>,
    veinte_centimo: MutableState<String>,
    cincuenta_centimo: MutableState<String>,
    un_euro: MutableState<String>,
    dos_euro: MutableState<String>,
    cinco_euro: MutableState<String>,
    diez_euro: MutableState<String>,
    veinte_euro: MutableState<String>,
    onSuccess: () -> Unit
) {
    // The token is read from the private "app_prefs" preferences, and a missing or empty value
    // stops the submission at the guard below.
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val token = prefs.getString("token", null)
    val fqdn = getSavedFqdn(context)

    if (token.isNullOrEmpty() || fqdn.isNullOrEmpty()) return

    showDialog.value = true

    // Keys are the per-unit values that match the multipliers used for totalCounted. Values are
    // the raw field text rather than parsed counts, so the map carries exactly what was typed,
    // such as "3" or "0".
    val denominaciones = mapOf(
        "0.1" to un_centimo.value,
        "0.2" to dos_centimo.value,
        "0.5" to cinco_centimo.value,
        "1" to diez_centimo.value,
        "2" to veinte_centimo.value,
        "5" to cincuenta_centimo.value,
        "10" to un_euro.value,
        "20" to dos_euro.value,
        "50" to cinco_euro.value,
        "100" to diez_euro.value,
        "200" to veinte_euro.value
    )

    // The difference is sent as text through Double.toString, so 2.5 becomes "2.5" and -1.25
    // becomes "-1.25", while the counted total is sent as a Double. A null cashId is sent as 0.
    closeCashViewModel.closeCash(
        token,
        totalDifference.toString(),
        totalCounted,
        denominaciones,
        cashId ?: 0
    ) { success ->
        showDialog.value = false
        // showDialog is cleared before the branch, so neither outcome leaves the pending state on.
        // Success only raises showSuccess, and the caller's onSuccess is reached later through the
        // effect in CloseBoxScreen.
        if (success) {
            onSuccess()
        } else {
            showError.value = true
        }
    }
}
