/*
 * Completes the payment screen's save flows once the server has answered for a sales document.
 * Each function takes the outcome of a save and registers the order payment through
 * OrdenPaymentViewModel, using a one-entry Document list. When the number held in
 * documentNumberState is exactly nine characters, it also sends a receipt text through
 * WhatsappViewModel. The screen is then reset: paymentBoxesState is emptied, cashModel.clearAll,
 * onSaved and onBack are called, and savingState and isSendState are lowered. saveDocumentResult
 * and saveVariationDocument first issue another save through SendPaymentViewModel.
 * saveDocumentResult does the follow-up work in that save's completion callback, and
 * saveVariationDocument hands the outcome to onVariationSaved.
 */
package com.talsadex.talsadex_food.ui.cash.payment

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.talsadex.talsadex_food.models.api.Actions
import com.talsadex.talsadex_food.models.api.Companies
import com.talsadex.talsadex_food.models.api.Document
import com.talsadex.talsadex_food.models.api.PaymentBox
import com.talsadex.talsadex_food.models.api.PaymentMethodTypes
import com.talsadex.talsadex_food.models.api.Payments
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.models.api.SaleItem
import com.talsadex.talsadex_food.models.api.SendOrdenResult
import com.talsadex.talsadex_food.models.api.Serie
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.util.PaymentItemsHelper
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.OrdenPaymentViewModel
import com.talsadex.talsadex_food.viewModel.SendPaymentViewModel
import com.talsadex.talsadex_food.viewModel.WhatsappViewModel

