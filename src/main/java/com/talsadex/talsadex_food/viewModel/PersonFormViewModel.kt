/*
 * Saves a customer record through an API whose server is fixed once by initializeApiService, and
 * reports the outcome through a callback. initializeApiService must run first, because until it
 * succeeds savePerson reports "API no inicializada" at once without launching anything. savePerson
 * fills empty location ids with defaults, builds a PersonForm whose type is always "CUSTOMERS",
 * posts it in viewModelScope and parses the raw response text with org.json into success, message
 * and id. HTTP errors, unparsable JSON and thrown exceptions all call onResult with success false
 * and a null id.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.PersonForm
import kotlinx.coroutines.launch
import org.json.JSONObject

class PersonFormViewModel : ViewModel() {
    /**
     * Stays null until initializeApiService succeeds, and savePerson checks it before doing any
     * work.
     */
    private var apiService: ApiService? = null
    /**
     * Once true, later calls are ignored even with a different fqdn, so the first server stays in
     * use.
     */
    internal var isApiInitialized = false

    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            // If creating the service throws, the flag stays false, so a later call can try again.
            try {
                apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                isApiInitialized = true
                Log.d("PersonFormViewModel", "API inicializada correctamente")
            } catch (e: Exception) {
                Log.e("PersonFormViewModel", "Error al inicializar API: ${e.message}")
            }
        }
    }

    /**
     * The identity document type id is sent as its decimal string, and onResult runs from
     * viewModelScope, which uses the main thread.
     */
    fun savePerson(
        token: String,
        number: String,
        name: String,
        identityDocumentTypeId: Int,
        countryId: String,
        departmentId: String,
        provinceId: String,
        districtId: String,
        address: String,
        telephone: String,
        id: Int,
        onResult: (success: Boolean, message: String?, personId: Int?) -> Unit
    ) {
        // Checked before launching, so this failure is reported synchronously on the caller's
        // thread.
        if (apiService == null) {
            Log.e("PersonFormViewModel", "Error: apiService no está inicializado")
            onResult(false, "API no inicializada", null)
            return
        }

        viewModelScope.launch {
            try {
                // Valores por defecto para departamento, provincia y distrito si están vacíos
                val defaultDepartmentId = "12"
                val defaultProvinceId = "1203"
                val defaultDistrictId = "120303"
                // Each of the three ids is checked on its own: an empty string becomes its default
                // and any non-empty value passes through, so a default district can be paired with
                // a department the caller gave.
                val finalDepartmentId = if (departmentId.isNotEmpty()) departmentId else defaultDepartmentId
                val finalProvinceId = if (provinceId.isNotEmpty()) provinceId else defaultProvinceId
                val finalDistrictId = if (districtId.isNotEmpty()) districtId else defaultDistrictId

                val personForm = PersonForm(
                    id = id,
                    name = name,
                    number = number,
                    address = address,
                    country_id = countryId,
                    department_id = finalDepartmentId,
                    province_id = finalProvinceId,
                    district_id = finalDistrictId,
                    identity_document_type_id = identityDocumentTypeId.toString(),
                    telephone = telephone,
                    type = "CUSTOMERS"
                )
                Log.d("PersonFormViewModel", "Llamando a SavePerson con: $personForm")
                val response = apiService?.SavePerson("Bearer $token", personForm)

                if (response != null) {
                    // The body is read as raw text before the status is checked; for non-2xx
                    // responses body() is null, and because string() consumes the body it can be
                    // read only once.
                    val responseString = response.body()?.string()
                    if (response.isSuccessful) {
                        Log.d("PersonFormViewModel", "Persona guardada exitosamente: $responseString")
                        try {
                            // A 2xx response with an empty body gives success false, a null
                            // message and a null personId.
                            val jsonResponse = if (!responseString.isNullOrEmpty()) JSONObject(responseString) else null
                            // The outcome comes from the JSON "success" field, not the HTTP
                            // status: a 200 with {"success":true,"message":"ok","id":7} gives
                            // onResult(true, "ok", 7).
                            val success = jsonResponse?.optBoolean("success", false) ?: false
                            val message = jsonResponse?.optString("message")
                            // optInt returns 0 when "id" is missing or not numeric, so a parsed
                            // body with no id gives personId 0 instead of null.
                            val personId = jsonResponse?.optInt("id")
                            Log.d("PersonFormViewModel", "Respuesta JSON: success=$success, message=$message")
                            onResult(success, message, personId)
                        } catch (e: Exception) {
                            Log.e("PersonFormViewModel", "Error al parsear respuesta JSON: ${e.message}")
                            onResult(false, "Error al parsear respuesta de la API", null)
                        }
                    } else {
                        // For example, a 422 response with {"message":"x"} leads to
                        // onResult(false, "x", null).
                        val errorString = response.errorBody()?.string()
                        Log.e("PersonFormViewModel", "Error al guardar persona: $errorString")
                        try {
                            val jsonError = if (!errorString.isNullOrEmpty()) JSONObject(errorString) else null
                            // "Error desconocido" is used both when "message" is absent and for an
                            // empty error body.
                            val errorMessage = jsonError?.optString("message", "Error desconocido") ?: "Error desconocido"
                            onResult(false, errorMessage, null)
                        } catch (e: Exception) {
                            Log.e("PersonFormViewModel", "Error al parsear error JSON: ${e.message}")
                            onResult(false, "Error al parsear error de la API", null)
                        }
                    }
                }
            } catch (e: Exception) {
                // Catches failures thrown by the request itself; the exception text is only
                // logged, and the caller gets a generic message.
                Log.e("PersonFormViewModel", "Error en la llamada a la API: ${e.message}")
                onResult(false, "Error en la llamada a la API", null)
            }
        }
    }
}
