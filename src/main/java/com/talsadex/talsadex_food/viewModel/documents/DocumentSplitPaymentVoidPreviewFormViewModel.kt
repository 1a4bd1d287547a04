/*
 * Requests a preview of voiding split-payment groups for one order. initializeApiService must run
 * first to build the service for a server host; otherwise postSplitPaymentVoidPreview reports
 * failure through its callback without sending anything. A successful response with a body is
 * posted to the LiveData and also passed to the callback. HTTP errors and exceptions reach only
 * the callback, with a message.
 */
package com.talsadex.talsadex_food.viewModel.documents

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.documents.DocumentsSplitPaymentVoidPreviewForm
import com.talsadex.talsadex_food.models.api.documents.SplitPaymentVoidPreview
import kotlinx.coroutines.launch

class DocumentSplitPaymentVoidPreviewFormViewModel : ViewModel() {

    val tag = "DocumentSplitPaymentVoidPreviewViewModel"
    /** ApiService inicializada dinámicamente */
    private var apiService: ApiService? = null
    /**
     * Set only after the service is created, so a failed creation leaves it false and a later call
     * retries; once true, further calls are ignored, even with a different host.
     */
    internal var isApiInitialized = false

    private val _splitPaymentVoidPreview = MutableLiveData<SplitPaymentVoidPreview>()
    val splitPaymentVoidPreview: MutableLiveData<SplitPaymentVoidPreview> = _splitPaymentVoidPreview
    /**
     * Inicializa la ApiService con el FQDN proporcionado.
     * @param fqdn FQDN del servidor.
     */
    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            try {
                // UBICADO EN LA CARPETA INTERFACES
                val retrofit = DynamicRetrofit.getInstance(fqdn)
                apiService = retrofit.create(ApiService::class.java)
                isApiInitialized = true
                Log.d(tag, "API inicializada correctamente")
            } catch (e: Exception) {
                Log.e(tag, "Error al inicializar API: ${e.message}")
            }
        }
    }

    fun postSplitPaymentVoidPreview(
        token: String,
        groupIds: List<Int>,
        ordenId: Int,
        onResult: (SplitPaymentVoidPreview?, Boolean, String?) -> Unit
    ) {
        // Returns before any coroutine is launched, so in this case the callback runs at once on
        // the caller's thread.
        if (apiService == null) {
            Log.e(tag, "API no inicializada. Llama a initializeApiService primero.")
            onResult(null, false, "API no inicializada")
            return
        }
        viewModelScope.launch {
            try {
                // Crea el objeto de envío
                val splitPaymentToVoidPreview = DocumentsSplitPaymentVoidPreviewForm(
                    group_ids = groupIds,
                    orden_id = ordenId
                )
                Log.d(tag, "Enviando solicitud con datos: $splitPaymentToVoidPreview")

                // Llamada al endpoint
                val response = apiService?.postVoidPreview("Bearer $token", splitPaymentToVoidPreview)
                response?.let { resp ->
                    val responseBody = resp.body()
                    if (resp.isSuccessful) {
                        // Publica en el LiveData
                        responseBody?.let {
                            // postValue works from any thread; a successful response with a null
                            // body publishes nothing here.
                            _splitPaymentVoidPreview.postValue(it)
                        }
                        Log.d(tag, "postSplitPaymentVoidPreview success: responseBody=$responseBody")
                        // The success flag comes from the body's own success field, or true when
                        // the body is null; for example, an HTTP 200 whose body has success false
                        // gives the callback false with no error message.
                        onResult(responseBody, responseBody?.success ?: true, null)
                    } else {
                        // Error en la respuesta
                        val errorMsg = try {
                            // Reading the error body can throw, so either a failure or a missing
                            // body falls back to the status code text, such as "Error: 404".
                            resp.errorBody()?.string() ?: "Error: ${resp.code()}"
                        } catch (e: Exception) {
                            "Error: ${resp.code()}"
                        }
                        Log.d(tag, "postSplitPaymentVoidPreview failed: $errorMsg")
                        onResult(null, false, errorMsg)
                    }
                }
            } catch (e: Exception) {
                Log.e(tag, "postSplitPaymentVoidPreview error: ${e.localizedMessage}", e)
                // Network or parsing failures thrown by the suspending call end up here; a null
                // localized message is replaced by the fixed fallback text.
                onResult(null, false, e.localizedMessage ?: "Error inesperado")
            }
        }
    }
}