// Callbacks of the payment screen that run once a sales document has been saved:
// they register the order payment, send the receipt by WhatsApp and reset the screen state.
private fun saveDocumentResult(
    result: SendOrdenResult,
    customerCode: String?,
    selectedPersonState: MutableState<Persons?>,
    selectedInvoiceId: Int?,
    sendPaymentModel: SendPaymentViewModel,
    messageState: FloatingMessageState,
    orderCode: String?,
    orderModel: OrdenPaymentViewModel,
    documentNumberState: MutableState<String>,
    documentTypeState: MutableState<String>,
    companyState: State<Companies?>,
    companyNameState: State<String?>,
    whatsapp: WhatsappViewModel,
    cashModel: CashViewModel,
    onSaved: () -> Unit,
    onBack: () -> Unit,
    paymentBoxesState: MutableState<List<PaymentBox>>,
    selectedPaymentMethodState: MutableState<PaymentMethodTypes?>,
    paymentListState: MutableState<List<Payments>>,
    referenceState: MutableState<String>,
    paymentConditionState: MutableState<String>,
    cometaryState: MutableState<String>,
    actions: Actions,
    isCredit: Boolean,
    items: List<SaleItem>,
    extraPaymentBoxes: List<PaymentBox>,
    discountCharges: List<Payments>,
    dueDate: Int,
    total: Double,
    documentOpe: Boolean,
    subtotal: Double,
    igvRate: Double,
    exempt: Double,
    discount: Double,
    paymentTermDays: Int,
    paymentMethodId: Int,
    isVariation: Boolean,
    customerDocumentNumber: String?,
    serieId: String?,
    savingState: MutableState<Boolean>
) {
    // Only a successful SendOrdenResult leads to saveDocument; a failed one only shows its
    // message, and savingState is not touched on that path.
    if (result.success) {

        //AÑADIR A ORDERPAYMENT

        val customerCode = customerCode ?: ""
        // With no selected person the seller id falls back to 1, and a missing invoice id falls
        // back to 0. The completion callback reads the same person again later, so a selection
        // change in between is seen there.
        val personIdInt = selectedPersonState.value?.id ?: 1
        val selectedId = selectedInvoiceId ?: 0
        val documentId = result.id
        // The payment method description defaults to "Efectivo" when no method is selected.
        val paymentMethod = selectedPaymentMethodState.value?.description ?: "Efectivo"
        val boxes = paymentListState.value
        val reference = referenceState.value
        val documentTypeIdInt = documentTypeState.value
        // Only "01" and "03" are forwarded as the document type; any other value, "80" included,
        // becomes null here. The WhatsApp step below maps "80" through.
        val documentTypeId = when (documentTypeIdInt) {
            "01" -> "01"
            "03" -> "03"
            else -> null
        }
        val paymentCondition = paymentConditionState.value
        val cometary = cometaryState.value
        // customerDocumentNumber and serieId are forced non-null, so a null in either throws
        // before the request is made. The subtotal argument reaches saveDocument only as
        // subTotalTax, and the subtotal parameter itself gets 0.0. igvRate fills both totalIgvTax
        // and totalIgvExe, total fills totalValueSale, totalToPay, totalTax and totalExe, and the
        // id from the first result goes in as orderPreDocumentNumber.
        sendPaymentModel.saveDocument(
            customerCode = customerCode,
            actions = actions,
            paymentCondition = paymentCondition,
            documentTypeId = documentTypeId,
            totalPaid = true,
            isCredit = isCredit,
            quotationsId = emptyList(),
            paymentBoxModel = paymentBoxesState.value,
            items = items,
            currencyId = "PEN",
            sellerId = personIdInt,
            ubigeo = "#",
            customerDocumentNumber = customerDocumentNumber!!,
            documentTypePersonId = "01",
            orderId = emptyList(),
            previousDocumentItemId = selectedId,
            subtotal = 0.0,
            extraItemsBox = extraPaymentBoxes,
            chargeDiscountsBox = discountCharges,
            paymentMethodType = paymentMethod,
            contactBank = "",
            bankItem = reference,
            paymentList = boxes,
            cometary = cometary,
            activatePayment = false,
            dueDate = dueDate,
            serieId = serieId!!,
            totalValueSale = total,
            totalToPay = total,
            documentOpe = documentOpe,
            subTotalOpe = 0.0,
            totalIgvOpe = 0.0,
            totalOpe = 0.0,
            totalDiscountOpe = 0.0,
            subTotalTax = subtotal,
            subTotalFree = 0.0,
            subTotalUnaffected = 0.0,
            totalIgvTax = igvRate,
            totalIgvFree = 0.0,
            totalIgvUnaffected = 0.0,
            totalTax = total,
            totalDiscountTax = 0.0,
            totalDiscountFree = 0.0,
            subTotalExe = exempt,
            totalIgvExe = igvRate,
            totalIgvIsc = 0.0,
            totalExe = total,
            totalDiscount = discount,
            paymentTerm = paymentTermDays,
            exportTo = "Si",
            orderPreDocumentNumber = documentId,
            paymentMethodId = paymentMethodId,
            termsCondition = isVariation,
            completeCallback = { complete, id, preDocumentNumber ->
                val documentsList = listOf(Document(id ?: 0, false))
                val ordenCode = (orderCode?.toIntOrNull() ?: 0)
                val personId = selectedPersonState.value?.id ?: 1
                orderModel.orderPayment(
                    customerId = customerCode,
                    personId = personId,
                    documents = documentsList,
                    ordenId = ordenCode
                ) { success ->
                        if(success){
                            // The boxes are emptied only when orderPayment reports success. The
                            // WhatsApp send and the complete check below do not depend on this
                            // result.
                            paymentBoxesState.value = emptyList()
                        }else{
                            Log.e("PaymentScreen","Error al guardar orderPayment en servidor")
                        }

                }
                val send = documentNumberState.value
                if (send.length == 9) {
                    // The nine-character length check is the only gate for sending. The number is
                    // passed as is, with no further validation.
                    val number_ = documentNumberState.value
                    val idForSend = id ?: 1
                    val sendPath = documentTypeState.value
                    // For the WhatsApp call, "01", "03" and "80" pass through and any other type
                    // becomes an empty string rather than null.
                    val documentTypeId = when (sendPath) {
                        "01" -> "01"
                        "03" -> "03"
                        "80" -> "80"
                        else -> ""
                    }
                    // The text is built by plain concatenation, so the Double total prints in its
                    // default form. For example, 30.0 appears as "30.0" and 25.5 as "25.5".
                    val message =
                        "Su comprobante de pago electrónico " + preDocumentNumber + " por " + total + " de " + "*" + companyState.value?.name + "*, ha sido generado correctamente a través del facturador electrónico de " + "*" + companyNameState.value + "*" + "";
                    // customerCode here is the value from the outer scope, already defaulted to an
                    // empty string, and the message uses the preDocumentNumber returned by
                    // saveDocument.
                    whatsapp.sendWhatsapp(
                        code = customerCode,
                        message = message,
                        id = idForSend,
                        documentTypeId = documentTypeId,
                        companyCode = "talsadex",
                        customerWhatsapp = number_
                    ) { enviado ->
                        if (enviado) {
                            Log.d("PaymentScreen", "Whatsapp enviado con éxito")
                        }
                    }
                }


                if(complete) {
                    // When the save is complete, the screen state is cleared and savingState is
                    // lowered before onBack navigates away.
                    onSaved()
                    paymentBoxesState.value = emptyList()
                    cashModel.clearAll()
                    savingState.value = false
                    onBack()
                }else {
                    // When the save is incomplete, the screen only goes back; paymentBoxesState,
                    // the cash model and savingState keep their current values.
                    onBack()
                }
            }
        )
    }else{
        // A null server message is shown as an empty error text.
        messageState.show(result.message ?: "",FloatingMessageType.Error)
    }
}

