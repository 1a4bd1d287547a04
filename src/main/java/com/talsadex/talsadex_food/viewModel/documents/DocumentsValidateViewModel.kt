/*
 * Asks the server to validate one document by id and reports the outcome through a callback rather
 * than through LiveData. initializeApiService must run first: it builds the API client once for
 * the given server, and getDocumentsValidate refuses to proceed while that client is null. The
 * success flag and the message are read from the JSON body, with fallbacks when the body or its
 * fields are missing.
 */
package com.talsadex.talsadex_food.viewModel.documents

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import kotlinx.coroutines.launch
import org.json.JSONObject

class DocumentsValidateViewModel: ViewModel() {
    private var apiService: ApiService? = null
    /**
     * Stays false if building the client throws, so a later initializeApiService call can retry.
     * Once it is true, later calls with a different fqdn are ignored and the first server stays in
     * use.
     */
    internal var isApiInitialized = false
    val tag = "DocumentsValidateViewModel"

    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            try {
                apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                isApiInitialized = true
            } catch (e: Exception) {
                isApiInitialized = false
            }
        }
    }

    fun getDocumentsValidate(
        token: String,
        id: String,
        onResult: (Boolean, String?) -> Unit
    ) {
        if (apiService == null) {
            Log.e(tag, "API no inicializada. Llama a initializeApiService primero.")
            onResult(false, "API no inicializada")
            return
        }
        viewModelScope.launch {
            try {
                val response = apiService?.getValidateDocument("Bearer $token", id)
                if (response != null) {
                    val bodyString = response.body()?.string()

                    if (response.isSuccessful) {
                        // An empty body gives success false with the default message even on a 2xx
                        // status, because the optBoolean fallback is false.
                        val json = if (bodyString.isNullOrEmpty()) null else JSONObject(bodyString)
                        val success = json?.optBoolean("success", false) ?: false
                        val message = json?.optString("message", "Documento validado exitosamente") ?: "Documento validado exitosamente"
                        Log.d(tag, "Documento validado exitosamente: $message")
                        onResult(success, message)
                    } else {
                        val errorString = response.errorBody()?.string()
                        Log.d(tag, "Error al eliminar el documento: $errorString")

                        // Parsing the error body has its own guard, so error text that is not JSON
                        // still produces a callback with "Error desconocido".
                        try {
                            val errorJson = if (errorString.isNullOrEmpty()) null else JSONObject(errorString)
                            val errorMsg = errorJson?.optString("message", "Error desconocido") ?: "Error desconocido"
                            onResult(false, errorMsg)
                        } catch (ex2: Exception) {
                            onResult(false, "Error desconocido")
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(tag, "Excepción al eliminar el documento: ${e.message}")
                onResult(false, "Error desconocido")
            }
        }
    }
}
