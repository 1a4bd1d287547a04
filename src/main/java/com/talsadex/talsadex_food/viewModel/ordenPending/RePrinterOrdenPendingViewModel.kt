/*
 * Sends two separate reprint requests to a server chosen by fqdn. recordsRePrintOrdenPending asks
 * for the printer and print values of an order, and postRePrint posts a RePrinter built from a
 * printer and url. Both run in viewModelScope, read the raw response body as text and parse it by
 * hand with JSONObject. Both report through a callback. Every failure path reports success as
 * false with null details: an HTTP error, an unparsable body or a thrown exception. The callback
 * alone therefore cannot tell these causes apart.
 */
package com.talsadex.talsadex_food.viewModel.ordenPending

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.RePrinter

import kotlinx.coroutines.launch

import org.json.JSONObject

class RePrinterOrdenPendingViewModel : ViewModel() {

    /**
     * onResult receives success, printer and print. It is called from the coroutine launched in
     * viewModelScope, which runs on the main dispatcher, so the callback can update UI state
     * directly.
     */
    fun recordsRePrintOrdenPending(
        token: String,
        fqdn: String,
        ordenId: String,
        onResult: (Boolean, String?, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val apiService = DynamicRetrofit
                    .getInstance(fqdn)
                    .create(ApiService::class.java)

                val response = apiService.getRePrinterOrden(
                    "Bearer $token",
                    ordenId,
                    "1"
                )

                if (response.isSuccessful) {
                    // The body is read once as a string because string() consumes it; the parsing
                    // below works only from this copy.
                    val responseBody = response.body()?.string()
                    Log.d("RePrintOrdenPending", "Response body: $responseBody")

                    // Parse da resposta manualmente
                    try {
                        // A null or empty body gives a null object, so success becomes false and
                        // printer and print become null rather than their default texts. For
                        // example, a 200 with an empty body yields onResult(false, null, null).
                        val jsonObject = if (!responseBody.isNullOrEmpty()) {
                            JSONObject(responseBody)
                        } else {
                            null
                        }

                        // The opt calls fall back to the given defaults when a key is missing. For
                        // example, a body of {"success":true} yields true, "No printer info" and
                        // "No print info".
                        val success = jsonObject?.optBoolean("success", false) ?: false
                        val printer = jsonObject?.optString("printer", "No printer info")
                        val print = jsonObject?.optString("print", "No print info")

                        Log.d("RePrintOrdenPending", "Success: $success, Printer: $printer, Print: $print")
                        onResult(success, printer, print)

                    } catch (e: Exception) {
                        Log.e("RePrintOrdenPending", "Error parsing response: ${e.message}")
                        onResult(false, null, null)
                    }
                } else {
                    val errorBody = response.errorBody()?.string()
                    Log.e("RePrintOrdenPending", "Error response: $errorBody")
                    onResult(false, null, null)
                }
            } catch (e: Exception) {
                Log.e("RePrintOrdenPending", "Network error: ${e.message}")
                onResult(false, null, null)
            }
        }
    }

    /**
     * Works the same way as recordsRePrintOrdenPending, but sends a RePrinter built from printer
     * and url as the request body. The callback receives success and the server's message.
     */
    fun postRePrint(
        token: String,
        fqdn: String,
        printer: String,
        url: String,
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val apiService = DynamicRetrofit
                    .getInstance(fqdn)
                    .create(ApiService::class.java)

                val rePrinterData = RePrinter(printer, url)

                val response = apiService.postRePrint(
                    "Bearer $token",
                    rePrinterData
                )

                if (response.isSuccessful) {
                    // Parse da resposta
                    val responseBody = response.body()?.string()
                    Log.d("PostRePrint", "Response body: $responseBody")

                    try {
                        val jsonObject = if (!responseBody.isNullOrEmpty()) {
                            JSONObject(responseBody)
                        } else {
                            null
                        }

                        val success = jsonObject?.optBoolean("success", false) ?: false
                        // If the body is a JSON object without a message key, this gives "No
                        // message". An empty body leaves message null.
                        val message = jsonObject?.optString("message", "No message")

                        Log.d("PostRePrint", "Success: $success, Message: $message")
                        onResult(success, message)

                    } catch (e: Exception) {
                        Log.e("PostRePrint", "Error parsing response: ${e.message}")
                        onResult(false, null)
                    }
                } else {
                    val errorBody = response.errorBody()?.string()
                    Log.e("PostRePrint", "Error response: $errorBody")
                    onResult(false, null)
                }
            } catch (e: Exception) {
                Log.e("PostRePrint", "Network error: ${e.message}")
                onResult(false, null)
            }
        }
    }
}
