/*
 * Holds a screen's state for looking up a person or company by document number and for loading
 * table data. Each result field is exposed as read-only LiveData backed by a private mutable one.
 * Both requests go through one ApiService that is built from a host name the first time it is
 * initialized, and searchPerson relies on that instance already existing. Responses are handled in
 * viewModelScope coroutines, so the LiveData values are set on the main thread. Search progress is
 * reported through isSearching and failures through searchError, and a failed search empties the
 * name and address fields through clearFormData.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.PersonTables
import kotlinx.coroutines.launch

class PersonTablesViewModel() : ViewModel() {

    /**
     * Receives the parsed body of a successful getTables call, which can be null when the body is
     * empty, and is left unchanged when the call fails.
     */
    private val _personTables = MutableLiveData<PersonTables>()
    val personTables: LiveData<PersonTables> = _personTables

    private val _personName = MutableLiveData<String>()
    val personName: LiveData<String> = _personName

    private val _direccion = MutableLiveData<String>()
    val direccion: LiveData<String> = _direccion

    private val _departamento = MutableLiveData<String>()
    val departamento: LiveData<String> = _departamento

    private val _provincia = MutableLiveData<String>()
    val provincia: LiveData<String> = _provincia

    private val _distrito = MutableLiveData<String>()
    val distrito: LiveData<String> = _distrito

    private val _condicion = MutableLiveData<String>()
    val condicion: LiveData<String> = _condicion

    private val _estado = MutableLiveData<String>()
    val estado: LiveData<String> = _estado

    private val gson = Gson()
    private var errorMessage: String = ""

    /**
     * Set to an empty string at the start of each search, and set to a message when the search
     * fails.
     */
    private val _searchError = MutableLiveData<String>()
    val searchError: LiveData<String> = _searchError

    // Variables adicionales
    private var razonSocial: String = ""
    private var ruc: String = ""

    /**
     * Assigned only by initializeApiService, so any call that reaches it before initialization
     * throws.
     */
    private lateinit var apiService: ApiService

    private var isApiInitialized = false

    /**
     * Builds the service only once, so a different fqdn passed later is ignored and the first host
     * stays in use.
     */
    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            isApiInitialized = true
        }
    }

    fun RecordsTables(token: String, fqdn: String) {
        // Logs only the token's length, not its value.
        Log.d("PersonTablesViewModel", "Token recibido (longitud): ${token.length}")
        Log.d("PersonTablesViewModel", "Subdominio usado: $fqdn")
        initializeApiService(fqdn)

        viewModelScope.launch {
            try {
                val response = apiService.getTables("Bearer $token")

                if (response.isSuccessful) {
                    _personTables.value = response.body()
                    Log.d("PersonTablesViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    // Failures here are only logged, so observers of personTables see no change
                    // and get no error signal.
                    Log.e("PersonTablesViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }

            } catch (e: Exception) {
                Log.e("PersonTablesViewModel", "Excepción al llamar API: ${e.message}", e)
            }
        }
    }

    /**
     * Maps document type "1" to "dni" and "6" to "ruc". For example, ("6", "20…") queries
     * searchDocument with type "ruc". Any other id returns before isSearching or searchError are
     * touched.
     */
    fun searchPerson(token: String, documentTypeId: String, number: String) {
        val type = when (documentTypeId) {
            "1" -> "dni"
            "6" -> "ruc"
            else -> return
        }

        _isSearching.value = true
        _searchError.value = ""
        viewModelScope.launch {
            try {
                // Needs apiService to be initialized first. If it is not, the access fails inside
                // this try, and the failure is reported as an exception message.
                val response = apiService.searchDocument("Bearer $token", type, number)

                if (response.isSuccessful) {
                    val json = response.body()
                    val data = json?.getAsJsonObject("data")

                    when (type) {
                        "dni" -> {
                            val DNI = gson.fromJson(data, DniData::class.java)
                            _personName.value = DNI.nombre_completo
                            _departamento.value = DNI.departamento
                            _provincia.value = DNI.provincia
                            _distrito.value = DNI.distrito
                            _direccion.value = DNI.direccion

                            Log.d("departamento", DNI.departamento)
                            Log.d("provincia", DNI.provincia)
                            Log.d("distrito", DNI.distrito)
                            Log.d("DNI", DNI.nombre_completo)
                        }

                        "ruc" -> {
                            val rucData = gson.fromJson(data, RucData::class.java)
                            // Each nullable RUC field falls back to an empty string, so observers
                            // never receive null from this branch.
                            _personName.value = rucData.nombre_o_razon_social ?: ""
                            razonSocial = rucData.nombre_o_razon_social ?: ""
                            ruc = rucData.ruc ?: ""
                            _departamento.value = rucData.departamento ?: ""
                            _provincia.value = rucData.provincia ?: ""
                            _distrito.value = rucData.distrito ?: ""
                            _direccion.value = rucData.direccion ?: ""
                            _condicion.value = rucData.condicion ?: ""
                            _estado.value = rucData.estado ?: ""


                            Log.d("RUC",rucData.departamento ?: "" )
                            Log.d("RUC",rucData.provincia ?: "")
                            Log.d("RUC",rucData.distrito ?: "")
                        }
                    }

                } else {
                    // errorMessage is stored and exposed through searchError.
                    errorMessage = "Error de respuesta: ${response.code()}"
                    _searchError.value = errorMessage
                    clearFormData()
                }

            } catch (e: Exception) {
                errorMessage = "Excepción: ${e.message}"
                _searchError.value = errorMessage
                clearFormData()
            } finally {
                // Runs after success, after an HTTP error and after an exception, so the searching
                // flag is always cleared once the coroutine ends.
                _isSearching.value = false
            }
        }
    }

    /**
     * Declared below the methods, but it is initialized during construction, so it exists before
     * searchPerson can run.
     */
    private val _isSearching = MutableLiveData(false)
    val isSearching: LiveData<Boolean> = _isSearching

    /**
     * Resets only name, address and location. Condicion and estado keep their last values.
     */
    fun clearFormData() {
        // Limpiar nombre y dirección
        _personName.value = ""
        _direccion.value = ""

        // Limpiar departamento, provincia y distrito
        _departamento.value = ""
        _provincia.value = ""
        _distrito.value = ""

    }
    private val _personData = MutableLiveData<Pair<String, String>>()
    val personData: LiveData<Pair<String, String>> = _personData
}
