/*
 * Runs the cash screen's payment flow. savePayment makes sure at least one payment box exists,
 * formats the local items and sums their exempt, affected, IGV and overall totals. It then either
 * saves the payment against an existing order, or first creates a new order through the cash model
 * and saves the payment under the id that call returns. Both routes end in
 * savePaymentConfirmation, which gets the save callback's flag, document id and series. When the
 * flag is true it also registers the order payment and may send a WhatsApp receipt. It always
 * resets the shared Compose states (paymentBoxes, loading, isConfirmed) and invokes the caller's
 * callbacks, and onRegresar handles the back action.
 */
package com.talsadex.talsadex_food.ui.cash.payment

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.talsadex.talsadex_food.models.api.Actions
import com.talsadex.talsadex_food.models.api.Companies
import com.talsadex.talsadex_food.models.api.Document
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.api.PaymentBox
import com.talsadex.talsadex_food.models.api.PaymentMethodTypes
import com.talsadex.talsadex_food.models.api.Payments
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.util.PaymentItemsHelper
import com.talsadex.talsadex_food.util.convertLocalOrdenToItemsFood
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.OrdenPaymentViewModel
import com.talsadex.talsadex_food.viewModel.SendPaymentViewModel
import com.talsadex.talsadex_food.viewModel.WhatsappViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Finishes a saved payment using the three values from the save callback. The orderId flag decides
 * whether the order payment is registered and the receipt message is sent. In both branches the
 * payment boxes and cash model are cleared and the loading and confirmation flags are reset to
 * false.
 */
private fun savePaymentConfirmation(
    ordenId: String?,
    orderPaymentModel: OrdenPaymentViewModel,
    note: String?,
    amount: Double,
    company: Companies?,
    urlBusiness: String,
    whatsappModel: WhatsappViewModel,
    model: CashViewModel,
    function: () -> Unit,
    function1: () -> Unit,
    persons: MutableState<Persons?>,
    paymentBoxes: MutableState<List<PaymentBox>>,
    clientPhone: MutableState<String>,
    typeDocument: MutableState<String>,
    loading: MutableState<Boolean>,
    isConfirmed: MutableState<Boolean>,
    orderId: Boolean,
    documentId: Int?,
    serie: String?,
) {
    // True only when the save callback reports it; false skips the order-payment and WhatsApp
    // steps and only does the cleanup.
    if (orderId) {
        val isOrderForDocument = true
        // Sends exactly one Document; a null documentId becomes 0 and the document is always
        // marked as belonging to the order.
        val documents: List<Document> = listOf(Document(documentId ?: 0, isOrderForDocument))
        // The order id string is parsed to Int, so null or non-numeric text such as "A12" becomes
        // 0, and a missing person falls back to id 1. The result arrives in a callback, so the
        // cleanup below does not wait for it.
        orderPaymentModel.orderPayment(
            note ?: "", persons.value?.id ?: 1, documents, ordenId?.toIntOrNull() ?: 0
        ) { success ->
            if (success) {
                // Clears the boxes again once the server confirms; they are already cleared below
                // regardless of this result.
                paymentBoxes.value = emptyList()
            } else {
                Log.e("PaymentScreen", "Error al guardar orderPayment en servidor")
            }
        }
        /** ##################### logica de enviar mensaje de whastapp ################### */
        if (clientPhone.value.isNotEmpty() && clientPhone.value.length == 9) {
            // Sent only when the phone has exactly 9 characters. The text carries the series, the
            // computed total and the company name, and a null documentId is sent as 1.
            whatsappModel.sendWhatsapp(note ?: "", "Su comprobante de pago electrónico $serie por $amount de *${company?.name}*, ha sido generado correctamente a través del facturador electrónico de *$urlBusiness*", (documentId ?: 1), typeDocument.value, "talsadex", clientPhone.value) { success ->
                if (success) {
                    Log.d("PaymentScreen", "Whatsapp enviado con éxito")
                }
            }
            /** ###############Fin de la logica de enviar mensaje de whastapp ################### */
        }
        // Cleanup runs right after the asynchronous calls are started, not after their results
        // arrive.
        paymentBoxes.value = emptyList()
        model.clearAll()
        // function runs before function1 here; the other branch calls only function1.
        function()
        function1()
        loading.value = false
        isConfirmed.value = false
    } else {
        // Without a confirmed order only the reset and function1 run, so function is never invoked
        // on this path.
        paymentBoxes.value = emptyList()
        model.clearAll()
        function1()
        loading.value = false
        isConfirmed.value = false
    }
}

