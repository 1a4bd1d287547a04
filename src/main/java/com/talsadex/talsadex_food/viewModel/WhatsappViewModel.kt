/*
 * Holds one lazily built API client and sends WhatsApp messages through it, reporting the outcome
 * to a caller-supplied callback. initializeApiService must run before sendWhatsapp; otherwise the
 * client is still null and every send reports false. Each send builds a WhatsappForm payload,
 * posts it with a Bearer token on the IO dispatcher, and then calls onResult from viewModelScope's
 * main-thread context.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.WhatsappForm
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WhatsappViewModel() : ViewModel() {

    /** API lazy-init */
    private var apiService: ApiService? = null
    /**
     * Once true, it stays true for the life of this ViewModel.
     */
    internal var isApiInitialized = false

    /**
     * Only the first fqdn is used; later calls with a different host are ignored because the flag
     * is already set.
     */
    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            val retrofit = DynamicRetrofit.getInstance(fqdn)
            apiService = retrofit.create(ApiService::class.java)
            isApiInitialized = true
        }
    }

    /**
     * Envía mensaje por WhatsApp.
     * Todo el I/O se ejecuta en Dispatchers.IO.
     * onResult SIEMPRE regresa en main.
     */
    fun sendWhatsapp(
        token: String,
        message: String,
        documentId: Int,
        documentTypeId: String,
        sender: String,
        customer_telephone: String,
        onResult: (Boolean) -> Unit
    ) {

        Log.d(
            "WhatsAppViewModel",
            "Whatsapp llamado con: number=$message, name=$documentId"
        )

        viewModelScope.launch {
            try {
                val payload = WhatsappForm(
                    sender = sender,
                    mensaje = message,
                    document_type_id = documentTypeId,
                    document_id = documentId,
                    customer_telephone = customer_telephone
                )

                Log.d("WhatsAppViewModel", "📦 Payload: $payload")

                // If apiService is null, the safe call yields null, so the run block reports false
                // and leaves the coroutine early.
                val response = withContext(Dispatchers.IO) {
                    apiService?.sendWhatsappMessage(
                        token = "Bearer $token",
                        sendWhatsApp = payload
                    )
                } ?: run {
                    Log.e("WhatsAppViewModel", "❌ Respuesta nula de WhatsApp API")
                    onResult(false)
                    return@launch
                }

                // isSuccessful is true only for HTTP codes 200–299, so a 404 or 500 response
                // reports false.
                Log.d(
                    "WhatsAppViewModel",
                    "✅ WhatsApp response: code=${response.code()} success=${response.isSuccessful}"
                )

                // 🔥 SIEMPRE regresa en main
                onResult(response.isSuccessful)

            } catch (e: SocketTimeoutException) {
                // SocketTimeoutException is a subtype of IOException, so it must be caught first
                // to get its own log message.
                Log.e("WhatsAppViewModel", "⏱️ Timeout enviando WhatsApp", e)
                onResult(false)

            } catch (e: IOException) {
                Log.e("WhatsAppViewModel", "🌐 Error de red enviando WhatsApp", e)
                onResult(false)

            } catch (e: kotlinx.coroutines.CancellationException) {
                // ⚠️ NO tragarse esto
                Log.e("WhatsAppViewModel", "🚫 Coroutine cancelada (navegación?)", e)
                // This catch sits before the generic Exception catch so a cancelled send is
                // rethrown, and onResult is never called.
                throw e

            } catch (e: Exception) {
                Log.e("WhatsAppViewModel", "💥 Error desconocido enviando WhatsApp", e)
                onResult(false)
            }
        }
    }
}
