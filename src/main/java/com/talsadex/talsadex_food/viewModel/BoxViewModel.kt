/*
 * Fetches the current CashId from the API host named by fqdn and exposes it, with loading and
 * error state, through LiveData. recordCashId stores token and fqdn, then requests in
 * viewModelScope. refreshCashId replays that request with the stored values. Results and errors
 * are written with postValue, while loading is written with setValue.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.cash.CashId
import com.talsadex.talsadex_food.util.errores.getErrorMessage
import kotlinx.coroutines.launch

class BoxViewModel : ViewModel() {

    val tag = "BoxViewModel"

    private val _cashId = MutableLiveData<CashId>()
    val cashId: LiveData<CashId> get() = _cashId

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> get() = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> get() = _error

    /**
     * Null until the first recordCashId call; held only in this ViewModel instance.
     */
    private var token: String? = null
    private var fqdn: String? = null

    fun recordCashId(token: String, fqdn: String) {
        this.token = token
        this.fqdn = fqdn

        _isLoading.value = true
        _error.value = null

        viewModelScope.launch {
            try {
                // Created inside the try here, so a failure building the service is reported
                // through error.
                val service = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                val response = service.getCashId("Bearer $token")
                if (response.isSuccessful) {
                    // The whole response body is published as the CashId; a null body yields an
                    // error message instead.
                    response.body()?.let {
                        _cashId.postValue(it)
                    } ?: _error.postValue("Datos de cashId vacíos")
                } else {
                    // The text comes from getErrorMessage applied to the failed response.
                    _error.postValue(getErrorMessage(response))
                    Log.d(tag,"Error response code: ${response.code()}")
                }
            } catch (e: Exception) {
                // localizedMessage can be null, hence the fallback text.
                _error.postValue(e.localizedMessage ?: "Error inesperado")
            }finally {
                // postValue delivers on a later main-thread pass, so observers may see loading end
                // before the posted value or error arrives.
                _isLoading.value = false
            }
        }
    }

    // Repeats the last request with the stored credentials.
    fun refreshCashId() {
        // Copying the vars into locals lets the null and blank check smart-cast them to non-null
        // String.
        val currentToken = token
        val currentFqdn = fqdn
        // Both values must be non-blank; recordCashId then stores the same values again.
        if (!currentToken.isNullOrBlank() && !currentFqdn.isNullOrBlank()) {
            recordCashId(currentToken, currentFqdn)
        } else {
            _error.value = "No hay información para actualizar"
        }
    }
}