/**
 * Runs the back callback first, then clears the cash model if either condition below holds; when
 * both hold, clearAll simply runs twice.
 */
private fun onRegresar(
    function: () -> Unit, localOrderNumber: String?, model: CashViewModel, possitionDivide: Boolean
) {
    function()
    // Also rejects the literal text "null", so a value built from a null reference does not count
    // as a real order number; "15" would trigger clearAll.
    if (!localOrderNumber.isNullOrEmpty() && localOrderNumber != "null") {
        model.clearAll()
    }
    if (possitionDivide) {
        model.clearAll()
    }
}

/**
 * Saves a payment for the current items. If sendOrderId is present the payment goes to that order.
 * If sendOrderId is empty and orderId is false, a new order is created first. If sendOrderId is
 * empty and orderId is true, nothing is sent.
 */
private fun savePayment(
    model: CashViewModel,
    originalOrderId: String?,
    amount: Double,
    document: String?,
    localOrderNumberGroup: String?,
    documentId: Int?,
    localItemGroup: List<LocalOrden>,
    sendOrderId: String?,
    note: String?,
    savePaymentCash: SendPaymentViewModel,
    actions: Actions,
    orderProducts: List<Any>,
    allOrden: List<Any>,
    personId: Int,
    originalOrderId1: Int,
    orderId: Boolean,
    deliveryType: String?,
    loading: Boolean,
    isConfirmed: MutableState<Boolean>,
    paymentBoxes: MutableState<List<PaymentBox>>,
    paymentMethod: MutableState<PaymentMethodTypes?>,
    persons: MutableState<Persons?>,
    saleSettingRucCash: MutableState<String>,
    typeDocument: MutableState<String>,
    orderPaymentModel: OrdenPaymentViewModel,
    company: State<Companies?>,
    urlBusiness: State<String>,
    whatsappModel: WhatsappViewModel,
    function: () -> Unit,
    function1: () -> Unit,
    clientPhone: MutableState<String>,
    isLoading: MutableState<Boolean>,
    showError: FloatingMessageState,
    myPays: MutableState<List<Payments>>,
    divideAmountPossition: Boolean,
) {
    // Read once here so both save paths send the same allOrden value.
    val isAllOrden = model.allOrden
    // Marks the screen as confirming; savePaymentConfirmation sets it back to false.
    isConfirmed.value = true
    Log.d("PaymentScreen", "Iniciando proceso de pago...")
    if (paymentBoxes.value.isEmpty()) {
        // With no boxes entered, a single box covers the full amount, defaulting to "Efectivo"
        // with id "01" if no method is chosen. originalOrderId!! throws when it is null.
        paymentBoxes.value = paymentBoxes.value + PaymentBox(
            null,
            null,
            originalOrderId!!,
            paymentMethod.value?.description ?: "Efectivo",
            paymentMethod.value?.id ?: "01",
            null,
            amount
        )
    }

    // Non-numeric or null document text becomes group 0, and the same value is used for formatting
    // and both saves.
    val broupId = document?.toIntOrNull() ?: 0
    // The formatted items are the source for every total below and are sent as itemsFoods.
    val formattedItems = PaymentItemsHelper.formatearItems(
        localItemGroup,
        documentTypeId = documentId ?: 0,
        orderId = localOrderNumberGroup?.toIntOrNull(),
        broup = broupId
    )
    Log.d("PaymentScreen", "Items formateados para el pago: $formattedItems")
    // Only items of affectation type "20" count as exempt and only "10" as affected. For items
    // worth 50 ("10"), 20 ("20") and 5 ("30"), affected is 50 and exempt is 20, while the 5 is in
    // neither sum but still in total.
    val operationTypeExempt = formattedItems.sumOf {
        if (it.affectation_igv_type_id == "20") it.total_value else 0.0
    }
    val operationTypeAffected = formattedItems.sumOf {
        if (it.affectation_igv_type_id == "10") it.total_value else 0.0
    }
    // totalIgv and total are summed over all items regardless of affectation type.
    val totalIgv = formattedItems.sumOf { it.total_igv }
    // This item total, not the amount parameter, is what gets sent as ptmsigv, ptmsdgv and
    // totalPayment and shown in the WhatsApp message.
    val total = formattedItems.sumOf { it.total }

    // Time of day only, formatted as HH:mm:ss in the device locale; no date part is included.
    val time = SimpleDateFormat(
        "HH:mm:ss", Locale.getDefault()
    ).format(Date())
    localItemGroup.convertLocalOrdenToItemsFood()
    Log.d("PaymentScreen", "ordenId recibido: $localOrderNumberGroup, $formattedItems")
    // Existing-order path: order_id comes from localOrderNumberGroup parsed to Int (null if not
    // numeric), no extra payments list is sent and printing is off.
    if (!sendOrderId.isNullOrEmpty()) {
        Log.d(
            "PaymentScreen", "🚀 GUARDANDO PAGO PARA ORDEN ID: $localOrderNumberGroup"
        )
        // The callback's three values are passed on as savePaymentConfirmation's flag, document id
        // and series, in that order.
        savePaymentCash.savePayment(
            divideAmountPossition = divideAmountPossition,
            note = note ?: "",
            actions = actions,
            allOrden = isAllOrden,
            editOrderVisible = true,
            summarySelectedOrderLocales = emptyList(),
            paymentBoxes = paymentBoxes.value,
            payments = orderProducts,
            currency_id = "PEN",
            order_id = localOrderNumberGroup?.toIntOrNull(),
            person_id = persons.value?.id ?: 1,
            orderId = originalOrderId!!,
            porcentageDiscount = 0.0,
            payments2 = emptyList(),
            document_type_id = documentId ?: 0,
            total_value = 0.0,
            broup = broupId,
            orderItems = allOrden,
            itemsFoods = formattedItems,
            payment_method_description = paymentMethod.value?.description ?: "Efectivo",
            payment_method_code = "0101",
            cash_id = saleSettingRucCash.value,
            payments3 = emptyList(),
            // Document type code to its series prefix
            operationType = when (typeDocument.value) {
                "01" -> "F"
                "03" -> "B"
                "80" -> "NV"
                else -> ""
            },
            printDocument = false,
            personId = personId,
            fechaActual = time,
            ptmsigv = total,
            ptmsdgv = total,
            porcentageDiscountByDgv = 0.0,
            discountByDgv = 0.0,
            porcentageGratuity = 0.0,
            totalAmount = 0.0,
            finalTotal = 0.0,
            operationTypeExempt = operationTypeExempt,
            operationTypeFree = 0.0,
            operationTypeTransferedFree = 0.0,
            igv = totalIgv,
            yapePayment = 0.0,
            plinPayment = 0.0,
            cardPayment = 0.0,
            efectivoPayment = 0.0,
            operationTypeExpoted = 0.0,
            operationTypeAffected = operationTypeAffected,
            totalIgv = totalIgv,
            totalDiscount = 0.0,
            totalPayment = total,
            isDocumentSelect = false,
            totalPerceptions = 0.0,
            totalRetentions = 0.0,
            payment_cash_id = 0,
            originalOrderId = originalOrderId1,
            payment_reference = ""
        ) { orderSendLocal, printLoading, responseSendOrder ->
            savePaymentConfirmation(
                ordenId = localOrderNumberGroup,
                orderPaymentModel = orderPaymentModel,
                note = note,
                amount = total,
                company = company.value,
                urlBusiness = urlBusiness.value,
                whatsappModel = whatsappModel,
                model = model,
                function = function,
                function1 = function1,
                persons = persons,
                paymentBoxes = paymentBoxes,
                clientPhone = clientPhone,
                typeDocument = typeDocument,
                loading = isLoading,
                isConfirmed = isConfirmed,
                orderId = orderSendLocal,
                documentId = printLoading,
                serie = responseSendOrder,
            )
        }
    }

    // The sendOrderId checks here and above are opposite, so at most one save path runs per call.
    if (sendOrderId.isNullOrEmpty() && !orderId) {
        Log.d(
            "PaymentScreen",
            "🚀 ENVIANDO NUEVA ORDEN (ordenId es nulo/vacío) $deliveryType"
        )
        // The note is passed as the local order number, the table is fixed at 1, and the loading
        // parameter is sent as the packing flag.
        model.sendOrderCash(
            localOrderNumber = note ?: "",
            tableNumber = 1,
            customerName = null,
            orderDescription = deliveryType,
            packingOrder = loading,
            orderNumber = null
        ) { result ->
            if (result.success) {//Actualizar el pago con la orderid

                // Maps the document type code to its series prefix, for example "03" to "B";
                // unknown codes give an empty prefix.
                val paymentOrderType = when (typeDocument.value) {
                    "01" -> "F"
                    "03" -> "B"
                    "80" -> "NV"
                    else -> ""
                }
                val note1 = note ?: ""
                // Differs from the existing-order save in three ways: order_id is the id of the
                // new order, myPays is sent as payments3, and printDocument is true.
                savePaymentCash.savePayment(
                    divideAmountPossition = divideAmountPossition,
                    note = note1,
                    actions = actions,
                    allOrden = isAllOrden,
                    editOrderVisible = true,
                    summarySelectedOrderLocales = emptyList(),
                    paymentBoxes = paymentBoxes.value,
                    payments = orderProducts,
                    currency_id = "PEN",
                    order_id = result.id,
                    person_id = persons.value?.id ?: 1,
                    orderId = originalOrderId!!,
                    porcentageDiscount = 0.0,
                    payments2 = emptyList(),
                    document_type_id = documentId ?: 0,
                    total_value = 0.0,
                    broup = broupId,
                    orderItems = allOrden,
                    itemsFoods = formattedItems,
                    payment_method_description = paymentMethod.value?.description
                        ?: "Efectivo",
                    payment_method_code = "0101",
                    cash_id = saleSettingRucCash.value,
                    payments3 = myPays.value,
                    operationType = paymentOrderType,
                    printDocument = true,
                    personId = personId,
                    fechaActual = time,
                    ptmsigv = total,
                    ptmsdgv = total,
                    porcentageDiscountByDgv = 0.0,
                    discountByDgv = 0.0,
                    porcentageGratuity = 0.0,
                    totalAmount = 0.0,
                    finalTotal = 0.0,
                    operationTypeExempt = operationTypeExempt,
                    operationTypeFree = 0.0,
                    operationTypeTransferedFree = 0.0,
                    igv = totalIgv,
                    yapePayment = 0.0,
                    plinPayment = 0.0,
                    cardPayment = 0.0,
                    efectivoPayment = 0.0,
                    operationTypeExpoted = 0.0,
                    operationTypeAffected = operationTypeAffected,
                    totalIgv = totalIgv,
                    totalDiscount = 0.0,
                    totalPayment = total,
                    isDocumentSelect = false,
                    totalPerceptions = 0.0,
                    totalRetentions = 0.0,
                    payment_cash_id = 0,
                    originalOrderId = originalOrderId1,
                    payment_reference = ""
                ) { orderSendLocal, printLoading, responseSendOrder ->
                    savePaymentConfirmation(
                        ordenId = localOrderNumberGroup,
                        orderPaymentModel = orderPaymentModel,
                        note = note,
                        amount = total,
                        company = company.value,
                        urlBusiness = urlBusiness.value,
                        whatsappModel = whatsappModel,
                        model = model,
                        function = function,
                        function1 = function1,
                        persons = persons,
                        paymentBoxes = paymentBoxes,
                        clientPhone = clientPhone,
                        typeDocument = typeDocument,
                        loading = isLoading,
                        isConfirmed = isConfirmed,
                        orderId = orderSendLocal,
                        documentId = printLoading,
                        serie = responseSendOrder,
                    )
                }
            } else {
                // On failure only the error message is shown. isConfirmed stays true and the
                // payment boxes are kept.
                showError.show(
                    message = result.message ?: "Error desconocido", type = FloatingMessageType.Error
                )
            }
        }
    }

}
