/*
 * Holds the callback bodies and state helpers behind the cash payment screen. They cover finishing
 * a sale after its document is saved, searching customers while typing or by number, adding
 * payment entries, and switching a charge value between percentage and amount. Each callback
 * receives the Compose MutableState holders it changes and writes them through one-line setter
 * functions, so readers of those states update. Server work goes through view models:
 * SearchCustomerViewModel for lookups, OrdenPaymentViewModel for the order payment and
 * CashViewModel for resetting the cart. The last two functions forward their arguments unchanged
 * to paymentScreenSaveDocumentLambda109 and PaymentScreen.
 */
package com.talsadex.talsadex_food.ui.cash.payment

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.talsadex.talsadex_food.models.api.Actions
import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.models.api.Document
import com.talsadex.talsadex_food.models.api.Establishment
import com.talsadex.talsadex_food.models.api.PaymentBox
import com.talsadex.talsadex_food.models.api.PaymentMethodTypes
import com.talsadex.talsadex_food.models.api.Payments
import com.talsadex.talsadex_food.models.api.PersonTables
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.models.api.SendOrdenResult
import com.talsadex.talsadex_food.models.api.Serie
import com.talsadex.talsadex_food.models.api.VariationRequest
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.OrdenPaymentViewModel
import com.talsadex.talsadex_food.viewModel.PosTablesViewModel
import com.talsadex.talsadex_food.viewModel.SearchCustomerViewModel
import com.talsadex.talsadex_food.viewModel.SendPaymentViewModel
import com.talsadex.talsadex_food.viewModel.WhatsappViewModel
import java.util.Locale

/**
 * Runs once document creation reports back. It links the created document to the order when
 * creation succeeded, and always resets the screen afterwards, on failure as well.
 */
private fun paymentScreenSaveDocumentLambda129(
    ordenPaymentViewModel: OrdenPaymentViewModel,
    referenceCode: String?,
    orderId: String?,
    cashViewModel: CashViewModel,
    onComplete: () -> Unit,
    onClose: () -> Unit,
    paymentBoxesState: MutableState<List<PaymentBox>>,
    firstFlagState: MutableState<Boolean>,
    secondFlagState: MutableState<Boolean>,
    success: Boolean,
    documentId: Int?,
    orderCode: String?
): Unit {
    // Both conditions are required, because a success flag without a documentId leaves nothing to
    // attach. That case falls to the error log, and the reset below still runs.
    if (success && documentId != null) {
        Log.d("PaymentScreen", "✅ Nota de Venta creada para orden: $orderCode")

        // Sends a single document, marked applied = false.
        val documentListToSend = listOf(
            Document(
                id = documentId,
                applied = false
            )
        )

        // A null referenceCode is sent as an empty string. A null or non-numeric orderId becomes
        // id 0, so "12a" yields 0. The callback only logs when updated is true, and a false result
        // is silent.
        ordenPaymentViewModel.orderPayment(
            referenceCode = referenceCode ?: "",
            typeNumberDocument = 3,
            listDocument = documentListToSend,
            id = orderId?.toIntOrNull() ?: 0
        ) { updated ->
            if (updated) {
                Log.d("PaymentScreen", "✅ Pago de orden actualizado en servidor")
            }
        }
    } else {
        Log.e("PaymentScreen", "❌ Error creando Nota de Venta para orden")
    }

    // Limpiar todo
    PaymentScreenLambda58(paymentBoxesState, emptyList());
    cashViewModel.clearAll();
    onComplete();
    onClose();
    PaymentScreenLambda78(firstFlagState, false);
    PaymentScreenLambda81(secondFlagState, false)
}

/**
 * Handles every edit of the customer search field.
 */
private fun paymentScreenLambda202Lambda136Lambda135(
    posId: String?,
    searchCustomerViewModel: SearchCustomerViewModel,
    searchTextState: MutableState<String>,
    selectedPersonState: MutableState<Persons?>,
    customerTextState: MutableState<String>,
    value: String
): Unit {
    // The raw, untrimmed text is stored so the field shows exactly what was typed, and only the
    // search uses the trimmed form.
    PaymentScreenLambda12(searchTextState, value);
    // Busca clientes a partir de 3 caracteres
    if (!posId.isNullOrEmpty() && value.trim().length >= 3) {
        searchCustomerViewModel.searchClientes(posId, value.trim())
    };
    // Whitespace-only text such as "   " also counts as blank and clears the selected person, the
    // customer text and the result list.
    if (value.isBlank()) {
        PaymentScreenLambda9(selectedPersonState, null);
        PaymentScreenLambda18(customerTextState, "");
        searchCustomerViewModel.clearClientes()
    }
}

