/*
 * Shows a modal form for opening a cash register: it loads the current user's cash data, prefills
 * the note and shift, lets the user edit the shift, note and starting amount, and submits them.
 * The token and host come from SharedPreferences and getSavedFqdn and are passed to
 * UserCashViewModel. That view model's observed LiveData decides whether the loading view, the
 * error view or the form is composed. The default shift comes from getCurrentShiftFromApi, which
 * maps the device clock hour to a shift name and matches it against the turns table. On submit,
 * the chosen shift name is turned back into an id, OpenCashFormViewModel sends the request, and
 * the result is shown through the floating message state.
 */
package com.talsadex.talsadex_food.ui.cash.boxes

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.models.api.TurnsTable
import com.talsadex.talsadex_food.ui.components.ErrorView
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.loading.LoadingOverlay
import com.talsadex.talsadex_food.ui.components.loading.LoadingState
import com.talsadex.talsadex_food.ui.theme.Orange500
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.OpenCashFormViewModel
import com.talsadex.talsadex_food.viewModel.UserCashViewModel
import java.util.Calendar

/**
 * Composes the whole dialog; onSuccess and onClose are both invoked after a successful open, in
 * that order, while Cancel and dismissing the dialog only invoke onClose.
 */
@SuppressLint("DefaultLocale")
@Composable
fun OpenCashScreen(
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
    onSuccess: () -> Unit
){
    // usePlatformDefaultWidth = false lets the content span the full window, so the fillMaxSize
    // Box below can center the card itself.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ) {
        val context = LocalContext.current
        val floatingMessageState = LocalFloatingMessageState.current

        // Preferences are read on every recomposition of the dialog content; a missing "token"
        // entry yields null, which disables both loading and submitting.
        val sharedPrefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val token = sharedPrefs.getString("token", null)
        val savedFqdn = getSavedFqdn(context)


        // Both view models are obtained through viewModel(), so they are scoped to the hosting
        // ViewModelStoreOwner rather than to this dialog's composition.
        val userCashViewModel: UserCashViewModel = viewModel()
        val openCashFormViewModel: OpenCashFormViewModel = viewModel()

        // Estados internos
        var turnNote by remember { mutableStateOf("") }
        // Holds the shift name shown in the form; it is also the key that getTurnId uses to find
        // the turn id, so it must match a turn_desc in turnsTable exactly.
        var turn_desc by remember { mutableStateOf("") }
        // Kept as a String so the text field can show partial input; it is passed to openCash
        // unparsed.
        var amount by remember { mutableStateOf("0") }
        // Controls whether the shift selector modal is composed; it is set by tapping the shift
        // view and cleared by either a selection or a dismissal.
        var showConfirmation by remember { mutableStateOf(false) }
        // The selector always offers these three fixed names, independent of which turns the API
        // returns.
        val shifts = listOf("Mañana", "Tarde", "Noche")

        // Cargar datos desde los endpoints
        val userCashState = userCashViewModel.userCash.observeAsState()
        val errorState = userCashViewModel.error.observeAsState()
        // Starts as true, so the loading view is shown until the LiveData emits its first value.
        val isLoadingState = userCashViewModel.isLoading.observeAsState(true)
        val isSendingState = openCashFormViewModel.isSending.observeAsState(false)

        // Efectos
        LaunchedEffect(Unit) {
            // Both loads run only once per composition of the dialog (Unit key), and only when
            // both token and host are present; the same guard is repeated in submitOpenCash.
            if (!token.isNullOrEmpty() && !savedFqdn.isNullOrEmpty()) {
                userCashViewModel.recordsUserCash(token, savedFqdn)
                openCashFormViewModel.initializeApiService(savedFqdn)
            }
        }

        // Keyed on the loaded value, so it reruns whenever new cash data arrives. The empty-note
        // check keeps a note the user has typed; only a note cleared to "" is refilled, for
        // example after a retry reloads the data.
        LaunchedEffect(userCashState.value) {
            if (userCashState.value != null && turnNote == "") {
                turnNote = "Operador de caja en servicio || Responsable: ${userCashState.value?.user?.name ?: ""}"
            }
        }

        LaunchedEffect(userCashState.value) {
            // Picks the current shift once; after the user chooses a shift in the selector,
            // turn_desc is non-empty and later data no longer overrides it.
            if (userCashState.value != null && turn_desc == "") {
                turn_desc = getCurrentShiftFromApi(userCashState.value?.turnsTable ?: listOf()) ?: "Mañana"
            }
        }

        // Id del turno por nombre; 1 si no se encuentra
        fun getTurnId(turnName: String): Int {
            // The lookup is case-sensitive: a table entry "MAÑANA" would not match the selector
            // option "Mañana", and the fallback id would be used.
            return userCashState.value?.turnsTable?.find { it.turn_desc == turnName }?.id ?: 1
        }

        // Does nothing at all when the token or host is missing, so the Accept button then gives
        // no feedback.
        fun submitOpenCash() {
            if (!token.isNullOrEmpty() && !savedFqdn.isNullOrEmpty()) {
                // Falls back to user id 0 when the cash data or its user is absent.
                val idUser = userCashState.value?.user?.id ?: 0
                val turnId = getTurnId(turn_desc)

                // The trailing lambda receives the server response; on success the message is
                // shown before the callbacks close the dialog, so it appears outside the dialog.
                openCashFormViewModel.openCash(
                    token,
                    amount,
                    turnId,
                    idUser,
                    turnNote,
                ) { response ->
                    if (response.success) {
                        floatingMessageState.show(
                            response.message ?: "Caja Aperturado con exito",
                            FloatingMessageType.Success
                        )
                        // onSuccess runs before onClose, so the caller can react to the new cash
                        // state before the dialog is removed.
                        onSuccess()
                        onClose()
                    } else {
                        floatingMessageState.show(
                            response.message ?: "Error al abrir la caja",
                            FloatingMessageType.Error
                        )
                    }
                }
            }
        }

        // Early returns from the Dialog content lambda mean that only one of loading, error or
        // form is composed; the effects above are still registered in every case.
        if (isLoadingState.value){
            LoadingState()
            return@Dialog
        }

        // ✅ Mostrar UI de error si hay error
        errorState.value?.let { errorMessage ->
            ErrorView(
                error = errorMessage,
                retryText = "Reintentar",
                onRetry = {
                    userCashViewModel.refreshUserCash()
                }
            )
            // Error takes priority over the form. Retry calls refreshUserCash, not the
            // token-checked recordsUserCash from the first effect.
            return@Dialog
        }

        // The overlay is declared after the Card in the same Box, so while a request is sending it
        // is drawn on top of the form.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ){
            Card(
                modifier = modifier.shadow(
                    elevation = 32.dp,              // Altura de la sombra
                    shape = RoundedCornerShape(12.dp), // ⚠️ Debe coincidir con la forma del Card
                    clip = true
                ),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),

            ) {
                // The form scrolls vertically, so it still fits on short screens where the card is
                // taller than the window.
                Column(
                    modifier = Modifier
                        .padding(24.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    // Título
                    Text(
                        text = "Abrir Caja",
                        style = MaterialTheme.typography.headlineSmall,
                        color = Color.Black,
                        modifier = Modifier.padding(bottom = 20.clampMin(minimum = 8.dp))
                    )

                    // Turno
                    Text(
                        text = "Turno",
                        color = Color.Gray,
                        fontSize = 14.sp,
                    )
                    // Tapping the shift view only opens the selector; the shift text itself cannot
                    // be typed.
                    TurnShiftViewEdit(
                        text = turn_desc,
                        onClick = { showConfirmation = true }
                    )

                    // Nota
                    Text(
                        text = "Nota",
                        color = Color.Gray,
                        fontSize = 14.sp
                    )
                    // The note grows from 50.dp to at most 150.dp, then scrolls inside its own
                    // scroll state, separate from the form's.
                    OutlinedTextField(
                        value = turnNote,
                        onValueChange = { turnNote = it },
                        shape = RoundedCornerShape(30.dp),
                        enabled = true,
                        singleLine = false,
                        maxLines = Int.MAX_VALUE,
                        modifier = Modifier.fillMaxWidth()
                            .defaultMinSize(minHeight = 50.dp)
                            .heightIn(max = 150.dp)
                            .verticalScroll(rememberScrollState()),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.Black,
                            unfocusedTextColor = Color.Black,
                            focusedBorderColor = Color.LightGray,
                            unfocusedBorderColor = Color.LightGray,
                            focusedContainerColor = Color.White,
                            unfocusedContainerColor = Color.White
                        )
                    )

                    // Monto inicial
                    Text(
                        text = "Monto inicial",
                        color = Color.Gray,
                        fontSize = 14.sp
                    )
                    // Only digits and dots are kept, and the result is cut to 8 characters: typing
                    // "12a.5b" gives "12.5", and "123456789" gives "12345678".
                    OutlinedTextField(
                        value = amount,
                        onValueChange = { newValue ->
                            amount = newValue.filter { it.isDigit() || it == '.' }.take(8)
                        },
                        shape = RoundedCornerShape(30.dp),
                        singleLine = false,
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.Black,
                            unfocusedTextColor = Color.Black,
                            focusedBorderColor = Color.LightGray,
                            unfocusedBorderColor = Color.LightGray,
                            focusedContainerColor = Color.White,
                            unfocusedContainerColor = Color.White
                        )
                    )
                    Spacer(modifier = Modifier.height(10.clampMin(minimum = 10.dp)))

                    // Botones
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.clampMax(4.dp))
                    ) {
                        OutlinedButton(
                            onClick = onClose,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(30.dp),
                            border = BorderStroke(
                                1.dp,
                                Brush.horizontalGradient(
                                    listOf(Orange500, Orange500)
                                )
                            ),
                            colors = ButtonDefaults.outlinedButtonColors(
                                containerColor = Color.White,
                                contentColor = Orange500
                            )
                        ) {
                            // Screens shorter than 360 dp get 10.sp text so both buttons' labels
                            // stay on one line in the halved row width.
                            Text(
                                "Cancelar",
                                fontSize = if (LocalConfiguration.current.screenHeightDp < 360) 10.sp else 14.sp,
                            )
                        }

                        // Stays disabled until turn_desc is filled, which normally happens as soon
                        // as the cash data has loaded.
                        Button(
                            onClick = {
                                submitOpenCash()
                            },
                            modifier = Modifier.weight(1f),
                            enabled = turn_desc.isNotEmpty(),
                            shape = RoundedCornerShape(30.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Orange500,
                                contentColor = Color.White,
                                disabledContainerColor = Orange500.copy(alpha = 0.4f),
                                disabledContentColor = Color.White.copy(alpha = 0.6f)
                            )
                        ) {
                            Text(
                                "Aceptar",
                                fontSize = if (LocalConfiguration.current.screenHeightDp < 360) 10.sp else 14.sp,
                            )
                        }

                    }
                    // Selector de turno
                    if (showConfirmation) {
                        // Selecting a shift both stores it and closes the modal; the stored name
                        // then drives getTurnId on submit.
                        TurnShiftSelectorModal(
                            selectedShift = turn_desc,
                            options = shifts,
                            onShiftSelected = { selected ->
                                turn_desc = selected
                                showConfirmation = false
                            },
                            onDismiss = { showConfirmation = false }
                        )
                    }
                }
            }
            // Driven by isSending from OpenCashFormViewModel, independent of the initial loading
            // state.
            LoadingOverlay(
                isLoading = isSendingState.value,
                message = "Enviando datos,\n Espere por favor"
            )
        }
    }
}

