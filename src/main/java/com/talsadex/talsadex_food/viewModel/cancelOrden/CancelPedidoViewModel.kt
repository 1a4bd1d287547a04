/*
 * Cancels a pedido through the API and reports the outcome as a Boolean callback. The ApiService
 * is built once from a host name, so initializeApiService must run before cancelPedido. Without
 * it, apiService stays null, the call yields null and the result is false. The request runs in
 * viewModelScope, so clearing the ViewModel cancels it and onResult may then never be called.
 */
package com.talsadex.talsadex_food.viewModel.cancelOrden

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.CancelOrden
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class CancelPedidoViewModel : ViewModel () {

    private var apiService: ApiService? = null
    internal var isApiInitialized = false

    fun initializeApiService(fqdn: String){
        // The first fqdn wins, and later calls with a different host are ignored.
        if(!isApiInitialized){
            apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            isApiInitialized = true
        }
    }

    fun cancelPedido (
        token: String,
        id: Int,
        pin: String,
        reason: String,
        onResult: (Boolean) -> Unit
    ) {
        Log.d("CancelPedidoViewModel", "cancelPedido llamado con: id: $id, reason: $reason")

        viewModelScope.launch {
            val cancelOrden = CancelOrden(id, pin, reason)
            Log.d("CancelPedidoViewModel","Objeto CancelPedido: $cancelOrden")

            val response = try {
                apiService?.cancelPedido("Bearer $token", cancelOrden)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("CancelPedidoViewModel","Error: error al llamar a la API", e)
                // A thrown error reports false and returns here, so it never reaches the null
                // check below.
                onResult(false)
                return@launch
            }

            // This is reached when initializeApiService was never called, because the safe call
            // skips the request.
            if (response == null){
                Log.e("CancelPedidoViewModel","Error: error al llamar a la API, respuesta null")
                onResult(false)
                return@launch
            }

            Log.d("CancelPedidoViewModel", "Respuesta de la API: ${response.isSuccessful}")
            // Only the HTTP status decides the result, and the response body is not read.
            onResult(response.isSuccessful)
        }
    }

}
