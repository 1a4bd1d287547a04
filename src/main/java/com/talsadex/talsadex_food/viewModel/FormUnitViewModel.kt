package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.UnitForm
import kotlinx.coroutines.launch
import java.io.IOException

class FormUnitViewModel: ViewModel() {
    private var isApiInitialized = false
    private var apiService: ApiService? = null

    /**
     * Función para inicializar la API con el FQDN específico.
     */
    fun initializeApiService(fqdn: String) {
        // Only the first call builds the service, so a later call with a different fqdn keeps the
        // earlier endpoint.
        if (!isApiInitialized) {
            val tempService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            apiService = tempService
            isApiInitialized = true
        }
    }
    /**
     * id is a String here and is passed unchanged as the form id, while the other forms take an Int
     * id.
     */
    fun saveUnit(token: String,description:String,symbol:String,id:String, onResult: (Boolean) -> Unit) {
        Log.d("SUPLIERSFormViewModel", "SUPLLIER llamado con: name=$description")
        // Runs in viewModelScope, so onResult is called on the main thread and is skipped if the
        // ViewModel is cleared first.
        viewModelScope.launch {
            val supliersForm = UnitForm(
                description = description,
                symbol = symbol,
                id = id
            )
            Log.d("SUPLIERSFormViewModel", "Objeto SupliersForm creado: $supliersForm")

            // Null here means initializeApiService was not called first, because apiService is
            // still null, or the request failed with a network error.
            val response = try {
                apiService?.SaveUnitType("Bearer $token", supliersForm)
            } catch (e: IOException) {
                Log.e("PersonFormViewModel", "Error de red al llamar a la API", e)
                null
            }
            if(response == null) {
                Log.e("PersonFormViewModel", "Error: error al llamar a la API, respuesta nula")
                onResult(false)
                return@launch
            }
            Log.d("PersonFormViewModel", "Respuesta de la API: ${response?.isSuccessful}")
            // Any HTTP status outside 200..299 gives false, the same as the case with no service.
            onResult(response?.isSuccessful == true)
        }
    }
}
