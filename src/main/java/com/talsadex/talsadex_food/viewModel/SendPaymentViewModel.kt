/*
 * Sends a sale to a backend, either as a sale note or as a sale document, and reports the outcome
 * through a callback. The ApiService is built once per view model from a host name passed to
 * initializeApiService, and both send methods depend on that call having succeeded first;
 * otherwise they answer false at once without starting any work. Each send method copies its many
 * arguments into a request object and posts it with a bearer token inside viewModelScope under a
 * 15-second limit. It then reads the created document's id and number from the data object of the
 * JSON reply. Every failure path that reaches the callback reports false with both values null.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Actions
import com.talsadex.talsadex_food.models.api.PaymentBox
import com.talsadex.talsadex_food.models.api.Payments
import com.talsadex.talsadex_food.models.api.SaleDocumentRequest
import com.talsadex.talsadex_food.models.api.SaleItem
import com.talsadex.talsadex_food.models.api.SaleNoteRequest
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * Holds the API client shared by savePayment and saveDocument. Because it is a ViewModel,
 * coroutines started in viewModelScope are cancelled when the view model is cleared, which also
 * stops any request still in flight.
 */
class SendPaymentViewModel : ViewModel() {
    /**
     * Null until initializeApiService succeeds; both send methods test it before launching and
     * treat null as an immediate failure.
     */
    private var apiService: ApiService? = null
    /**
     * Set only after the client is created without an exception, so a failed initialization leaves
     * it false and a later call can retry; being internal, code in the same module can read or
     * reset it.
     */
    internal var isApiInitialized = false

