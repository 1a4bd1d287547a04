/*
 * Loads one category for editing from the server named by fqdn and publishes it through LiveData,
 * along with a loading flag and an error message. EditCategory sets the loading and error state on
 * the calling thread, builds an ApiService and runs the request in viewModelScope. A usable result
 * is written to both the list and the selection; any other outcome is written to error. Loading is
 * reset on every path, and clearSelectedCategory empties only the selection.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.CategoryFormEdit

import kotlinx.coroutines.launch

class CategoryFormEditViewModel : ViewModel() {

    private val _categorias = MutableLiveData<List<CategoryFormEdit>>()
    private val _selectedCategory = MutableLiveData<CategoryFormEdit?>()
    private val _isLoading = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<String?>()

    val categorias: LiveData<List<CategoryFormEdit>> get() = _categorias
    val selectedCategory: LiveData<CategoryFormEdit?> get() = _selectedCategory
    val isLoading: LiveData<Boolean> get() = _isLoading
    val error: LiveData<String?> get() = _error

    /**
     * Assigns LiveData through .value, so it must be called on the main thread; the launched
     * coroutine uses viewModelScope's main dispatcher, which is why .value also works inside it.
     */
    fun EditCategory(token: String, fqdn: String, categoryId: String) {
        // Only whether the token is empty is logged; a non-empty token is masked.
        Log.d("PersonFormEditViewModel", "Token recibido: ${if (token.isEmpty()) "" else "***"}")
        Log.d("PersonFormEditViewModel", "Subdominio usado: $fqdn")
        _isLoading.value = true
        // Clears any earlier failure so observers don't show a stale message while the new load
        // runs.
        _error.value = null

        val apiService: ApiService = DynamicRetrofit.getInstance(fqdn)
            .create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = apiService.getCategoryEdit("Bearer $token", categoryId)

                Log.d("CategoryFormEditViewModel", "Respuesta de la API: $response")
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    Log.d("CategoryFormEditViewModel", "Datos de categoría: $data")
                    // A successful HTTP response whose body or data is null still ends in the
                    // error branch, so a 200 can produce an error message.
                    data?.let { category ->
                        _categorias.value = listOf(category)
                        _selectedCategory.value = category
                        Log.d("CategoryFormEditViewModel", "Categoría cargada: $category")
                    } ?: run {
                        _error.value = "No se encontraron datos de la categoría"
                        Log.e("CategoryFormEditViewModel", "Datos de la categoría nulos")
                    }
                } else {
                    // For example a 404 sets "Error al cargar categoría: 404"; categorias and
                    // selectedCategory keep whatever they held before.
                    _error.value = "Error al cargar categoría: ${response.code()}"
                    Log.e("CategoryFormEditViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                // Catches network and parsing failures; if the exception has no message, the text
                // ends in "null".
                _error.value = "Error de conexión: ${e.message}"
                Log.e("PersonFormEditViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Runs after success, HTTP error or exception, so isLoading never stays true.
                _isLoading.value = false
            }
        }
    }
    /**
     * categorias is left as loaded, so the list still holds the last fetched category.
     */
    fun clearSelectedCategory() {
        _selectedCategory.value = null
        Log.d("CategoryFormEditViewModel", "Categoría seleccionada limpiada")
    }
}
