/*
 * Looks up customers by an id on a server chosen per call and publishes the result list, a loading
 * flag and an error message as LiveData. getSearchCustomerId sets loading and clears error before
 * it launches the request in viewModelScope. The finally block clears loading whatever the
 * outcome.
 */
package com.talsadex.talsadex_food.viewModel.documents

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Customer
import kotlinx.coroutines.launch

class SearchCustomerIdViewModel : ViewModel() {
    val tag = "SearchCustomerIdViewModel"
    /**
     * Has no initial value, so observers see nothing until the first successful search. Failures
     * leave the previous list in place.
     */
    private val _searchCustomerId = MutableLiveData<List<Customer>>()
    val searchCustomerId: LiveData<List<Customer>> get() = _searchCustomerId
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> get() = _isLoading
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> get() = _error

    fun getSearchCustomerId(token: String, fqdn:String, id: String) {
        _isLoading.value = true
        _error.value = null

        viewModelScope.launch {
            try {
                val api = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                val response = api.getSearchCustomerId("Bearer $token", id)
                if(response.isSuccessful) {
                    val customerSearch = response.body()
                    val customers = customerSearch?.customers
                    // A 2xx response without a customers field is reported as an error. An empty
                    // list is still published as a valid result.
                    if(customers != null){
                        _searchCustomerId.value = customers
                        Log.d(tag, "Datos del cliente obtenidos correctamente: $customers")
                    }else{
                        _error.value = "No se encontraron datos del cliente"
                    }
                }else{
                    // Falls back to the status code when the error body is absent or cannot be
                    // read, for example "Error: 404".
                    val errorMsg = try {
                        response.errorBody()?.string() ?: "Error: ${response.code()}"
                    }catch (e: Exception) {
                        "Error: ${response.code()}"
                    }
                    _error.postValue(errorMsg)
                    Log.e(tag, "Error en respuesta: code=${response.code()} body=${response.errorBody()?.string()}")
                }
            }catch (e: Exception) {
                // Network and parsing failures end up here, with the exception message appended to
                // the error text.
                _error.postValue("Error al obtener el documento: ${e.message}")
                Log.e(tag, "Error al obtener el documento: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }
}
