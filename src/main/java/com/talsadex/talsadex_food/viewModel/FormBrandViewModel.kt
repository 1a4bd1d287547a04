/*
 * Saves a brand, given by id and name, through the server API. The ViewModel first has to be
 * prepared with initializeApiService, which builds an ApiService from the host once. saveBrand
 * launches a coroutine on viewModelScope that builds a BrandForm and calls SaveBrand with a
 * "Bearer " prefixed token. The result goes back through the onResult callback: false for an
 * IOException or an uninitialized service, otherwise the response's isSuccessful flag.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.BrandForm
import kotlinx.coroutines.launch
import java.io.IOException

class FormBrandViewModel: ViewModel() {
    /**
     * This flag guards against rebuilding the service; a second call with a different fqdn has no
     * effect once it is set.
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
    fun saveBrand(token: String,name:String,id:Int, onResult: (Boolean) -> Unit) {
        Log.d("SUPLIERSFormViewModel", "SUPLLIER llamado con: name=$name")
        viewModelScope.launch {
            val supliersForm = BrandForm(
                id = id,
                name = name
            )
            Log.d("SUPLIERSFormViewModel", "Objeto SupliersForm creado: $supliersForm")

            val response = try {
                apiService?.SaveBrand("Bearer $token", supliersForm)
            } catch (e: IOException) {
                Log.e("PersonFormViewModel", "Error: error al llamar a la API", e)
                onResult(false)
                return@launch
            }
            // A null response here only happens when apiService is still null, because the catch
            // branch has already returned.
            if(response == null) {
                Log.e("PersonFormViewModel", "Error: error al llamar a la API, respuesta nula")
                onResult(false)
                return@launch
            }
            Log.d("PersonFormViewModel", "Respuesta de la API: ${response?.isSuccessful}")
            onResult(response?.isSuccessful == true)
        }
    }
}
