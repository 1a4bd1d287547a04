/*
 * Submits a payment for an order and reports only whether the server accepted it.
 * initializeApiService must be called first to build the service; until then the request is
 * skipped and reported as a failure.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Document
import com.talsadex.talsadex_food.models.api.RequestordernPayment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class OrdenPaymentViewModel : ViewModel() {

    private var apiService: ApiService? = null
    internal var isApiInitialized = false

    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            isApiInitialized = true
        }
    }

    /**
     * document must hold at least one element: only the first is sent, rebuilt from its id and
     * isNoteSale. onResult runs on the main thread through viewModelScope.
     */
    fun orderPayment(
        token: String, customer_id: Int, document: List<Document>,  id: Int,  onResult: (Boolean) -> Unit
    ) {
        Log.d("BanksFormViewModel", "Banks llamao con: description:$customer_id")

        viewModelScope.launch {
            val document = Document(document[0].id, document[0].isNoteSale)
            // Crear el objeto de pago
            val requestordernPayment = RequestordernPayment(customer_id, id, document)
            Log.d("BanksFormViewModel", "Objeto BanksForm creado: $requestordernPayment")

            // Realizar la llamada a la API
            val response = try {
                apiService?.sendPaynent("Bearer $token", requestordernPayment)
            } catch (e: CancellationException) {
                // Cancellation, such as when the ViewModel is cleared, is rethrown so the
                // coroutine stops without reporting a result.
                throw e
            } catch (e: Exception) {
                Log.e("BanksFormViewModel", "Error al llamar a la API", e)
                onResult(false)
                return@launch
            }
            // A null response arises when apiService is still null, since the safe call then skips
            // the request.
            if (response == null) {
                Log.e("BanksFormViewModel", "Error: error al llamar a la API, respuesta null")
                onResult(false)
                return@launch
            }
            // Registrar la respuesta de la API
            Log.d("BanksFormViewModel", "Respuesta de la API: ${response.isSuccessful}")
            // Only the HTTP status is reported; the response body is not read. An exception from
            // the network call is reported above as onResult(false).
            onResult(response.isSuccessful)

        }
    }
}