    /**
     * Creates the client for the given host only while isApiInitialized is false; after one
     * success, later calls return without doing anything, even with a different fqdn. Any
     * exception from DynamicRetrofit or create is logged and swallowed, leaving apiService null.
     */
    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            try {
                apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                isApiInitialized = true
                Log.d("PersonFormViewModel", "API inicializada correctamente")
            } catch (e: Exception) {
                Log.e("PersonFormViewModel", "Error al inicializar API: ${e.message}")
            }
        }
    }

    /**
     * Posts a sale note built from the arguments and calls onResult(success, documentId,
     * documentNumber). Parameters map one to one onto SaleNoteRequest fields, with camelCase ones
     * renamed, e.g. allOrdens becomes all_ordens and isDividerPayment becomes is_divider_payment.
     * Unless the caller overrides them, the defaults mark the note as paid in cash ("Efectivo")
     * with no concurrency, no instalment and no variation. When the client is missing the callback
     * runs synchronously before this method returns; otherwise it runs later from the coroutine.
     */
    fun savePayment(
        printerOn: Boolean = false,
        token: String,
        actions: Actions,
        additional_information: String? = null,
        allOrdens: Boolean,
        amountDivider: Boolean? = null,
        afectar_caja: Boolean,
        attributes: List<Any>,
        boxes: List<PaymentBox>,
        charges: List<Any>,
        currency_type_id: String,
        orden_id: Int?,
        customer_id: Int,
        date_of_issue: String,
        difference: Double,
        discounts: List<Any>,
        establishment_id: Int,
        exchange_rate_sale: Double,
        cash_id: Int,
        guides: List<Any>,
        is_split_payment: Boolean? = null,
        is_split_payment_global: Boolean? = null,
        isDividerPayment: Boolean? = null,
        items: List<SaleItem>,
        method_pay: String,
        operation_type_id: String,
        observation: String? = null,
        payments: List<Payments>,
        prefix: String,
        promotion_id: Int? = null,
        purchase_order: String? = null,
        restaurant: Boolean,
        series_id: Int,
        time_of_issue: String,
        subtotal: Double,
        total: Double,
        total_advances: Double,
        total_base_isc: Double,
        total_base_other_taxes: Double,
        total_charge: Double,
        total_discount: Double,
        total_exonerated: Double,
        total_exportation: Double,
        total_free: Double,
        total_igv: Double,
        total_isc: Double,
        total_other_taxes: Double,
        total_payment: Double,
        total_prepayment: Double,
        total_rounded: Double,
        total_taxed: Double,
        total_taxes: Double,
        total_unaffected: Double,
        total_value: Double,
        generate: Boolean,
        total_balance: Double,
        tasadefault: Double,
        apply_concurrency: Boolean = false,
        quantity_period: Int = 0,
        month: Int,
        user_id: Int,
        paid: Boolean = true,
        type_payment: String = "Efectivo",
        enabled_concurrency: Boolean = false,
        num_cuota: Int = 0,
        amount: Double = 0.0,
        variation: Boolean = false,
        variation_document_id: Int? = null,
        onResult: (Boolean, Int?, String?) -> Unit

    ) {
        Log.d("PaymentViewModel", "savePayment llamado con printerOn=$printerOn")

        // Checked before launching, so a missing client is reported right away without starting a
        // coroutine.
        if (apiService == null) {
            Log.e("PaymentViewModel", "Error: apiService no está inicializado")
            onResult(false, null, null)
            return
        }
        viewModelScope.launch {
            try {
                // The 15000 ms limit covers building the request, the network call and the
                // parsing. If it expires first, the block is cancelled with
                // TimeoutCancellationException, which the handler below catches.
                withTimeout(15000) {
                    // Arguments are sent exactly as passed; no totals are computed or checked
                    // here, so values such as total, total_igv and total_payment reach the server
                    // unchanged.
                    val request = SaleNoteRequest(
                        actions = actions,
                        additional_information = additional_information,
                        all_ordens = allOrdens,
                        afectar_caja = afectar_caja,
                        amount_divider = amountDivider,
                        attributes = attributes,
                        boxes = boxes,
                        cash_id = cash_id,
                        charges = charges,
                        currency_type_id = currency_type_id,
                        customer_id = customer_id,
                        date_of_issue = date_of_issue,
                        difference = difference,
                        discounts = discounts,
                        orden_id = orden_id,
                        establishment_id = establishment_id,
                        exchange_rate_sale = exchange_rate_sale,
                        guides = guides,
                        is_split_payment = is_split_payment,
                        is_split_payment_global = is_split_payment_global,
                        is_divider_payment = isDividerPayment,
                        items = items,
                        method_pay = method_pay,
                        operation_type_id = operation_type_id,
                        paid = paid,
                        payments = payments,
                        prefix = prefix,
                        printerOn = printerOn,
                        promotion_id = promotion_id,
                        purchase_order = purchase_order,
                        restaurant = restaurant,
                        series_id = series_id,
                        subtotal = subtotal,
                        time_of_issue = time_of_issue,
                        total = total,
                        total_advances = total_advances,
                        total_balance = total_balance,
                        total_base_isc = total_base_isc,
                        total_base_other_taxes = total_base_other_taxes,
                        total_charge = total_charge,
                        total_discount = total_discount,
                        total_exonerated = total_exonerated,
                        total_exportation = total_exportation,
                        total_free = total_free,
                        total_igv = total_igv,
                        total_isc = total_isc,
                        total_other_taxes = total_other_taxes,
                        total_payment = total_payment,
                        total_prepayment = total_prepayment,
                        total_rounded = total_rounded,
                        total_taxed = total_taxed,
                        total_taxes = total_taxes,
                        total_unaffected = total_unaffected,
                        total_value = total_value,
                        user_id = user_id,
                        generate = generate,
                        month = month,
                        tasadefault = tasadefault,
                        apply_concurrency = apply_concurrency,
                        quantity_period = quantity_period,
                        enabled_concurrency = enabled_concurrency,
                        observation = observation,
                        type_payment = type_payment,
                        num_cuota = num_cuota,
                        amount = amount,
                        variation = variation,
                        variation_document_id = variation_document_id

                    )

                    Log.d("PaymentViewModel", "SaleNoteRequest enviado: $request")
                    // The raw token gets the "Bearer " prefix here, so callers pass it without
                    // one. The safe call repeats the null check because apiService is a mutable
                    // property, which the compiler cannot smart-cast.
                    val response = apiService?.SavePayment("Bearer $token", request)

                    if (response != null) {
                        if (response.isSuccessful) {
                            // string() reads and consumes the body, so it is read once into
                            // responseBody and reused below.
                            val responseBody = response.body()?.string()
                            Log.d("PersonFormViewModel", "Registro exitoso: $responseBody")

                          try {
                        // An empty or missing body gives a null object, and the chain below then
                        // reports success with a null id and number rather than an error.
                        val jsonObject = if (!responseBody.isNullOrEmpty()) {
                            JSONObject(responseBody)
                        } else {
                            null
                        }

                        // Example: a body of {"data":{"id":42,"number":"A-15"}} yields documentId
                        // 42 and documentNumber "A-15". A body without a data object, or a data
                        // object lacking either key, yields null for that value. optInt returns 0
                        // when id is present but not numeric.
                        val dataObject = jsonObject?.optJSONObject("data")
                        val documentId = dataObject?.let {
                            if (it.has("id")) it.optInt("id") else null
                        }

                        val documentNumber = dataObject?.let {
                            if (it.has("number")) it.optString("number") else null
                        }

                        Log.d("SendPaymentViewModel", "document id: $documentId, document number: $documentNumber")
                        // Success is reported whenever the HTTP status was successful and the body
                        // parsed, even if both values are null.
                        onResult(true, documentId, documentNumber)

                    } catch (e: Exception) {
                        // Reached when the body is not valid JSON, since the JSONObject
                        // constructor throws JSONException, so a 2xx reply with an unparsable body
                        // is reported as failure.
                        Log.e("PaymentViewModel", "Error al parsear la respuesta JSON: ${e.message}", e)
                        onResult(false, null, null)
                    }
                        } else {
                            // For a non-2xx status Retrofit puts the payload in errorBody; the
                            // body() fallback is used only when errorBody is null. The text is
                            // only logged, and the callback receives no detail.
                            val errorBody =
                                response.errorBody()?.string() ?: response.body()?.string()
                            Log.e("PaymentViewModel", "Error en registro: $errorBody")
                            onResult(false, null, null)

                        }
                    }
                }
            } catch (e: TimeoutCancellationException) {
                // Caught before the general handler because TimeoutCancellationException is itself
                // an Exception. Both handlers report failure, but this one logs without the stack
                // trace.
                Log.e("PaymentViewModel", "Error en la llamada a la API: ${e.message}")
                onResult(false, null, null)

            } catch (e: Exception) {
                // Handles exceptions thrown by the call or the request building, such as I/O
                // failures, and reports failure.
                Log.e("PaymentViewModel", "Error en la llamada a la API: ${e.message}", e)
                onResult(false, null, null)
            }
        }
    }

        /**
         * Posts a sale document and reports through the same (success, documentId, documentNumber)
         * callback as savePayment, with the same missing-client check, 15-second limit and reply
         * parsing. Unlike savePayment it takes a document number, a payment condition and the base
         * for IGV. It sends date_of_issue as both the issue and the due date, and its list
         * parameters legends, prepayments and fee default to empty lists. allOrdens is nullable
         * here, so all_ordens may be sent as null.
         */
        fun saveDocument(
            token: String,
            actions: Actions,
            additional_information: String? = null,
            document_type_id: String? = null,
            amountDivider: Boolean? = null,
            afectar_caja: Boolean,
            allOrdens: Boolean?,
            attributes: List<Any>,
            boxes: List<PaymentBox>,
            charges: List<Any>,
            currency_type_id: String,
            customer_id: Int,
            number: String,
            date_of_issue: String,
            payment_condition_id: String,
            discounts: List<Any>,
            establishment_id: Int,
            exchange_rate_sale: Double,
            guides: List<Any>,
            is_split_payment: Boolean? = null,
            isDividerPayment: Boolean? = null,
            items: List<SaleItem>,
            method_pay: String,
            operation_type_id: String,
            observation: String? = null,
            payments: List<Payments>,
            promotion_id: Int? = null,
            purchase_order: String? = null,
            restaurant: Boolean,
            series_id: Int,
            time_of_issue: String,
            total: Double,
            subtotal: Double,
            printerOn: Boolean = false,
            total_base_isc: Double,
            total_base_other_taxes: Double,
            total_charge: Double,
            total_discount: Double,
            total_exonerated: Double,
            total_exportation: Double,
            total_free: Double,
            total_igv: Double,
            total_isc: Double,
            total_other_taxes: Double,
            total_payment: Double,
            total_prepayment: Double,
            total_rounded: Double,
            total_taxed: Double,
            total_taxes: Double,
            total_unaffected: Double,
            total_plastic_bag_taxes: Double =0.0,
            total_value: Double,
            total_base_igv: Double,
            user_id: Int,
            generar_document: String,
            customer_address_id: Int? = null,
            legends: List<Any> = emptyList(),
            prepayments: List<Any> = emptyList(),
            fee: List<Any> = emptyList(),
            orden_id: Int? = null,
            cash_id: Int? = null,
            plate_number: String? = null,
            payment_method_type_id: String? = null,
            affectation_type_prepayment: String? = null,
            variation: Boolean,
            onResult: (Boolean, Int?, String?) -> Unit
        ) {
            // Same early failure as in savePayment: no coroutine is started when the client is
            // missing.
            if (apiService == null) {
                Log.e("PaymentViewModel", "Error: apiService no está inicializado")
                onResult(false, null, null)
                return
            }

            viewModelScope.launch {
                try {
                    withTimeout(15000) {
                        // date_of_due repeats date_of_issue, so every document is sent as due on
                        // the day it is issued.
                        val request = SaleDocumentRequest(
                            actions = actions,
                            additional_information = additional_information,
                            document_type_id = document_type_id,
                            amount_divider = amountDivider,
                            afectar_caja = afectar_caja,
                            all_ordens = allOrdens,
                            attributes = attributes,
                            boxes = boxes,
                            charges = charges,
                            currency_type_id = currency_type_id,
                            customer_id = customer_id,
                            number = number,
                            date_of_issue = date_of_issue,
                            date_of_due = date_of_issue,
                            payment_condition_id = payment_condition_id,
                            discounts = discounts,
                            establishment_id = establishment_id,
                            exchange_rate_sale = exchange_rate_sale,
                            guides = guides,
                            is_split_payment = is_split_payment,
                            is_divider_payment = isDividerPayment,
                            items = items,
                            method_pay = method_pay,
                            // El tipo de operación del documento siempre es "0101"
                            operation_type_id = "0101",
                            observation = observation,
                            payments = payments,
                            promotion_id = promotion_id,
                            purchase_order = purchase_order,
                            restaurant = restaurant,
                            series_id = series_id,
                            time_of_issue = time_of_issue,
                            total = total,
                            subtotal = subtotal,
                            total_base_isc = total_base_isc,
                            total_base_other_taxes = total_base_other_taxes,
                            total_charge = total_charge,
                            total_discount = total_discount,
                            total_exonerated = total_exonerated,
                            total_exportation = total_exportation,
                            total_free = total_free,
                            total_igv = total_igv,
                            total_isc = total_isc,
                            total_plastic_bag_taxes =total_plastic_bag_taxes,
                            total_other_taxes = total_other_taxes,
                            total_payment = total_payment,
                            total_prepayment = total_prepayment,
                            total_rounded = total_rounded,
                            total_taxed = total_taxed,
                            total_taxes = total_taxes,
                            total_unaffected = total_unaffected,
                            total_value = total_value,
                            total_base_igv = total_base_igv,
                            user_id = user_id,
                            generar_document = generar_document,
                            cash_id = cash_id,
                            customer_address_id = customer_address_id,
                            legends = legends,
                            prepayments = prepayments,
                            fee = fee,
                            orden_id = orden_id,
                            plate_number = plate_number,
                            payment_method_type_id = payment_method_type_id,
                            affectation_type_prepayment = affectation_type_prepayment,
                            variation = variation,
                            printerOn = printerOn,
                        )

                        Log.d("PaymentViewModel", "SaleNoteRequest enviado: $request")

                        // serializeNulls makes absent optional fields appear as explicit nulls in
                        // this log output. The string is only logged; SaveDocument below receives
                        // the request object, not this text.
                        val gson = GsonBuilder().serializeNulls().setPrettyPrinting().create()
                        val jsonString = gson.toJson(request)
                        Log.d("DEBUG_JSON", jsonString)

                        // As in savePayment, the token gets the "Bearer " prefix, and the safe
                        // call stands in for a smart cast on the mutable property.
                        val response = apiService?.SaveDocument("Bearer $token", request)

                        if (response != null) {
                            if (response.isSuccessful) {
                                val responseBody = response.body()?.string()
                                Log.d("PaymentViewModel", "Registro exitoso: $responseBody")

                                try {
                                    // Same parsing as savePayment: an empty body counts as success
                                    // with a null id and number, and invalid JSON falls to the
                                    // catch below as a failure.
                                    val jsonObject = if (!responseBody.isNullOrEmpty()) {
                                        JSONObject(responseBody)
                                    } else {
                                        null
                                    }

                                    val dataObject = jsonObject?.optJSONObject("data")
                                    val documentId = dataObject?.let {
                                        if (it.has("id")) it.optInt("id") else null
                                    }

                                    val documentNumber = dataObject?.let {
                                        if (it.has("number")) it.optString("number") else null
                                    }

                                    Log.d("SendPaymentViewModel", "document id: $documentId, document number: $documentNumber")
                                    // The callback receives whatever id and number were found, so
                                    // the caller must handle nulls even on success.
                                    onResult(true, documentId, documentNumber)

                                } catch (e: Exception) {
                                    Log.e("PaymentViewModel", "Error al parsear la respuesta JSON: ${e.message}", e)
                                    onResult(false, null, null)
                                }
                            } else {
                                // A non-2xx reply is logged with its error text, or the body if
                                // there is none, and reported as failure with no id or number.
                                val errorBody = response.errorBody()?.string() ?: response.body()?.string()
                                Log.e("PersonFormViewModel", "Error en registro: $errorBody")
                                onResult(false, null, null)
                            }
                        }
                    }
                } catch (e: TimeoutCancellationException) {
                    // Raised when the 15000 ms limit set by withTimeout expires before the reply
                    // has been handled.
                    Log.e("PersonFormViewModel", "Error en la llamada a la API: ${e.message}")
                    onResult(false, null, null)
                } catch (e: Exception) {
                    // Handles network and other exceptions from the call or from building the
                    // request, and reports failure with both values null.
                    Log.e("PersonFormViewModel", "Error en la llamada a la API: ${e.message}", e)
                    onResult(false, null, null)
                }
            }
        }
    }
