package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.SalesmanT
import kotlinx.coroutines.launch

/**
 * Exposes the waiter list, loading flag and error message as read-only LiveData; only
 * recordSalesman writes them.
 */
class SalesmanViewModel : ViewModel() {

    private val _salesman = MutableLiveData<List<SalesmanT>>()
    val salesman: LiveData<List<SalesmanT>> = _salesman

    // LiveData para el estado de carga
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    // LiveData para manejar errores
    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    fun recordSalesman(token: String, fqdn: String) {
        Log.d("SalesmanViewModel", "Token recibido")
        Log.d("SalesmanViewModel", "Subdominio recibido: $fqdn")

        // Notificar que estamos cargando datos
        _isLoading.value = true
        // Limpiar mensaje de error anterior
        _error.value = null

        // A new ApiService is built on every call from the given fqdn, so each request targets the
        // subdomain passed in.
        val apiService =
            DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        // isLoading and error are set on the calling thread before the launch, so observers see
        // the loading state and a cleared error before any result arrives.
        viewModelScope.launch {
            try {
                val response = apiService.getSalesman("Bearer $token")

                if (response.isSuccessful) {
                    // Si es exitosa, actualizar LiveData con la lista de mozos
                    val usuarios = response.body()?.mozos ?: emptyList()
                    _salesman.value = usuarios
                    Log.d("SalesmanViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    // Si es error de código HTTP
                    _error.value = "Error al cargar mozos: ${response.code()}"
                    Log.d("SalesmanViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")

                }
            } catch (e: Exception) {
                // Capturar error de red o similar
                _error.value = "Error de conexion: ${e.message}"
                Log.e("SalesmanViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Siempre se ejecuta, notifica que la carga terminó
                _isLoading.value = false
            }
        }
    }
}
