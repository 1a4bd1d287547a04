/*
 * Fetches one cash-check record from a server picked on each call and exposes it as LiveData, with
 * a loading flag and an error message. recordCashCheck clears the error and sets the loading flag,
 * then runs the request in viewModelScope. clearCashCheck resets all three values.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.CashCheck
import kotlinx.coroutines.launch

class CashCheckViewModel : ViewModel() {
    private val _cashCheck = MutableLiveData<CashCheck?>()
    val cashCheck: LiveData<CashCheck?> = _cashCheck
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    val tag = "CashCheckViewModel"
    fun recordCashCheck(token: String, fqdn: String) {
        _isLoading.value = true
        _error.value = null
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        viewModelScope.launch {
            try {
                val response = apiService.getCheckTable("Bearer $token")
                if (response.isSuccessful) {
                    // A successful response with a null body stores null, which looks the same as
                    // the cleared state.
                    _cashCheck.value = response.body()
                    Log.d(tag, "Respuesta exitosa: ${response.body()}")
                } else {
                    _error.value = "Error al cargar el check: ${response.code()}"
                    Log.d(tag, "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                _error.value = "Error de conexión: ${e.message}"
                Log.e(tag, "Excepción al llamar API: ${e.message}", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Resets the record, the error and the loading flag together. A request still running is not
     * cancelled and can set them again afterwards.
     */
    fun clearCashCheck() {
        _cashCheck.value = null
        _error.value = null
        _isLoading.value = false
    }
}
