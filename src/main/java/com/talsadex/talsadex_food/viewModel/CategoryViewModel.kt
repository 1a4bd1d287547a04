/*
 * Fetches the full category list from the server named by fqdn and exposes it with loading and
 * error LiveData. RecordCategories clears error and sets loading, then launches the request in
 * viewModelScope. A successful response replaces categories, while an HTTP failure or exception
 * writes a message to error. Loading is cleared at the end in every case.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Category

import kotlinx.coroutines.launch

class CategoryViewModel : ViewModel() {
    private val _categories = MutableLiveData<List<Category>>()
    private val _isLoading = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<String?>()

    val categories: LiveData<List<Category>> get() = _categories
    val isLoading: LiveData<Boolean> get() = _isLoading
    val error: LiveData<String?> get() = _error

    /**
     * Must be called on the main thread because it sets LiveData with .value before launching.
     */
    fun RecordCategories(token: String, fqdn: String) {
        Log.d("CategoryViewModel", "Token recibido: ${if (token.isEmpty()) "" else "***"}")
        Log.d("CategoryViewModel", "Subdominio usado: $fqdn")
        _isLoading.value = true
        _error.value = null

        val apiService: ApiService = DynamicRetrofit.getInstance(fqdn)
            .create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = apiService.getCategories("Bearer $token")

                if (response.isSuccessful) {
                    // A null body or null data becomes an empty list, so observers still receive
                    // an update.
                    val categories = response.body()?.data ?: emptyList()

                    _categories.value = categories
                    Log.d("PersonViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    // On HTTP failure categories keeps its previous value; only error changes,
                    // e.g. "Error al cargar Categoria: 500".
                    _error.value = "Error al cargar Categoria: ${response.code()}"
                    Log.e("PersonViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                _error.value = "Error de conexion: ${e.message}"
                Log.e("PersonViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Runs on every path, so the loading indicator is always turned off.
                _isLoading.value = false
            }
        }
    }

}
