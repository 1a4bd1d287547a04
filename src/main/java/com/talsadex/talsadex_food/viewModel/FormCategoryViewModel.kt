/*
 * Saves a category with an id, name and icono through the server API, reporting success through a
 * callback. initializeApiService has to be called before saving, because it builds the ApiService
 * that saveCategory uses. saveCategory runs on viewModelScope: it builds a CategoryForm, sends it
 * with a bearer token, and calls onResult once. That value is false after an IOException or when
 * no service exists, and otherwise it is whether the HTTP response was successful.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.CategoryForm
import kotlinx.coroutines.launch
import java.io.IOException

class FormCategoryViewModel: ViewModel() {
    /**
     * This flag is set only by initializeApiService and makes it run once, so the first host given
     * is the one used.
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
    fun saveCategory(token: String,name:String,icono:String,id:Int, onResult: (Boolean) -> Unit) {
        Log.d("SUPLIERSFormViewModel", "SUPLLIER llamado con: number=$icono, name=$name")
        viewModelScope.launch {
            // The icono value is passed into the form unchanged, with no check on its format.
            val supliersForm = CategoryForm(
                id = id,
                name = name,
                icono = icono
            )
            Log.d("SUPLIERSFormViewModel", "Objeto SupliersForm creado: $supliersForm")

            val response = try {
                apiService?.SaveCategory("Bearer $token", supliersForm)
            } catch (e: IOException) {
                Log.e("PersonFormViewModel", "Error: error al llamar a la API", e)
                onResult(false)
                return@launch
            }
            // This branch catches a call made before initializeApiService, because the safe call
            // then skips the request and gives null.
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
