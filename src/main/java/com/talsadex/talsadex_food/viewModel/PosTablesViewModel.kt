/*
 * Loads POS table data from a server chosen per call and publishes it, with its sellers and its
 * establishment, as read-only LiveData backed by private mutable fields, alongside a loading flag
 * and an error text. recordsPosTables raises loading and runs the request in viewModelScope. On
 * success it fills the data fields, and on an HTTP error or exception it fills only the error. In
 * every case it lowers loading at the end.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Establishment
import com.talsadex.talsadex_food.models.api.PosTables
import com.talsadex.talsadex_food.models.api.Sellers
import kotlinx.coroutines.launch

class PosTablesViewModel : ViewModel() {
    private val TAG = "PosTablesViewModel"

    private val _posTables = MutableLiveData<PosTables>()
    val posTables: LiveData<PosTables> get() = _posTables
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading
    private val _error = MutableLiveData<String>()
    val error: LiveData<String> get() = _error

    private val _sellers = MutableLiveData<List<Sellers>?>(emptyList())
    val sellers: LiveData<List<Sellers>?> get() = _sellers

    private val _establishment = MutableLiveData<Establishment?>()
    val establishment: LiveData<Establishment?> get() = _establishment

    fun recordsPosTables(token: String, fqdn: String) {
        // Indicar que se está cargando
        _loading.value = true
        // Iniciar la llamada
        viewModelScope.launch {
            try {
                // The service is built for the given fqdn on each call, so successive calls may
                // target different hosts.
                val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                val response = apiService.getPosTables("Bearer $token")
                if (response.isSuccessful) {
                    // Procesa la respuesta exitosa
                    _posTables.value = response.body()!!
                    Log.d(TAG, "Respuesta exitosa: ${_posTables.value}")
                    _sellers.value = response.body()!!.sellers
                    _establishment.value = response.body()!!.establishment
                    // An empty seller list keeps the published tables but still sets an error,
                    // while a null list matches neither branch and leaves the previous error.
                    if (_sellers.value?.isEmpty() == true) {
                        _error.value = "No sellers found in the response."
                    } else if (_sellers.value != null) {
                        _error.value = null // Limpiar el error si todo va bien
                        Log.d(TAG, "Sellers received: ${_sellers.value!!.size}")
                    }
                } else {
                    // Procesa la respuesta de error
                    val errorText = response.errorBody()?.string()
                    // For a 404 with no error body this reads "Error: 404 - null".
                    _error.value = "Error: ${response.code()} - $errorText"
                    Log.e(TAG, "Error response: $errorText")
                }
            } catch (e: Exception) {
                // Manejo de error en la llamada
                _error.value = "Network error: ${e.message}"
                Log.e(TAG, "Network error: ${e.message}")
            } finally {
                // Finaliza el estado de carga
                _loading.value = false
            }
        }
    }
}
