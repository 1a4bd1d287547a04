package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import kotlinx.coroutines.launch

/**
 * Holds the raw text of the desarrollador response; null means the last request got a non-success
 * HTTP status or failed with an exception.
 */
class DesarrolladorViewModel:ViewModel() {
    private val _desarrollador = MutableLiveData<String?>()
    val desarrollador: LiveData<String?> get() = _desarrollador

    fun recordDesarrollador(fqdn: String) {
        viewModelScope.launch {
            try {
                val unsafeOkHttpClient = DynamicRetrofit.getInstance(fqdn)
                val service = unsafeOkHttpClient.create(ApiService::class.java)
                // Runs inside viewModelScope, so the request is cancelled when the ViewModel is
                // cleared.
                val response = service.getDesarrollador()
                if (response.isSuccessful) {
                    val responseBody = response.body()
                    val data = responseBody?.string()
                    Log.d("GetDesarrolladorVM", "Desarrollador: $data")
                    // postValue is used so the value can be set from whichever thread resumes the
                    // coroutine.
                    _desarrollador.postValue(data)
                } else {
                    Log.d("GetDesarrolladorVM", "Error en la respuesta: ${response.code()} ${response.message()}")
                    _desarrollador.postValue(null)
                }
            }catch (e: Exception) {
                // An exception posts null as well, so observers can tell the request failed.
                Log.d("GetDesarrolladorViewModel", "Excepción al obtener desarrollador: ${e.message}")
                _desarrollador.postValue(null)
            }
        }
    }
}