/**
 * Never returns null despite its nullable type, because the last fallback is a literal.
 */
private fun getCurrentShiftFromApi(turnsTable: List<TurnsTable>): String? {
    val calendar = Calendar.getInstance()
    // HOUR_OF_DAY uses the device's default time zone and gives 0 to 23.
    val hour = calendar.get(Calendar.HOUR_OF_DAY)

    // Determinar turno según hora, Comparar hora

    val currentShiftName = when (hour) {
        in 6..11 -> "MAÑANA"
        in 12..17 -> "TARDE"
        else -> "NOCHE"
    }

    // Buscar turno que coincida por nombre y activo
    val matchCurrent = turnsTable.firstOrNull {
        // Comparison ignores case, so "Mañana" from the table matches "MAÑANA". For example, at
        // 14:30 the hour is 14, which falls in 12..17, so "TARDE" is sought. At 03:00 the hour is
        // outside both ranges, so "NOCHE" is sought.
        it.turn_desc.equals(currentShiftName, ignoreCase = true)
                && it.turn_active == 1
    }

    // If no active turn has the clock-based name, the first active turn is used; if there is none,
    // or the list is empty, "Mañana" is returned. In both cases the returned text keeps the
    // table's own spelling and case.
    return matchCurrent?.turn_desc
        ?: turnsTable.firstOrNull { it.turn_active == 1 }?.turn_desc
        ?: "Mañana"
}