/**
 * Records one payment in two parallel lists: PaymentBox entries and Payments. Each amount must be
 * above 0 and at most total. It is checked on its own against the whole total, not against the sum
 * already entered.
 */
private fun paymentScreenLambda202Lambda154Lambda153(
    total: Double,
    paymentCode: String?,
    paymentAmountState: MutableState<String>,
    selectedMethodState: MutableState<PaymentMethodTypes?>,
    voucherState: MutableState<String>,
    paymentBoxesState: MutableState<List<PaymentBox>>,
    paymentsState: MutableState<List<Payments>>
): Unit {
    // Only dot decimals parse here. "12,50" gives null, becomes 0.0 and is rejected, whereas the
    // charge-mode switch below does accept commas.
    val amount =
        PaymentScreenLambda66(paymentAmountState).toDoubleOrNull() ?: 0.0
    if (PaymentScreenLambda63(selectedMethodState) != null && amount > 0.0 && amount <= total) {
        // The fields are, in order: two nulls, code, method description, method id, voucher (null
        // when blank) and amount. Because of !!, paymentCode must be non-null whenever the checks
        // pass.
        val newPayment = PaymentBox(
            null,
            null,
            paymentCode!!,
            PaymentScreenLambda63(selectedMethodState)?.description ?: "",
            PaymentScreenLambda63(selectedMethodState)?.id ?: "",
            PaymentScreenLambda47(voucherState).takeIf { it.isNotBlank() },
            amount
        )
        // Builds a new list with + instead of mutating the old one, so the state holder receives a
        // new value.
        PaymentScreenLambda58(paymentBoxesState, PaymentScreenLambda57(
            paymentBoxesState
        ) + newPayment)
        // Uses the same code, amount and method id as the PaymentBox but carries no voucher.
        val payment = Payments(
            paymentCode,
            amount,
            PaymentScreenLambda63(selectedMethodState)?.id ?: ""
        )
        PaymentScreenLambda61(paymentsState, PaymentScreenLambda60(
            paymentsState
        ) + payment)
        // Inputs are cleared only after a payment is accepted, so rejected input stays in place
        // for correction.
        PaymentScreenLambda67(paymentAmountState, "")
        PaymentScreenLambda48(voucherState, "")
    }
}

/**
 * Converts the current charge value so it keeps its meaning in the new mode. Formatting with
 * Locale.US writes a dot decimal that parses back later.
 */
private fun paymentScreenLambda202Lambda188Lambda187(
    total: Double,
    chargeModeState: MutableState<ChargeMode>,
    chargeValueState: MutableState<String>,
    newMode: ChargeMode
): Unit {
    // Without this return, the value would be converted into the unit it is already in, for
    // example turning 10% of 200 into "20.00" while the mode still says percentage.
    if (newMode == PaymentScreenLambda53(chargeModeState)) {
        return
    }

    // Commas are accepted here, so "7,5" reads as 7.5. Unparseable text counts as 0.0.
    val oldAmount =
        PaymentScreenLambda50(
            chargeValueState
        ).replace(',', '.').toDoubleOrNull() ?: 0.0
    PaymentScreenLambda54(chargeModeState, newMode)

    if (newMode == ChargeMode.AMOUNT) {
        // The old value is read as a percentage of total and clamped to [0, total]. With total 200
        // and "10", the result is "20.00".
        val amount = (total * (oldAmount / 100.0)).coerceIn(0.0, total)
        PaymentScreenLambda51(chargeValueState, String.format(Locale.US, "%.2f", amount))
    } else {
        // A total of 0 gives 0 instead of dividing by zero. With total 200 and "20", the result is
        // 10 → "10.00", clamped to [0, 100].
        val percentage = if (total > 0.0) (oldAmount / total) * 100.0 else 0.0
        PaymentScreenLambda51(chargeValueState, String.format(Locale.US, "%.2f", percentage.coerceIn(0.0, 100.0)))
    }
}

