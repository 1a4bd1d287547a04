/*
 * Loads the cash record for the current user and remembers the token and fqdn so that
 * refreshUserCash can repeat the request. recordsUserCash stores both values, sets loading and
 * clears the error at once, then runs the request in a viewModelScope coroutine. Its results are
 * published with postValue, and loading is cleared in finally. refreshUserCash reuses the stored
 * values, or publishes an error if they are missing or blank.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.UserCash

import kotlinx.coroutines.launch

class UserCashViewModel : ViewModel() {

    private val _userCash = MutableLiveData<UserCash>()          // Datos de cashId
    val userCash: LiveData<UserCash> = _userCash

    private val _isLoading = MutableLiveData(false)             // Bandera de carga
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>(null)         // Mensaje de error
    val error: LiveData<String?> = _error


    /**
     * Null until recordsUserCash is first called; after that it holds the last token, which
     * refreshUserCash reads.
     */
    private var token: String? = null

    private var fqdn: String? = null

    val tag = "UserCashViewModel"

    fun recordsUserCash(token: String, fqdn: String){
       this.token = token
        this.fqdn = fqdn

        _isLoading.value = true
        _error.value = null
        viewModelScope.launch {
            try {
                // Because the service is built inside try, a failure here is also caught and
                // published as an error.
                val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                val response = apiService.getUserCash("Bearer $token")


                if (response.isSuccessful) {
                    val cashData = response.body()
                    // A 2xx response with an empty body is reported as an error, and userCash is
                    // left unchanged.
                    if (cashData != null) {
                        _userCash.postValue(cashData)
                    } else {
                        _error.postValue("Datos de cashId vacíos")
                    }
                } else {
                    // A non-2xx response is logged and published as an error; userCash keeps its
                    // previous value.
                    Log.d(tag, "Error response code: ${response.code()}")
                    _error.postValue("Error en la respuesta: ${response.code()}")

                }
            } catch (e: Exception) {
                // localizedMessage can be null, so a fixed message is used instead.
                _error.postValue(e.localizedMessage ?: "Error inesperado")
                Log.e(tag, "Exception occurred: ${e.message}")
            } finally {
                _isLoading.postValue(false)
            }
        }
    }

    fun refreshUserCash() {
        val currentToken = token
        val currentFqdn = fqdn
        // Both values must be non-blank. For example, after recordsUserCash("", host), a refresh
        // publishes the error instead of repeating the request.
        if (!currentToken.isNullOrBlank() && !currentFqdn.isNullOrBlank()) {
            recordsUserCash(currentToken, currentFqdn)
        } else {
            _error.value = "No hay información para actualizar"
        }
    }
}
