/*
 * Fetches the full bank list from the API host named by fqdn and exposes it, with loading and
 * error state, through LiveData. RecordBanks marks loading and clears the error on the calling
 * thread. It then builds the service and runs the request in viewModelScope. On an HTTP error or
 * exception, banks keeps its previous value and only error changes.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Banks
import kotlinx.coroutines.launch

class BanksViewModel : ViewModel() {

    /**
     * Never set on failure, so observers keep the last successful list.
     */
    private val _banks = MutableLiveData<List<Banks>>()
    val banks: LiveData<List<Banks>> = _banks

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun RecordBanks(token: String, fqdn: String) {
        val tag = "BanksViewModel"
        Log.d(tag, "Token recibido")
        Log.d(tag, "Subdominio recibido: $fqdn")

        // setValue requires the main thread, so RecordBanks must be called from it.
        _isLoading.value = true
        _error.value = null

        val service = DynamicRetrofit.getInstance(fqdn)
            .create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = service.getBanks("Bearer $token")
                if (response.isSuccessful) {
                    // A successful response with no body or null data publishes an empty list
                    // rather than an error.
                    _banks.value = response.body()?.data ?: emptyList()
                    Log.d(tag, "Respuesta exitosa: ${response.body()}")
                } else {
                    // Only the status code reaches the user; errorBody().string() consumes the
                    // body for the log line.
                    _error.value = "Error al cargar categoria: ${response.code()}"
                    Log.d(
                        tag,
                        "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}"
                    )
                }
            } catch (e: Exception) {
                _error.value = "Error de conexion: ${e.message}"
                Log.e(tag, "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Clears loading on every path, including after a caught exception.
                _isLoading.value = false
            }
        }
    }
}
