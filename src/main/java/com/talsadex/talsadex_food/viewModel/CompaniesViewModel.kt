/*
 * Fetches a single company record from a server whose host is chosen on each call, and exposes
 * that record, a loading flag and an error message as LiveData. recordCompanies sets loading and
 * clears the error first. It then builds an ApiService for the given fqdn and launches a coroutine
 * in viewModelScope that sends the bearer token and fills either company or error. The finally
 * block resets loading whether the request succeeded, returned an HTTP error code, or threw.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Companies
import com.talsadex.talsadex_food.models.api.CompaniesResponse
import kotlinx.coroutines.launch
import retrofit2.Response

class CompaniesViewModel : ViewModel() {

    private val _company = MutableLiveData<Companies>()
    val company: LiveData<Companies> = _company

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun recordCompanies(token: String, fqdn: String) {
        Log.d("CompaniesViewModel", "Token recibido")
        Log.d("CompaniesViewModel", "Subdominio recibido: $fqdn")

        // LiveData.setValue must run on the main thread, so recordCompanies has to be called from
        // it.
        _isLoading.value = true
        _error.value = null // Limpiar el error antes de la llamada

        var apiService = DynamicRetrofit.getInstance(fqdn = fqdn).create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response: Response<CompaniesResponse> = apiService.getCompany("Bearer $token")


                if (response.isSuccessful) {
                    // Accede a 'data' dentro de la respuesta envuelta
                    _company.value = response.body()?.data
                    Log.d("CompaniesViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    _error.value = "Error al cargar empresa: ${response.code()}"
                    Log.d("CompaniesViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                _error.value = "Error de conexión: ${e.message}"
                Log.e("CompaniesViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

}