/**
 * Uses the same checks and PaymentBox as the function above, but appends only to the PaymentBox
 * list, not Payments. Only the amount field is cleared, so the voucher text stays.
 */
private fun paymentScreenLambda202Lambda191Lambda190(
    total: Double,
    paymentCode: String?,
    paymentAmountState: MutableState<String>,
    selectedMethodState: MutableState<PaymentMethodTypes?>,
    voucherState: MutableState<String>,
    paymentBoxesState: MutableState<List<PaymentBox>>
): Unit {
    val amount =
        PaymentScreenLambda66(paymentAmountState).toDoubleOrNull() ?: 0.0
    if (PaymentScreenLambda63(selectedMethodState) != null && amount > 0.0 && amount <= total) {
        val newPayment = PaymentBox(
            null,
            null,
            paymentCode!!,
            PaymentScreenLambda63(selectedMethodState)?.description ?: "",
            PaymentScreenLambda63(selectedMethodState)?.id ?: "",
            PaymentScreenLambda47(voucherState).takeIf { it.isNotBlank() },
            amount
        )
        PaymentScreenLambda58(paymentBoxesState, PaymentScreenLambda57(
            paymentBoxesState
        ) + newPayment)
        PaymentScreenLambda67(paymentAmountState, "")
    }
}

/**
 * Searches using the current search text read through PaymentScreenLambda11. Unlike typing, it has
 * no minimum length. It does nothing when posId is null or empty.
 */
private fun paymentScreenLambda207Lambda206(
    posId: String?,
    searchCustomerViewModel: SearchCustomerViewModel,
    searchTextState: MutableState<String>
): Unit {
    val numberFromText = extractNumberFromSearch(
        PaymentScreenLambda11(
            searchTextState
        )
    )
    if (!posId.isNullOrEmpty()) {
        // Digits win when present. "12345678 - NOMBRE" searches "12345678", while "Juan" yields no
        // digits and searches "Juan" as typed, trimmed.
        searchCustomerViewModel.searchClientes(posId, numberFromText.ifBlank { PaymentScreenLambda11(searchTextState).trim() })
    }
}

/**
 * Returns whole text when there is no dash. Digits scattered before the dash are joined, so "A1B2"
 * gives "12", and text with no digits gives "".
 */
fun extractNumberFromSearch(text: String): String {
    // Toma solo lo que va antes del primer "-" (por si viene en formato "12345678 - NOMBRE")
    val beforeDash = text.substringBefore("-", text)
    // Filtra todo lo que NO sea dígito y elimina espacios al inicio/fin
    return beforeDash.filter { it.isDigit() }.trim()
}

/**
 * These read helpers return a State's current value. Called during composition, the read makes the
 * caller recompose when that value changes.
 */
private fun PaymentScreenLambda2(state: State<List<Persons>>): List<Persons> = state.value

private fun PaymentScreenLambda3(state: State<PersonTables>): PersonTables = state.value

private fun PaymentScreenLambda4(state: State<List<Serie>>): List<Serie> = state.value

private fun PaymentScreenLambda5(state: State<Configurations>): Configurations = state.value

private fun PaymentScreenLambda6(state: State<Establishment>): Establishment = state.value

/**
 * Each setter below assigns one value to its holder. The payment callbacks rely on them to publish
 * each change.
 */
private fun PaymentScreenLambda9(
    state: MutableState<Persons?>,
    persons: Persons?
) {
    state.value = persons
}