/**
 * Runs the order-payment registration and the WhatsApp send whatever the value of success, with
 * the Document flag set to false. Only the final reset depends on success. On failure, savingState
 * is lowered so the user can retry, while isSendState and the entered data are left as they are.
 * The inner success lambda shadows the parameter and refers only to the orderPayment outcome.
 */
private fun saveDocumentOrder(
    success: Boolean,
    documentId: Int?,
    preDocumentNumber: String?,
    customerCode: String?,
    selectedPersonState: MutableState<Persons?>,
    orderCode: String?,
    orderModel: OrdenPaymentViewModel,
    documentNumberState: MutableState<String>,
    documentTypeState: MutableState<String>,
    companyState: State<Companies?>,
    companyNameState: State<String?>,
    whatsapp: WhatsappViewModel,
    cashModel: CashViewModel,
    onSaved: () -> Unit,
    onBack: () -> Unit,
    paymentBoxesState: MutableState<List<PaymentBox>>,
    total: Double,
    savingState: MutableState<Boolean>,
    isSendState: MutableState<Boolean>
) {
    // A null customer code becomes an empty string, and the same value is used for both
    // orderPayment and sendWhatsapp.
    val customerCode = customerCode ?: ""
    val documentsList = listOf(Document(documentId ?: 0, false))
    val ordenCode = (orderCode?.toIntOrNull() ?: 0)
    val personId = selectedPersonState.value?.id ?: 1
    // A missing documentId is registered as 0, and an order code that is not numeric becomes order
    // id 0.
    orderModel.orderPayment(
        customerId = customerCode,
        personId = personId,
        documents = documentsList,
        ordenId = ordenCode
    ){ success ->
        if(success){
            paymentBoxesState.value = emptyList()
        }else{
            Log.e("PaymentScreen","Error al guardar orderPayment en servidor")
        }

    }
    val send = documentNumberState.value
    // Sending is skipped silently unless the stored number has exactly nine characters.
    if (send.length == 9) {
        val number_ = documentNumberState.value
        val idForSend = documentId ?: 1
        val sendPath = documentTypeState.value
        // Document types other than "01", "03" and "80" are sent as an empty string.
        val documentTypeId = when (sendPath) {
            "01" -> "01"
            "03" -> "03"
            "80" -> "80"
            else -> ""
        }
        // preDocumentNumber is concatenated directly into the receipt text.
        val message =
            "Su comprobante de pago electrónico " + preDocumentNumber + " por " + total + " de " + "*" + companyState.value?.name + "*, ha sido generado correctamente a través del facturador electrónico de " + "*" + companyNameState.value + "*" + "";
        whatsapp.sendWhatsapp(
            code = customerCode,
            message = message,
            id = idForSend,
            documentTypeId = documentTypeId,
            companyCode = "talsadex",
            customerWhatsapp = number_
        ) { enviado ->
            if (enviado) {
                Log.d("PaymentScreen", "Whatsapp enviado con éxito")
            }
        }
    }
    // On success, state is cleared and onSaved runs before savingState is reset and onBack is
    // called; isSendState is lowered last.
    if(success){
        paymentBoxesState.value = emptyList()
        cashModel.clearAll()
        onSaved()
        savingState.value = false
        onBack()
        isSendState.value = false
    }else{
        // Only savingState is reset, so the payment boxes stay available for another attempt.
        savingState.value = false
    }
}
/**
 * Does nothing at all when success is false, leaving savingState and isSendState unchanged. On
 * success it registers the order payment with the Document flag set to true, unlike the two
 * functions above. It then resets the screen without waiting for the orderPayment or WhatsApp
 * outcomes.
 */
