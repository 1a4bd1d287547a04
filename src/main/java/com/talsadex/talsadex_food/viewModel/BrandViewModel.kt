/*
 * Fetches the brand list from a server picked on each call and exposes it as LiveData, together
 * with a loading flag and an error message. RecordBrands clears the error and sets the loading
 * flag before the request starts in viewModelScope. On success the list is replaced. On failure
 * only the error changes, so the last loaded list stays visible.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Brands
import kotlinx.coroutines.launch

class BrandViewModel : ViewModel() {
    private val _brands = MutableLiveData<List<Brands>>()
    val brands: LiveData<List<Brands>> = _brands
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun RecordBrands(token: String, fqdn: String){
        // The token is never logged: a non-empty token shows as "***" and an empty one as an empty
        // string.
        Log.d("PersonViewModel", "Token recibido: ${if (token.isNotEmpty()) "***" else ""}")
        Log.d("PersonViewModel", "Subdominio usado: $fqdn")

        _isLoading.value = true
        _error.value = null

        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService ::class.java)
        viewModelScope.launch {
            try {
                val response = apiService.getBrands("Bearer $token")
                if (response.isSuccessful) {
                    // A null body or a null data field gives an empty list, so observers never
                    // receive null here.
                    _brands.value = response.body()?.data ?: emptyList()
                    Log.d("PersonViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    _error.value = "Error al cargar notas de ventas: ${response.code()}"
                    // The error body is read only for the log; the UI message shows just the
                    // status code, for example "...: 500".
                    Log.e("PersonViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                _error.value = "Error de conexion: ${e.message}"
                Log.e("PersonViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Clears the loading flag on every path, including exceptions.
                _isLoading.value = false
            }
        }

    }
}
