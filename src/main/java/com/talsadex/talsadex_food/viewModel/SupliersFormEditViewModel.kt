/*
 * Fetches one supplier record by id from the server named by fqdn and exposes it together with
 * loading and error state. EditSuppliers sets the loading and error fields synchronously, then in
 * a coroutine it sets either the supplier fields or an error message. It then clears the loading
 * flag. clearSelectedSupplier resets all four fields. Within this class, suppliers only ever holds
 * zero or one element.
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

class SupliersFormEditViewModel : ViewModel() {

    // LiveData para una lista de proveedores (opcional)
    private val _suppliers = MutableLiveData<List<PersonFormEdit>>()
    val suppliers: LiveData<List<PersonFormEdit>> = _suppliers

    // LiveData para el proveedor seleccionado
    private val _selectedSupplier = MutableLiveData<PersonFormEdit?>()
    val selectedSupplier: LiveData<PersonFormEdit?> = _selectedSupplier

    // LiveData para controlar el estado de loading
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    // LiveData para errores
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun EditSuppliers(token: String, fqdn: String, supplierId: String) {
        Log.d("SupliersFormEditViewModel", "Token recibido: ${if (token.isNotEmpty()) "***" else ""}")
        Log.d("SupliersFormEditViewModel", "Subdominio usado: $fqdn")

        // Both fields are set before the request starts, so observers see loading and no old error
        // while it runs.
        _isLoading.value = true
        _error.value = null

        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = apiService.getPersonEdit("Bearer $token", supplierId)

                if (response.isSuccessful) {
                    val body = response.body()
                    val supplierData = body?.data

                    // A successful response with null data counts as an error, and the previously
                    // selected supplier is kept.
                    if (supplierData != null) {
                        // The single record is wrapped in a list so list-based observers get it
                        // too.
                        _suppliers.value = listOf(supplierData)
                        _selectedSupplier.value = supplierData

                        Log.d("SupliersFormEditViewModel", "Proveedor cargado: $supplierData")
                    } else {
                        _error.value = "No se encontraron datos del proveedor"
                        Log.e("SupliersFormEditViewModel", "Datos del proveedor nulos")
                    }
                } else {
                    // Only the status code reaches the user-facing error; the error body goes to
                    // the log alone.
                    val errorMsg = "Error al cargar proveedor: ${response.code()}"
                    _error.value = errorMsg
                    Log.e("SupliersFormEditViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (ex: Exception) {
                // This covers network failures and any exception thrown while parsing the
                // response.
                val errorMsg = "Error de conexión: ${ex.message}"
                _error.value = errorMsg
                Log.e("SupliersFormEditViewModel", "Excepción al llamar API: ${ex.message}", ex)
            } finally {
                // The finally block runs after success, HTTP error, exception or cancellation, so
                // loading never stays true once the coroutine ends.
                _isLoading.value = false
            }
        }
    }

    // Función para limpiar el proveedor seleccionado
    fun clearSelectedSupplier() {
        // Resetting the loading flag here also hides a spinner if a request is still running.
        _selectedSupplier.value = null
        _suppliers.value = emptyList()
        _error.value = null
        _isLoading.value = false
    }
}