private fun saveDocumentIfConfirmed(
    success: Boolean,
    documentId: Int?,
    code: String?,
    customerCode: String?,
    selectedPersonState: MutableState<Persons?>,
    documentNumberState: MutableState<String>,
    documentTypeState: MutableState<String>,
    companyState: State<Companies?>,
    companyNameState: State<String?>,
    orderModel: OrdenPaymentViewModel,
    whatsapp: WhatsappViewModel,
    total: Double,
    cashModel: CashViewModel,
    orderCode: String?,
    paymentBoxesState: MutableState<List<PaymentBox>>,
    onSaved: () -> Unit,
    savingState: MutableState<Boolean>,
    onBack: () -> Unit,
    isSendState: MutableState<Boolean>
) {
    if(success){

        val customerCode = customerCode ?: ""
        // The second Document argument is true here, while saveDocumentResult and
        // saveDocumentOrder pass false.
        val documentsList = listOf(Document(documentId ?: 0, true))
        val ordenCode = (orderCode?.toIntOrNull() ?: 0)
        val personId = selectedPersonState.value?.id ?: 1
        orderModel.orderPayment(
            customerId = customerCode,
            personId = personId,
            documents = documentsList,
            ordenId = ordenCode
        ){ success ->
            if(success){
                    paymentBoxesState.value = emptyList()
                }else{
                    Log.e("PaymentScreen","Error al guardar orderPayment en servidor")
                }

        }
        // The isNotEmpty test is covered by the length test, so the real condition is exactly nine
        // characters.
        if(documentNumberState.value.isNotEmpty() && documentNumberState.value.length == 9){
            val number_ = documentNumberState.value
            val idForSend = documentId ?: 1

            // Same mapping as in the other functions: only "01", "03" and "80" survive, and
            // anything else is sent as an empty string.
            val idCodeType = when (documentTypeState.value) {
                "01" -> "01"
                "03" -> "03"
                "80" -> "80"
                else -> ""
            }
            // Here the document code shown to the customer comes from the code parameter, not from
            // a preDocumentNumber.
            val message = "Su comprobante de pago electrónico " + code +  " por " + total + " de " + "*" + companyState.value?.name + "*, ha sido generado correctamente a través del facturador electrónico de " + "*" + companyNameState.value + "*" + ""
            whatsapp.sendWhatsapp(
                code = customerCode,
                message = message,
                id = idForSend,
                documentTypeId = idCodeType,
                companyCode = "talsadex",
                customerWhatsapp = number_
            ) { enviado ->
                if (enviado) {
                    Log.d("PaymentScreen", "Whatsapp enviado con éxito")
                }
            }
        }

        // The reset runs even if orderPayment later reports failure, because it does not wait for
        // that callback.
        paymentBoxesState.value = emptyList()
        cashModel.clearAll()
        onSaved()
        // onBack is called before savingState and isSendState are lowered, so both flags change
        // after navigation has been requested.
        onBack()
        savingState.value = false
        isSendState.value = false

    }
}
/**
 * Takes effect only when isVariation is true. It sends the WhatsApp receipt for the document
 * identified by documentId2 and code2, then rebuilds the sale items. From them it derives the
 * totals and issues savePayment for a further document. The outcome of that call is passed to
 * onVariationSaved together with the state holders it needs.
 */
