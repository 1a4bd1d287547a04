/*
 * Sends a bank record to the server and reports whether it succeeded. initializeApiService must
 * run first so that an ApiService built through DynamicRetrofit exists. saveBanks then wraps the
 * id and description in a BanksForm and posts it with a bearer token on viewModelScope. The caller
 * learns the outcome only through onResult, which gets true only for a successful response; an
 * IOException or a missing service gives false.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.BanksForm
import kotlinx.coroutines.launch
import java.io.IOException

class FormBanksViewModel: ViewModel() {
    /**
     * Once this is true, later initializeApiService calls are ignored, so the service built on the
     * first call stays in use for this ViewModel.
     */
    internal var isApiInitialized = false
    private var apiService: ApiService? = null

    /**
     * Función para inicializar la API con el FQDN específico.
     */
    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            val tempService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            apiService = tempService
            isApiInitialized = true
        }
    }
    fun saveBanks(token: String,description:String,id:Int, onResult: (Boolean) -> Unit) {
        Log.d("BanksFormViewModel", "Banks llamao con: description:$description")
        viewModelScope.launch {
            val banksForm = BanksForm(
                id = id,
                description = description,
            )
            Log.d("BanksFormViewModel", "Objeto BanksForm creado: $banksForm")

            val response = try {
                apiService?.SaveBanks("Bearer $token", banksForm)
            } catch (e: IOException) {
                Log.e("BanksFormViewModel", "Error de red al llamar a la API", e)
                onResult(false)
                return@launch
            }
            // The safe call yields null when apiService was never initialized, so this branch
            // reports false without any request being sent.
            if(response == null) {
                Log.e("BanksFormViewModel", "Error: error al llamar a la API, respuesta null")
                onResult(false)
                return@launch
            }
            Log.d("BanksFormViewModel", "Respuesta de la API: ${response?.isSuccessful}")
            onResult(response?.isSuccessful == true)
        }
    }
}
