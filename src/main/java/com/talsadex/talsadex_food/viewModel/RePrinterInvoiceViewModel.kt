/*
 * Sends a request to reprint a sale note on a server whose host is chosen at runtime, and reports
 * the outcome through a callback. initializeApiService builds the API client once and keeps it in
 * the view model, so it must run before rePrinterSaleNote. Otherwise rePrinterSaleNote answers
 * false with "API no inicializada" at once. The request runs in viewModelScope, and each branch
 * (success, HTTP error, null response or exception) ends by passing a flag and a message to
 * onResult.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.RePrinterInvoice
import kotlinx.coroutines.launch
import org.json.JSONObject

class RePrinterInvoiceViewModel : ViewModel() {
    private var apiService: ApiService? = null
    val TAG = "RePrinterSaleNoteViewModel"
    /**
     * Set only after the client is created without error, so a failed attempt leaves it false and
     * a later call tries again.
     */
    internal var isApiInitialized = false

    // Inicializar la API de forma perezosa
    fun initializeApiService(fqdn: String) {
        // Later calls are ignored once initialized, even with a different fqdn.
        if (!isApiInitialized) {
            try {
                apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                isApiInitialized = true
                Log.d(TAG, "API inicializada correctamente")
            } catch (e: Exception) {
                Log.e(TAG, "Error al inicializar API: ${e.message}")
            }
        }
    }

    fun rePrinterSaleNote(
        token: String,
        url: String,
        onResult: (Boolean, String?) -> Unit
    ) {
        if (apiService == null) {
            Log.e(TAG, "API no inicializada. Llama a initializeApiService primero.")
            onResult(false, "API no inicializada")
            return
        }

        viewModelScope.launch {
            try {
                val request = RePrinterInvoice(url)
                // The token is sent with the Bearer scheme in the Authorization header.
                val response = apiService?.postRePrintSaleNote("Bearer $token", request)

                if (response != null) {
                    if (response.isSuccessful) {
                        val responseBody = response.body()?.string()
                        // An empty or missing body gives a null jsonResponse, so success becomes
                        // false and message null; a non-JSON body throws and reaches the outer
                        // catch.
                        val jsonResponse = if (!responseBody.isNullOrEmpty()) JSONObject(responseBody) else null
                        // The reported flag comes from the JSON "success" field, not from the HTTP
                        // status, so a 200 response with "success": false still reports false.
                        val success = jsonResponse?.optBoolean("success", false) ?: false
                        // An absent or empty "message" gives null, so the caller's own fallback
                        // applies.
                        val message = jsonResponse?.optString("message")?.takeIf { it.isNotEmpty() }
                        Log.d(TAG, "Nota de venta reimpresa exitosamente: $message")
                        onResult(success, message)
                    } else {
                        val errorBody = response.errorBody()?.string()
                        Log.d(TAG, "Error al reimprimir la nota de venta: $errorBody")
                        try {
                            val jsonError = if (!errorBody.isNullOrEmpty()) JSONObject(errorBody) else null
                            // The default covers an error body without "message"; an empty error
                            // body also yields "Error desconocido".
                            val errorMessage = jsonError?.optString("message", "Error desconocido") ?: "Error desconocido"
                            onResult(false, errorMessage)
                        } catch (e: Exception) {
                            Log.e(TAG, "Error al parsear el cuerpo de error: ${e.message}")
                            onResult(false, "Error desconocido")
                        }
                    }
                } else {
                    Log.e(TAG, "Respuesta nula al reimprimir la nota de venta")
                    onResult(false, "Respuesta nula del servidor")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Excepción al reimprimir la nota de venta: ${e.message}")
                onResult(false, "Excepción al llamar API")
            }
        }
    }
}
