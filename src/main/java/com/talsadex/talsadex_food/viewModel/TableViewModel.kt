/*
 * Loads restaurant tables and zones from a remote API and exposes them to the UI as LiveData. Each
 * public method sets the loading flag and clears any previous error, builds a service for the
 * given host, and then runs the request in a coroutine. On success it stores the response's data
 * and zones lists. On failure it stores an error message, and in every case it clears the loading
 * flag at the end. The loading and error holders are shared by all three methods, and two of the
 * methods write to the same tables and zones holders.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Tables
import com.talsadex.talsadex_food.models.api.Zones
import kotlinx.coroutines.launch

class TableViewModel : ViewModel() {


    /**
     * Mutable backing holders are written only inside this class, and observers read them through
     * the read-only properties below.
     */
    private val _tables = MutableLiveData<List<Tables>>()
    /**
     * Delivery results have their own holders, so a delivery lookup never overwrites the tables
     * and zones loaded by the other two methods.
     */
    private val _tabledelivery = MutableLiveData<List<Tables>>()
    private val _zonesdelivery = MutableLiveData<List<Zones>>()
    private val _zones = MutableLiveData<List<Zones>>()
    /**
     * Shared by all three loaders, so it reflects whichever request set it last.
     */
    private val _isLoading = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<String>()


    val tables: LiveData<List<Tables>> get() = _tables
    val tabledelivery: LiveData<List<Tables>> get() = _tabledelivery
    val zonesdelivery: LiveData<List<Zones>> get() = _zonesdelivery
    val zones: LiveData<List<Zones>> get() = _zones
    val isLoading: LiveData<Boolean> get() = _isLoading

    val error: LiveData<String> get() = _error

    /**
     * Fetches the tables and zones of one area and replaces the current lists with the result.
     */
    fun recordTables(token: String, fqdn: String, areaId: String) {
        Log.d("TableViewModel", "Token recibido")
        Log.d("TableViewModel", "Subdominio usado: $fqdn")
        Log.d("TableViewModel", "Area ID: $areaId")

        _isLoading.value = true
        // Cleared before each request so observers do not keep showing a message from an earlier
        // call.
        _error.value = null

        // A service is built on every call from the given host, so consecutive calls can target
        // different hosts.
        val service = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        // viewModelScope cancels the request when the ViewModel is cleared, and it runs on the
        // main thread, which is why plain value assignments are used below.
        viewModelScope.launch {
            try {
                val response = service.getTablesArea("Bearer $token", areaId)
                if (response.isSuccessful) {
                    // Obtener la respuesta completa
                    val tablesResponse = response.body()
                    // Extraer la lista de mesas
                    _tables.value = tablesResponse?.data ?: emptyList()
                    // A successful response with a null body yields empty lists instead of keeping
                    // the old ones.
                    _zones.value = tablesResponse?.zones ?: emptyList()
                    Log.d("TableViewModel", "Respuesta exitosa: $tablesResponse")
                } else {
                    // On a non-2xx status the tables and zones keep their previous values, and
                    // only the error is set.
                    _error.value = "Error al cargar las mesas: ${response.code()}"
                    Log.e("TableViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                // Network and parsing exceptions end up here, and a null message is rendered as
                // the text null.
                _error.value = "Error de conexión: ${e.message}"
                Log.e("TableViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Runs after success, an HTTP error or an exception, so the loading flag never
                // stays true once the request ends.
                _isLoading.value = false
            }
        }
    }

    /**
     * Same flow as recordTables but without an area filter, writing to the same tables and zones
     * holders, so the call that finishes last decides what observers see.
     */
    fun getTablesCash(token: String, fqdn: String) {
        Log.d("TableViewModel", "Token recibido")
        Log.d("TableViewModel", "Subdominio usado: $fqdn")

        _isLoading.value = true
        _error.value = null

        val service = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = service.getTablesCash("Bearer $token")
                if (response.isSuccessful) {
                    // Obtener la respuesta completa
                    val tablesResponse = response.body()
                    // Extraer la lista de mesas
                    _tables.value = tablesResponse?.data ?: emptyList()
                    _zones.value = tablesResponse?.zones ?: emptyList()
                    Log.d("TableViewModel", "Respuesta exitosa: $tablesResponse")
                } else {
                    _error.value = "Error al cargar las mesas: ${response.code()}"
                    Log.e("TableViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                _error.value = "Error de conexión: ${e.message}"
                Log.e("TableViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

/**
 * Delivery variant of recordTables whose results go only to the delivery holders, while the
 * loading and error holders stay shared.
 */
fun recordTablesDelivery(token: String, fqdn: String, areaId: String) {
    Log.d("TableViewModel", "Token recibido")
    Log.d("TableViewModel", "Subdominio usado: $fqdn")
    Log.d("TableViewModel", "Area ID: $areaId")

    _isLoading.value = true
    _error.value = null

    val service = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

    viewModelScope.launch {
        try {
            val response = service.getTablesAreaDelivery("Bearer $token", areaId)
            if (response.isSuccessful) {
                _tabledelivery.value = response.body()?.data ?: emptyList()
                _zonesdelivery.value = response.body()?.zones ?: emptyList()

                Log.d("TableViewModel", "Respuesta exitosa: ${response.body()}")
            } else {
                _error.value = "Error al cargar las mesas: ${response.code()}"
                Log.e("TableViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
            }
        } catch (e: Exception) {
            _error.value = "Error de conexión: ${e.message}"
            Log.e("TableViewModel", "Excepción al llamar API: ${e.message}", e)
        } finally {
            _isLoading.value = false
        }
    }
}

}
