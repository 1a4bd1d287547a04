/*
 * Loads one client record for editing from a server chosen on each call, and publishes it through
 * LiveData as both a one-element list and the selected client, along with loading and error state.
 * EditClients turns loading on and clears the error before it launches the request, and its
 * finally block turns loading off whatever the outcome. clearSelectedClient returns all four
 * streams to their idle values.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.PersonFormEdit
import kotlinx.coroutines.launch

class PersonFormEditViewModel : ViewModel() {
    private val _clientes = MutableLiveData<List<PersonFormEdit>>()
    val clientes: LiveData<List<PersonFormEdit>> get() = _clientes

    private val _selectedClient = MutableLiveData<PersonFormEdit?>()
    val selectedClient: LiveData<PersonFormEdit?> get() = _selectedClient

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> get() = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> get() = _error

    /**
     * Builds a new ApiService for the given fqdn on every call, then fetches the client by id in
     * viewModelScope; callers observe the LiveData fields instead of getting a return value.
     */
    fun EditClients(token: String, fqdn: String, clienteId: String) {
        // Only whether a token was passed is logged, and a non-empty token appears masked.
        Log.d("PersonFormEditViewModel", "Token recibido: ${if (token.isNotEmpty()) "***" else ""}")
        Log.d("PersonFormEditViewModel", "Subdominio usado: $fqdn")

        // These writes use setValue, so this method must be called on the main thread; observers
        // see loading and a cleared error before the request starts.
        _isLoading.value = true
        _error.value = null
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        viewModelScope.launch {
            try {
                val response = apiService.getPersonEdit("Bearer $token",clienteId)
                // A 2xx response whose body or data is null is reported as an error, not as a
                // loaded client.
                if (response.isSuccessful) {
                    val cliente = response.body()?.data
                    if (cliente != null) {
                        _clientes.value = listOf(cliente)
                        _selectedClient.value = cliente
                        Log.d("PersonFormEditViewModel", "Cliente cargado: $cliente")
                    } else {
                        _error.value = "No se encontraron datos del cliente"
                        Log.e("PersonFormEditViewModel", "Datos del cliente nulos")
                    }
                } else {
                    // The error message carries only the status code, and the error body goes only
                    // to the log.
                    _error.value = "Error al cargar cliente: ${response.code()}"
                    Log.e("PersonFormEditViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                // Any thrown exception, including a network failure, ends here; a null e.message
                // gives the text "Error de conexión: null".
                _error.value = "Error de conexión: ${e.message}"
                Log.e("PersonFormEditViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Runs on every path, so the loading flag never stays on after a request.
                _isLoading.value = false
            }
        }
    }

    fun clearSelectedClient() {
        _selectedClient.value = null
        _clientes.value = emptyList()
        _error.value = null
        _isLoading.value = false
    }
}
