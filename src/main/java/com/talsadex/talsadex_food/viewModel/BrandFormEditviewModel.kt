/*
 * Loads one brand for editing from a server picked on each call, and exposes the brand, a loading
 * flag and an error message as LiveData for the UI to observe. loadBrand sets the loading flag and
 * clears the error right away, then runs the request in viewModelScope. A non-null body is stored;
 * an empty body, an HTTP failure or an exception sets the error instead. clearSelectedBrand resets
 * the brand to null.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.BrandFormEdit
import kotlinx.coroutines.launch

class BrandFormEditviewModel : ViewModel() {
    /**
     * Starts as null, so observers see no brand until a load succeeds.
     */
    private val _selectedBrand = MutableLiveData<BrandFormEdit?>(null)
    val selectedBrand: LiveData<BrandFormEdit?> = _selectedBrand
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    fun loadBrand(token: String, fqdn: String, brandId: String) {
        Log.d("BrandVM", "Cargando marca ID: $brandId")
        // These writes use value, so loadBrand must be called on the main thread.
        _isLoading.value = true
        _error.value = null
        // A new Retrofit service is built for the given fqdn on every call.
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java )
        viewModelScope.launch {
            try {
                val response = apiService.getBrandEdit("Bearer $token", brandId)
                Log.d("BrandVM", "Respuesta HTTP: ${response.code()}")
                if (response.isSuccessful) {
                    val data = response.body()
                    if (data != null) {
                        // Only this branch touches the brand, so after any failure the brand from
                        // the last successful load stays in place.
                        _selectedBrand.value = data
                        Log.d("BrandVM", "Marca cargada: $data")
                    } else {
                        _error.value = "Datos de marca vacíos"
                        Log.e("BrandVM", "Respuesta exitosa pero sin datos")
                    }
                } else {
                    // The error body can only be read once
                    val details = response.errorBody()?.string() ?: "Sin detalles"
                    // With no error body this gives, for example, "Error 404: Sin detalles".
                    _error.value = "Error ${response.code()}: $details"
                    Log.e("BrandVM", "Error HTTP: $details")
                }
            } catch (e: Exception) {
                _error.value = "Error de conexión: ${e.message}"
                Log.e("BrandVM", "Excepción: ${e.stackTraceToString()}")
            } finally {
                // Runs after success, failure or exception, so the loading flag always ends as
                // false.
                _isLoading.value = false
            }
        }
    }

    fun clearSelectedBrand() {
        _selectedBrand.value = null
        Log.d("BrandVM", "Marca seleccionada limpiada")
    }
}