private fun saveVariationDocument(
    customerCode: String?,
    total: Double,
    companyState: State<Companies?>,
    companyNameState: State<String?>,
    whatsapp: WhatsappViewModel,
    documentTypeIdStr: String,
    code: String?,
    documentId: Int?,
    items: List<SaleItem>,
    dueDate: Int,
    orderCode: String?,
    selectedPaymentMethodValue: String?,
    sendPaymentModel: SendPaymentViewModel,
    actions: Actions,
    isCredit: Boolean,
    extraItems: List<PaymentBox>,
    charges: List<Payments>,
    paymentTerm: Int,
    documentOpe: Boolean,
    documentNumberState: MutableState<String>,
    seriesList: State<List<Serie>>,
    orderModel: OrdenPaymentViewModel,
    cashModel: CashViewModel,
    onSaved: () -> Unit,
    onBack: () -> Unit,
    selectedPaymentMethodState: MutableState<PaymentMethodTypes?>,
    savingState: MutableState<Boolean>,
    isSendState: MutableState<Boolean>,
    isVariation: Boolean,
    documentId2: Int?,
    code2: String?
) {
    // When isVariation is false, no request is made; the else branch only logs and lowers both
    // flags.
    if (isVariation) {
        Log.d("PaymentScreen", "✅ Documento de variación creado: $code2")

        // Enviar WhatsApp si corresponde
        if (documentNumberState.value.isNotEmpty() && documentNumberState.value.length == 9) {
            // Unlike the other flows, this one passes documentTypeIdStr to WhatsApp unchanged and
            // prefixes the total with "S/ ".
            val clientCode = customerCode ?: ""
            val number_ = documentNumberState.value
            // The WhatsApp message uses documentId2 and code2, whereas the items below are built
            // from documentId and code.
            val idForSend = documentId2 ?: 1
            val mensaje = "Su comprobante de pago electrónico " + code2 + " por S/ " + total + " de " +
                    "*" + companyState.value?.name + "*, ha sido generado correctamente a través del facturador electrónico de " +
                    "*" + companyNameState.value + "*" + ""

            // The result of the WhatsApp call is only logged; it never blocks the save that
            // follows.
            whatsapp.sendWhatsapp(
                code = clientCode,
                message = mensaje,
                id = idForSend,
                documentTypeId = documentTypeIdStr,
                companyCode = "talsadex",
                customerWhatsapp = number_
            ) { enviado ->
                if (enviado) {
                    Log.d("PaymentScreen", "Whatsapp enviado con éxito para variación")
                }
            }
        }

        // Procesar items y PaymentBox adicional
        val documentIdInt = documentId ?: 0
        // A non-numeric code becomes null for formatearItems, while a missing documentId becomes
        // 0.
        val code2Int = code?.toIntOrNull()
        val allItems = PaymentItemsHelper.formatearItems(soldItems = items, documentId = documentIdInt, code = code2Int, dueDate = dueDate)
        // Totals are summed by affectation type, and a null total_value counts as 0.0. For
        // example, a "20" item with 50.0 and a "10" item with 100.0 give totalExemptValue 50.0 and
        // unaffectedValue 100.0. An item of any other type adds to neither sum.
        val totalExemptValue = allItems.sumOf { if (it.affectation_igv_type_id == "20") it.total_value ?: 0.0 else 0.0 }
        val unaffectedValue = allItems.sumOf { if (it.affectation_igv_type_id == "10") it.total_value ?: 0.0 else 0.0 }
        val totalIgv = allItems.sumOf { it.total_base_igv ?: 0.0 }
        // The sum of total_igv is passed to savePayment as both totalIgv and totalIgvTax.
        val totaligv = allItems.sumOf { it.total_igv ?: 0.0 }
        // The sum of each item's total is used as the single payment amount, and also as
        // totalValueSale, totalToPay and totalTax.
        val totalValue = allItems.sumOf { it.total ?: 0.0 }
        // orderCode is forced non-null and builds the only PaymentBox sent, a cash box for the
        // whole totalValue; a null orderCode throws here.
        val adicionalPB = PaymentBox(null, null, orderCode!!, "Efectivo", "01", null, totalValue)
        val clientDocumentNumber = customerCode ?: ""
        val code2intt = code?.toIntOrNull()
        val documentIdInt2 = documentId ?: 0
        // The series is the first one with document type "80". If there is none, id 0 is sent.
        val series = seriesList.value.firstOrNull { it.document_type_id == "80" }
        val seriesId = series?.id ?: 0

        // cashRegisterSessionId is fixed at 3 and the payment list is empty, so the only payment
        // is the box built above. unaffectedValue goes in as subTotalTax, totalExemptValue as
        // subTotalExe, and selectedPaymentMethodValue is forced non-null as documentSerie.
        sendPaymentModel.savePayment(
            isTicket = false,
            customerCode = clientDocumentNumber,
            actions = actions,
            isCredit = isCredit,
            totalPaid = true,
            quotationsId = emptyList(),
            paymentBoxModel = listOf(adicionalPB),
            extraItemsBox = extraItems,
            currencyId = "PEN",
            previousDocumentItemId = code2intt,
            cashRegisterSessionId = 3,
            posOrderId = orderCode,
            subtotal = 0.0,
            orderId = emptyList(),
            previousDocumentItemId2 = documentIdInt2,
            discount = 0.0,
            dueDate = dueDate,
            chargeDiscountsBox = charges,
            items = allItems,
            bankItem = "Efectivo",
            contactBank = "0101",
            referenceNumber = "",
            paymentList = listOf(),
            documentTypeSeriesId = "NV",
            activatePayment = false,
            serieId = seriesId,
            documentSerie = selectedPaymentMethodValue!!,
            totalValueSale = totalValue,
            totalToPay = totalValue,
            subTotalOpe = 0.0,
            totalIgvOpe = 0.0,
            totalOpe = 0.0,
            totalDiscountOpe = 0.0,
            subTotalFree = 0.0,
            subTotalExe = totalExemptValue,
            subTotalUnaffected = 0.0,
            totalIgvFree = 0.0,
            totalIgv = totaligv,
            totalIgvUnaffected = 0.0,
            totalFree = 0.0,
            totalDiscountTax = 0.0,
            totalDiscountFree = 0.0,
            totalDiscountExe = 0.0,
            subTotalTax = unaffectedValue,
            totalIgvTax = totaligv,
            totalIgvIsc = 0.0,
            totalTax = totalValue,
            totalDiscount = false,
            advance = 0.0,
            advanceTotal = 0.0,
            paymentTermDays = 0,
            paymentTerm = paymentTerm,
            exportTo = "",
            termsCondition = documentOpe,
            orderPreDocumentNumber = documentId2
        ) { success, documentId3, code3 ->

            onVariationSaved( orderModel,
                customerCode,
                code,
                cashModel,
                onSaved,
                onBack,
                selectedPaymentMethodState,
                savingState,
                isSendState,
                success,
                documentId3,
                code3

            )
        }

    } else {
        // Both flags are lowered so the screen leaves its saving state without attempting a save.
        Log.e("PaymentScreen", "❌ Error creando documento de variación")
        savingState.value = false
        isSendState.value = false
    }
}
