/*
 * Sends a sales quotation to a remote API and reports the outcome through a Boolean callback.
 * initializeApiService must run first: it builds the ApiService for a host and keeps it in shared
 * state. saveQotation then checks that state, packs its arguments into a QuotationRequest and
 * posts it with a bearer token inside viewModelScope under a 15-second limit. Every handled path
 * ends by logging and calling onResult.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Actions
import com.talsadex.talsadex_food.models.api.QuotationItem
import com.talsadex.talsadex_food.models.api.QuotationRequest
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Holds the API client between calls, so one ViewModel instance sends every quotation to the host
 * chosen at initialization.
 */
class sendPaymentQotationViewModel : ViewModel() {
    /**
     * Stays null until initializeApiService succeeds; saveQotation reads it to decide whether a
     * request can be sent at all.
     */
    private var apiService: ApiService? = null
    /**
     * Set to true only after the service was created, so later initializeApiService calls do
     * nothing, even with a different fqdn.
     */
    internal var isApiInitialized = false

    /**
     * If creation throws, the flag stays false and a later call with the same or another fqdn
     * tries again.
     */
    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            try {
                // Any exception here skips the next line, so the flag is never true while
                // apiService is still null.
                apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                isApiInitialized = true
                Log.d("PersonFormViewModel", "API inicializada correctamente")
            } catch (e: Exception) {
                Log.e("PersonFormViewModel", "Error al inicializar API: ${e.message}")
            }
        }
    }

    /**
     * Copies its arguments one to one into QuotationRequest; the optional parts default to empty
     * lists, null strings and a false terms flag, so callers pass only the required fields, the
     * totals and onResult.
     */
    fun saveQotation(
        token: String,
        account_number: String? = null,
        actions: Actions,
        active_terms_condition: Boolean = false,
        additional_information: String? = null,
        attributes: List<Any> = listOf(),
        charges: List<Any> = listOf(),
        currency_type_id: String,
        customer_id: Int,
        date_of_due: String? = null,
        date_of_issue: String,
        delivery_date: String? = null,
        description: String? = null,
        discounts: List<Any> = listOf(),
        establishment_id: Int,
        exchange_rate_sale: Double,
        guides: List<Any> = listOf(),
        items: List<QuotationItem>,
        operation_type_id: String? = null,
        payment_method_type_id: String,
        payments: List<Any> = listOf(),
        prefix: String,
        purchase_order: String? = null,
        sale_opportunity_id: String? = null,
        shipping_address: String? = null,
        terms_condition: String? = null,
        time_of_issue: String,
        total: Double,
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
        total_prepayment: Double,
        total_taxed: Double,
        total_taxes: Double,
        total_unaffected: Double,
        total_value: Double,
        onResult: (Boolean) -> Unit
    ) {
        // Reports failure at once, before any coroutine starts, when initializeApiService has not
        // succeeded.
        if (apiService == null) {
            Log.e("PaymentViewModel", "Error: apiService no está inicializado")
            onResult(false)
            return
        }

        // Tied to the ViewModel's lifetime, so the request is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch {
            try {
                // 15000 ms, that is 15 seconds, covers both building the request and the network
                // call; overrunning it throws TimeoutCancellationException, handled below.
                withTimeout(15000) {
                    val request = QuotationRequest(
                        account_number = account_number,
                        actions = actions,
                        active_terms_condition = active_terms_condition,
                        additional_information = additional_information,
                        attributes = attributes,
                        charges = charges,
                        currency_type_id = currency_type_id,
                        customer_id = customer_id,
                        date_of_due = date_of_due,
                        date_of_issue = date_of_issue,
                        delivery_date = delivery_date,
                        description = description,
                        discounts = discounts,
                        establishment_id = establishment_id,
                        exchange_rate_sale = exchange_rate_sale,
                        guides = guides,
                        items = items,
                        operation_type_id = operation_type_id,
                        payment_method_type_id = payment_method_type_id,
                        payments = payments,
                        prefix = prefix,
                        purchase_order = purchase_order,
                        sale_opportunity_id = sale_opportunity_id,
                        shipping_address = shipping_address,
                        terms_condition = terms_condition,
                        time_of_issue = time_of_issue,
                        total = total,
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
                        total_prepayment = total_prepayment,
                        total_taxed = total_taxed,
                        total_taxes = total_taxes,
                        total_unaffected = total_unaffected,
                        total_value = total_value
                    )
                    // Writes the whole request to the log through its toString.
                    Log.d("PaymentViewModel", "SaleNoteRequest enviado: $request")
                    val gson = GsonBuilder()
                        .serializeNulls() // Incluir nulls en el JSON
                        .setPrettyPrinting()
                        .create()
                    // The token gets the Bearer scheme prefix, so a token abc is sent as "Bearer
                    // abc".
                    val response = apiService?.SaveQotations("Bearer $token", request)
                    if (response != null) {
                        // Retrofit counts HTTP status codes 200 to 299 as successful; reading the
                        // body as a string consumes it.
                        if (response.isSuccessful) {
                            Log.d("PersonFormViewModel", "Registro exitoso: ${response.body()?.string()}")
                            onResult(true)
                        } else {
                            // Logs the error body if there is one and otherwise falls back to the
                            // normal body.
                            Log.e("PersonFormViewModel", "Error en registro: ${response.errorBody()?.string() ?: response.body()?.string()}")
                            onResult(false)
                        }
                    }
                }
            } catch (e: TimeoutCancellationException) {
                // This catch must stay before the general Exception catch, since
                // TimeoutCancellationException is itself an Exception and the first matching catch
                // wins.
                Log.e("PersonFormViewModel", "Error en la llamada a la API: ${e.message}")
                onResult(false)
            } catch (e: Exception) {
                // Handles every other failure of the call, such as network errors, and logs the
                // stack trace along with the message.
                Log.e("PersonFormViewModel", "Error en la llamada a la API: ${e.message}", e)
                onResult(false)
            }
        }
    }
}
