/*
 * Fetches a user's purchases and a purchase's PDF ticket from the server named by fqdn, then
 * publishes the results through LiveData for the UI to observe. Both methods build an ApiService
 * from the Retrofit instance that DynamicRetrofit returns for fqdn, send the token as a Bearer
 * header and run the request in viewModelScope. RecordPurchases drives isLoading, error and
 * purchases together, while obtenerPdf runs on its own and touches only pdfResponse.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Purchases
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class PurchaseViewModel : ViewModel() {
    private val _purchases = MutableLiveData<List<Purchases>>()
    val purchases: LiveData<List<Purchases>> = _purchases

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun RecordPurchases(token: String, fqdn: String) {
        Log.d("PurchasesViewModel", "Token recibido: ***")
        Log.d("PurchasesViewModel", "Subdominio usado: $fqdn")

        // Both values are set before the coroutine starts, so observers at once see the loading
        // state and lose any error left from an earlier call.
        _isLoading.value = true
        _error.value = null

        val service = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        // viewModelScope runs on the main dispatcher, which lets the coroutine assign LiveData
        // through value, and it cancels the request when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                val response = service.getPurchases("Bearer $token")
                if (response.isSuccessful) {
                    // A missing body or missing data field yields an empty list, so the previous
                    // list is still replaced.
                    val data = response.body()?.data ?: emptyList()
                    _purchases.value = data
                    Log.d("PurchasesViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    _error.value = "Error al cargar Compras: ${response.code()}"
                    Log.e("PurchasesViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                _error.value = "Error de conexion: ${e.message}"
                Log.e("PurchasesViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Runs after success, an HTTP failure or an exception alike, so the loading flag
                // is cleared on every path.
                _isLoading.value = false
            }
        }
    }
    private val _pdfResponse = MutableLiveData<ResponseBody?>()
    val pdfResponse: LiveData<ResponseBody?> = _pdfResponse

    fun obtenerPdf(token: String, fqdn: String, external_id: String) {
        Log.d("DocumentsViewModel", "Token recibido: ***")
        Log.d("DocumentsViewModel", "Subdominio usado: $fqdn")

        val service = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        viewModelScope.launch {
            try {
                val response = service.downloadFile("Bearer $token","document","pdf",external_id,"ticket")
                // On failure nothing is published: pdfResponse keeps its previous value and error
                // is left unchanged, so the failure shows only in the log.
                if (response.isSuccessful && response.body() != null) {
                    _pdfResponse.value = response.body()
                } else {
                    Log.e("DocumentsViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                Log.e("DocumentsViewModel", "Excepción al llamar API: ${e.message}", e)
            }
        }
    }
}
