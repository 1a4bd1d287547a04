/*
 * Sends one supplier record to the server through the onResult callback. The caller must first
 * call initializeApiService with a host name to build the Retrofit service. saveSuplier then packs
 * its arguments into a PersonForm and posts it with a bearer token. A save attempted before the
 * service exists fails at once. Later failures report false: a thrown error, a null response or an
 * unsuccessful status.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.PersonForm
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class SupliersFormViewModel : ViewModel() {
    private var apiService: ApiService? = null
    /**
     * Set only after the service is built, so a failed initialization leaves it false and a later
     * call tries again; once true, later calls with a different fqdn change nothing.
     */
    internal var isApiInitialized = false

    public fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            try {
                apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                isApiInitialized = true
                Log.d("SupliersFormViewModel", "API inicializada correctamente")
            } catch (e: Exception) {
                Log.e("SupliersFormViewModel", "Error al inicializar API: ${e.message}")
            }
        }
    }
    fun saveSuplier(
        token: String,
        number: String,
        name: String,
        identityDocumentTypeId: Int,
        countryId: String,
        departmentId: Int,
        provinceId: Int,
        districtId: Int,
        address: String,
        type: String,
        id: Int,
        onResult: (Boolean) -> Unit){
        // If initializeApiService has not succeeded, the save fails synchronously, before any
        // coroutine starts.
        if (apiService == null) {
            Log.e("SupliersFormViewModel", "Error: apiService no está inicializado")
            onResult(false)
            return
        }
        viewModelScope.launch {
            // The numeric ids are sent as strings, telephone is always empty, and the type argument
            // fills type.
            val dynamicData = PersonForm(
                id = id,
                name = name,
                number = number,
                address = address,
                country_id = countryId.toString(),
                department_id = departmentId.toString(),
                province_id = provinceId.toString(),
                district_id = districtId.toString(),
                identity_document_type_id = identityDocumentTypeId.toString(),
                telephone = "",
                type =  type
            )

            Log.d("SUPLIERSFormViewModel", "Objeto SupliersForm creado: $dynamicData")
            val response = try {
                apiService?.SavePerson("Bearer $token", dynamicData)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("PersonFormViewModel", "Error al llamar a la API: ${e.message}")
                onResult(false)
                return@launch
            }
            if (response == null) {
                Log.e("PersonFormViewModel", "Error: error al llamar a la API, respuesta nula")
                onResult(false)
            }
            Log.d("PersonFormViewModel", "Respuesta de la API: ${response?.isSuccessful}")
            // A null response gives false, because null == true is false; only a successful HTTP
            // status gives true.
            onResult(response?.isSuccessful == true)
        }
    }

}
