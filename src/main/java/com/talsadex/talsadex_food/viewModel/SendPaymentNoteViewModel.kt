/*
 * Builds a credit or debit note request from many separate fields, posts it with a bearer token
 * and reports the outcome through a callback as a success flag plus a Spanish message. The
 * Retrofit service must first be created by initializeApiService, and a send made before that
 * succeeds is rejected at once. The send runs in viewModelScope, so the callback is invoked from
 * that coroutine on the main dispatcher, while the ViewModel is still alive.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Actions
import com.talsadex.talsadex_food.models.api.SaleDocumentNoteItem
import com.talsadex.talsadex_food.models.api.SaleDocumentNoteRequest
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * ViewModel para el envío de notas de pago (crédito o débito).
 * Permite inicializar el servicio de API dinámicamente y enviar notas de pago al backend.
 */
class SendPaymentNoteViewModel : ViewModel() {
    /**
     * Stays null until initializeApiService succeeds; sendPaymentDocumentNote checks this before
     * doing any work.
     */
    private var apiService: ApiService? = null
    internal var isApiInitialized = false
    val tag = "SendPaymentNoteViewModel"

    /**
     * Permite inicializar la API dinámicamente con el FQDN proporcionado.
     */
    fun initializeApiService(fqdn: String) {
        // Initialization happens only once; after a success, later calls with a different fqdn are
        // ignored, while a failure leaves the flag false so a later call can try again.
        if (!isApiInitialized) {
            try {
                val retrofit = DynamicRetrofit.getInstance(fqdn)
                apiService = retrofit.create(ApiService::class.java)
                isApiInitialized = true
            } catch (e: Exception) {
                isApiInitialized = false
            }
        }
    }

    /**
     * Envía una nota de pago al backend.
     * El callback onResult indica si fue exitoso y recibe el mensaje correspondiente.
     */
    fun sendPaymentDocumentNote(
        token: String,
        actions: Actions,
        additional_information: String? = "",
        afectarCaja: Boolean,
        affectCash: Boolean,
        affectedDocumentId: Int,
        currencyTypeId: String,
        customerId: Int,
        dateOfDue: String,
        dateOfIssue: String,
        documentTypeId: String,
        establishmentId: Int,
        exchangeRateSale: Double,
        items: List<SaleDocumentNoteItem>,
        noteCreditOrDebitTypeId: String,
        noteDescription: String,
        number: String,
        operationTypeId: String,
        purchaseOrder: String?,
        seriesId: Int,
        timeOfIssue: String,
        total: Double,
        totalBaseIgv: Double,
        totalBaseIsc: String,
        totalBaseOtherTaxes: String,
        totalCharge: Double,
        totalDiscount: Double,
        totalExonerated: Double,
        totalExportation: Double,
        totalFree: Double,
        totalIgv: Double,
        totalIsc: String,
        totalOtherTaxes: String,
        totalPayment: Double,
        totalPlasticBagTaxes: Double,
        totalPrepayment: String,
        totalRounded: Double,
        totalTaxed: Double,
        totalTaxes: Double,
        totalUnaffected: Double,
        totalValue: Double,
        userId: Int,
        onResult: (Boolean, String) -> Unit
    ) {
        // This check is the precondition for sending, and the callback reports the failure
        // synchronously, before any coroutine starts.
        if (apiService == null) {
            onResult(false, "API no inicializada")
            return
        }

        // Any exception thrown inside this block, including request building, logging and the
        // network call, is caught by the outer catch and reported as a failure.
        viewModelScope.launch {
            try {
                // The String totals are turned into Doubles here, so "0.00" becomes 0.0, while
                // text such as "abc" throws NumberFormatException and ends in the outer catch.
                val saleDocumentNoteRequest = SaleDocumentNoteRequest(
                    actions,
                    additional_information,
                    afectarCaja,
                    affectCash,
                    affectedDocumentId,
                    currencyTypeId,
                    customerId,
                    dateOfDue,
                    dateOfIssue,
                    documentTypeId,
                    establishmentId,
                    exchangeRateSale,
                    items,
                    noteCreditOrDebitTypeId,
                    noteDescription,
                    number,
                    operationTypeId,
                    purchaseOrder,
                    seriesId,
                    timeOfIssue,
                    total,
                    totalBaseIgv,
                    totalBaseIsc.toDouble(),
                    totalBaseOtherTaxes.toDouble(),
                    totalCharge,
                    totalDiscount,
                    totalExonerated,
                    totalExportation,
                    totalFree,
                    totalIgv,
                    totalIsc.toDouble(),
                    totalOtherTaxes.toDouble(),
                    totalPayment,
                    totalPlasticBagTaxes,
                    totalPrepayment.toDouble(),
                    totalRounded,
                    totalTaxed,
                    totalTaxes,
                    totalUnaffected,
                    totalValue,
                    userId
                )

                Log.d(tag, "Enviando nota de pago con datos: $saleDocumentNoteRequest")
                // serializeNulls makes null fields such as purchaseOrder appear as explicit nulls
                // in the logged JSON; this JSON is only logged and is not the body passed to
                // postDocumentNote.
                val gson = GsonBuilder()
                    .serializeNulls()
                    .create()

                val json = gson.toJson(saleDocumentNoteRequest)
                Log.d("JSON_REAL", json)

                // If apiService were null here, the coroutine would return without invoking
                // onResult at all.
                val response = apiService?.postDocumentNote("Bearer $token", saleDocumentNoteRequest) ?: return@launch

                // An HTTP success is not enough: the body must also carry success true, so
                // {"success":true} reports true, while {"success":false}, a missing key or a
                // missing body all report false with the generic error message.
                if (response.isSuccessful) {
                    val bodyString = response.body()?.string()
                    try {
                        // A non-empty body that is not valid JSON makes the JSONObject constructor
                        // throw, and the catch below turns that into a parse error message.
                        val json = bodyString?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
                        val success = json?.optBoolean("success", false) ?: false
                        val message = if (success) "Nota de pago enviada exitosamente" else "Error al enviar la nota de pago"
                        onResult(success, message)
                    } catch (e: Exception) {
                        val error = "Error al parsear la respuesta: ${e.message}"
                        onResult(false, error)
                        Log.d(tag, error)
                    }
                } else {
                    // For error statuses the server's "message" text is passed through as is, so
                    // {"message":"Serie inválida"} reaches the callback as "Serie inválida".
                    val errorBody = response.errorBody()?.string()
                    try {
                        val jsonError = errorBody?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
                        // "Error desconocido" is used both when "message" is absent and when the
                        // error body is null or empty.
                        val errorMessage = jsonError?.optString("message", "Error desconocido") ?: "Error desconocido"
                        onResult(false, errorMessage)
                    } catch (e: Exception) {
                        Log.d(tag, "Error al parsear el error: ${e.message}")
                        // An error body that is not valid JSON is logged and reported with the
                        // same generic text used when no message is present.
                        onResult(false, "Error desconocido")
                    }
                }
            } catch (e: Exception) {
                // Network failures and conversion errors end here, and their exception message is
                // appended to the text passed to the callback.
                Log.e(tag, "Error al enviar la nota de pago: ${e.message}")
                onResult(false, "Error al enviar la nota de pago: ${e.message}")
            }
        }
    }
}
