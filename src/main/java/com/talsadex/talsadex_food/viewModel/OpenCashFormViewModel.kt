/*
 * Sends a request to open a cash register session and reports the outcome to the caller through a
 * callback. initializeApiService must run first to build the service for a host; openCash then
 * builds the request, posts it in viewModelScope and turns the success body, error body or thrown
 * exception into an OpenCashFormResult. The isSending flag guards against a second submission
 * while one is pending and is exposed so the UI can reflect the busy state.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.OpenCashForm
import com.talsadex.talsadex_food.models.api.OpenCashFormResult
import kotlinx.coroutines.launch
import org.json.JSONObject

class OpenCashFormViewModel : ViewModel() {

    private var apiService: ApiService? = null
    val tag = "OpenCashFormViewModel"
    /**
     * Set once the service is built; later initializeApiService calls keep the first host even if
     * fqdn differs.
     */
    internal var isApiInitialized = false

    private val _isSending = MutableLiveData(false)
    val isSending: LiveData<Boolean> = _isSending

    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            isApiInitialized = true
        }
    }

    /**
     * onResult runs on the main thread, since viewModelScope launches there; when a request is
     * already pending the call returns without invoking onResult at all.
     */
    fun openCash(
        token: String,
        beginningBalance: String,
        turnId: Int,
        userId: Int,
        note: String,
        onResult: (OpenCashFormResult) -> Unit
    ) {
        // Missing initialization is reported through onResult with a failure result rather than by
        // throwing.
        if (apiService == null) {
            Log.e(
                tag,
                "API service no inicializado. Asegúrate de llamar a initializeApiService() primero."
            )
            onResult(OpenCashFormResult(false, "La API no está inicializada.", null))
            return
        }

        Log.d(
            tag,
            "openCash called with: beginning_balance:$beginningBalance, turn_id:$turnId, user_id:$userId"
        )

        // Evitar envíos duplicados:
        if (_isSending.value == true) {
            Log.d(tag, "Ya existe una solicitud en proceso. No se genera una nueva operación.")
            return
        }
        // Set synchronously before launching, so a repeated call on the main thread sees true and
        // returns early; the finally block clears it with postValue once the request ends,
        // whatever the outcome.
        _isSending.value = true

        viewModelScope.launch {
            try {
                // The request always opens a cash record with zero income and state true; the
                // closing fields stay null for the server to fill. The form's note goes as the
                // reference.
                val openCashForm = OpenCashForm(
                    beginning_balance = beginningBalance,
                    date_closed = null,
                    date_opening = null,
                    final_balance = null,
                    id = null,
                    income = 0,
                    reference_number = note,
                    state = true,
                    time_closed = null,
                    time_opening = null,
                    turn_id = turnId,
                    user_id = userId
                )
                Log.d(tag, "OpenCashForm object created: $openCashForm")

                val response = apiService?.postOpenCash("Bearer $token", openCashForm)
                if (response != null) {
                    if (response.isSuccessful) {
                        // string() consumes the body, so the text is kept in rawResponse and
                        // parsed by hand with JSONObject.
                        val rawResponse = response.body()?.string()
                        Log.d(tag, "Successful response: $rawResponse")
                        try {
                            // An empty or missing body gives a null object, which yields success
                            // false, a null message and no cash id instead of an exception; text
                            // that is not JSON throws and lands in the catch below.
                            val jsonResponse =
                                if (!rawResponse.isNullOrEmpty()) JSONObject(rawResponse) else null
                            // Se leen las propiedades "success" y "message" del JSON
                            val success = jsonResponse?.optBoolean("success", false) ?: false
                            // optString returns an empty string for a missing key; cashId checks
                            // has() first because optInt would give 0 for a missing key, and a
                            // present but non-numeric value such as "abc" still becomes 0.
                            val message = jsonResponse?.optString("message")
                            // Extraer cashId si existe
                            val cashId =
                                if (jsonResponse != null && jsonResponse.has("cash_id")) jsonResponse.optInt(
                                    "cash_id"
                                ) else null
                            Log.d(tag, "Cash opened successfully: $message")
                            onResult(
                                OpenCashFormResult(
                                    success, message, cashId
                                )
                            )
                        } catch (e: Exception) {
                            Log.e(tag, "Error parsing JSON response: ${e.message}")
                            onResult(
                                OpenCashFormResult(
                                    false, "No se pudo procesar la respuesta del servidor", null
                                )
                            )
                        }
                    } else {
                        val errorResponse = response.errorBody()?.string()
                        Log.e(tag, "Error response: $errorResponse")
                        try {
                            // A blank or absent message, or an empty error body, falls back to the
                            // fixed text, so a parsed error always carries a non-empty message.
                            val jsonError =
                                if (!errorResponse.isNullOrEmpty()) JSONObject(errorResponse) else null
                            val serverMessage =
                                jsonError?.optString("message")?.takeIf { it.isNotBlank() }
                                    ?: "Error al iniciar sesión."
                            onResult(OpenCashFormResult(false, serverMessage, null))
                        } catch (e: Exception) {
                            Log.e(tag, "Error parsing error response JSON: ${e.message}")
                            onResult(
                                OpenCashFormResult(
                                    false,
                                    "Error al parsear la respuesta de error JSON ${e.message}",
                                    null
                                )
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Network and other exceptions thrown by the call are turned into a failure result
                // carrying the exception's localized message.
                Log.e(tag, "Exception when calling API: ${e.message}")
                onResult(OpenCashFormResult(false, e.localizedMessage ?: "Error Inesperado", null))
            } finally {
                // Siempre liberar el estado de envío
                _isSending.postValue(false)
            }
        }
    }
}
