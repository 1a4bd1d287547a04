/*
 * Voids a sale note through the remote API and reports the outcome through a callback instead of
 * observable state. initializeApiService must run first with the server's FQDN. It builds the
 * ApiService once, and deleteSaleNote reuses it or answers with failure at once if it is still
 * missing. Every path (success, HTTP error, unreadable error body or thrown exception) ends in one
 * onResult call.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import kotlinx.coroutines.launch
import org.json.JSONObject

class AnulateSaleNoteViewModel: ViewModel() {

    private var apiService: ApiService? = null
    /**
     * Set only after the service is created, so a failed attempt leaves it false and the next call
     * tries again.
     */
    internal var isApiInitialized = false
    val TAG = "AnulateSaleNoteViewModel"

    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            try {
                val retrofit = DynamicRetrofit.getInstance(fqdn)
                apiService = retrofit.create(ApiService::class.java)
                isApiInitialized = true
                Log.d(TAG, "API inicializada correctamente")
            } catch (e: Exception) {
                Log.e(TAG, "Error al inicializar API: ${e.message}")
            }
        }
    }
    fun deleteSaleNote(token: String,
                       id: String,
                       reason: String,
                       forceGroupVoid: Boolean = false,
                       onResult: (Boolean, String?) -> Unit) {

        Log.d(TAG, "Anulando nota de venta con ID: $id y motivo: $reason")

        // This check runs before launching, so in this case onResult is called synchronously on
        // the caller's thread.
        if (apiService == null) {
            Log.e(TAG, "API no inicializada. Llama a initializeApiService primero.")
            onResult(false, "API no inicializada")
            return
        }

        // viewModelScope uses the main dispatcher, so every onResult from inside the coroutine
        // runs on the main thread.
        viewModelScope.launch {
            try {
                val response = apiService?.getAnulateSaleNote("Bearer $token", id, reason, forceGroupVoid)
                if (response == null) {
                    Log.e(TAG, "Respuesta nula al anular la nota de venta")
                    onResult(false, "Respuesta nula del servidor")
                    return@launch
                }
                // Read before the status check. body() is null for non-2xx responses, so raw is
                // null on the error branch.
                val raw = response.body()?.string()

                if (response.isSuccessful) {
                    val json = if (!raw.isNullOrEmpty()) JSONObject(raw) else null
                    // An HTTP 2xx alone does not mean success; the JSON success flag decides. An
                    // empty body yields false with a null message, and a missing flag yields
                    // false.
                    val success = json?.optBoolean("success", false) ?: false
                    val message = json?.optString("message")

                    Log.d(TAG, "Nota de venta anulada exitosamente: $message")
                    onResult(success, message)

                } else {
                    val errorRaw = response.errorBody()?.string()
                    Log.d(TAG, "Error al anular la nota de venta: $errorRaw")

                    try {
                        val errorJson = if (!errorRaw.isNullOrEmpty()) JSONObject(errorRaw) else null
                        // optString uses the default only when the key is absent, so a body of {}
                        // gives "Error desconocido". A non-JSON body throws and is handled below
                        // with the same text.
                        val errorMessage = errorJson?.optString("message", "Error desconocido") ?: "Error desconocido"
                        onResult(false, errorMessage)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error al parsear el cuerpo de error: ${e.message}")
                        onResult(false, "Error desconocido")
                    }
                }

            } catch (e: Exception) {
                Log.e(TAG, "Excepción al anular la nota de venta: ${e.message}")
                onResult(false, "Excepción al llamar API")
            }
        }
    }


}
