/*
 * Loads the list of areas from the server selected by FQDN and publishes it as LiveData, along
 * with a loading flag and an error message. RecordArea sets loading and clears the error before
 * the coroutine starts. It then fills either areas or error, and clears loading in finally.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Area
import kotlinx.coroutines.launch

class AreaViewModel: ViewModel(){

    private val _areas = MutableLiveData<List<Area>>()
    private val _isLoading = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<String>()

    val areas: LiveData<List<Area>> = _areas
    val isLoading: LiveData<Boolean> = _isLoading
    val error: LiveData<String> = _error

    fun RecordArea(token:String, fqdn: String){
        Log.d("AreaViewModel", "Token recibido")
        Log.d("AreaViewModel", "Subdominio usado: $fqdn")
        _isLoading.value = true
        // Clearing here drops any message from a previous call, so observers of error must expect
        // null.
        _error.value = null

        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = apiService.getAreas("Bearer $token")
                if (response.isSuccessful){
                    // A successful response without a body or data still publishes an empty list,
                    // so observers can tell the call finished.
                    _areas.value = response.body()?.data ?: emptyList()
                    Log.d("AreaViewModel", "Respuesta exitosa: ${response.body()}")
                }else{
                    _error.value = "Error al cargar notas de ventas: ${response.code()}"
                    Log.e("AreaViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            }catch (e: Exception){
                // Network and parsing failures land here, and areas keeps whatever list a previous
                // call published.
                _error.value = "Error de conexion: ${e.message}"
                Log.e("AreaViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                _isLoading.value = false
            }

        }
    }
}