private fun PaymentScreenLambda12(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun PaymentScreenLambda15(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun PaymentScreenLambda18(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

/**
 * The Int and Float holders are written through intValue and floatValue, which store primitives
 * without boxing.
 */
private fun PaymentScreenLambda21(
    state: MutableIntState,
    value: Int
) {
    state.intValue = value
}

private fun PaymentScreenLambda24(
    state: MutableFloatState,
    value: Float
) {
    state.floatValue = value
}

private fun PaymentScreenLambda27(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun PaymentScreenLambda36(state: State<Map<String, Int>>): Map<String, Int> = state.value

private fun PaymentScreenLambda48(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun PaymentScreenLambda51(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun PaymentScreenLambda54(
    state: MutableState<ChargeMode>,
    chargeMode: ChargeMode
) {
    state.value = chargeMode
}

private fun PaymentScreenLambda58(
    state: MutableState<List<PaymentBox>>,
    list: List<PaymentBox>
) {
    state.value = list
}

private fun PaymentScreenLambda61(
    state: MutableState<List<Payments>>,
    list: List<Payments>
) {
    state.value = list
}

private fun PaymentScreenLambda64(
    state: MutableState<PaymentMethodTypes?>,
    paymentMethodTypes: PaymentMethodTypes?
) {
    state.value = paymentMethodTypes
}

private fun PaymentScreenLambda67(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun PaymentScreenLambda71(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun PaymentScreenLambda74(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

/**
 * A public entry point that passes all 40 arguments to paymentScreenSaveDocumentLambda109 in the
 * same order and returns its result. Callers must keep this exact argument order.
 */
fun paymentScreenSaveDocumentLambdaWrapper(
    firstText: String?,
    secondText: String?,
    documentId: Int?,
    thirdText: String?,
    sendPaymentViewModel: SendPaymentViewModel?,
    actions: Actions,
    firstFlag: Boolean,
    firstList: List<Any>,
    secondList: List<Any>,
    thirdList: List<Any>,
    firstCount: Int,
    firstAmount: Double,
    secondFlag: Boolean,
    secondAmount: Double,
    thirdAmount: Double,
    fourthAmount: Double,
    fifthAmount: Double,
    secondCount: Int,
    thirdCount: Int,
    thirdFlag: Boolean,
    floatingMessageState: FloatingMessageState,
    firstState: MutableState<Any?>,
    secondState: MutableState<Any?>,
    thirdState: MutableState<Any?>,
    fourthState: MutableState<Any?>,
    fifthState: MutableState<Any?>,
    sixthState: MutableState<Any?>,
    seventhState: MutableState<Any?>,
    eighthState: MutableState<Any?>,
    fourthText: String,
    ordenPaymentViewModel: OrdenPaymentViewModel?,
    firstReadState: State<Any?>,
    secondReadState: State<Any?>,
    whatsappViewModel: WhatsappViewModel?,
    onFirstDone: () -> Unit,
    cashViewModel: CashViewModel,
    onSecondDone: () -> Unit,
    ninthState: MutableState<Any?>,
    tenthState: MutableState<Any?>,
    result: SendOrdenResult
) = paymentScreenSaveDocumentLambda109(
    firstText,
    secondText,
    documentId,
    thirdText,
    sendPaymentViewModel,
    actions,
    firstFlag,
    firstList,
    secondList,
    thirdList,
    firstCount,
    firstAmount,
    secondFlag,
    secondAmount,
    thirdAmount,
    fourthAmount,
    fifthAmount,
    secondCount,
    thirdCount,
    thirdFlag,
    floatingMessageState,
    firstState,
    secondState,
    thirdState,
    fourthState,
    fifthState,
    sixthState,
    seventhState,
    eighthState,
    fourthText,
    ordenPaymentViewModel,
    firstReadState,
    secondReadState,
    whatsappViewModel,
    onFirstDone,
    cashViewModel,
    onSecondDone,
    ninthState,
    tenthState,
    result
)

/**
 * Forwards every argument unchanged and in order to PaymentScreen, and adds no state of its own.
 */
@Composable
private fun PaymentScreenLambda214(
    posTablesViewModel: PosTablesViewModel,
    cashViewModel: CashViewModel,
    firstText: String,
    firstFlag: Boolean,
    secondText: String,
    secondFlag: Boolean,
    thirdFlag: Boolean,
    thirdText: String,
    list: List<Any>,
    request: VariationRequest?,
    configurationViewModel: ConfigurationViewModel?,
    onFirstAction: () -> Unit,
    onSecondAction: () -> Unit
) {
    PaymentScreen(
        posTablesViewModel,
        cashViewModel,
        firstText,
        firstFlag,
        secondText,
        secondFlag,
        thirdFlag,
        thirdText,
        list,
        request,
        configurationViewModel,
        onFirstAction,
        onSecondAction
    )
}
