/*
 * Fetches the sale-note option tables from a server chosen per call by fqdn, and exposes the
 * result, a loading flag and an error message as LiveData. getSaleNotesOptionTables clears the
 * error and raises the loading flag, then runs the request in viewModelScope. A non-empty
 * successful body is stored in saleNotesOptionTables. An empty body, an HTTP error or a thrown
 * exception each set error instead. The finally block lowers the loading flag whichever path the
 * request takes.
 */
package com.talsadex.talsadex_food.viewModel.saleNotes

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.saleNotes.SaleNotesOptionTables
import kotlinx.coroutines.launch

/**
 * ViewModel que gestiona la obtención de las tablas de opciones
 * relacionadas con las notas de venta.
 */
class SaleNotesOptionTablesViewModel : ViewModel() {
    val tag = "SaleNotesOptionTablesViewModel"
    private val _saleNotesOptionTables = MutableLiveData<SaleNotesOptionTables>()
    private val _isLoading = MutableLiveData<Boolean>()
    /**
     * Nullable so that null can mean "no failure"; each new request resets it to null before it
     * starts.
     */
    private val _error = MutableLiveData<String?>()

    /** LiveData con las tablas de opciones de notas de venta. */
    val saleNotesOptionTables: MutableLiveData<SaleNotesOptionTables> get() = _saleNotesOptionTables

    /** Indica si la petición está en curso. */
    val isLoading: LiveData<Boolean> get() = _isLoading

    /** Mensaje de error si la petición falla. */
    val error: LiveData<String?> get() = _error

    /** Obtiene las tablas de opciones relacionadas con notas de venta. */
    fun getSaleNotesOptionTables(token: String, fqdn: String) {
        // These are set before the coroutine starts, so observers see the loading state and the
        // cleared error at once; assigning value like this requires the caller to be on the main
        // thread.
        _isLoading.value = true
        _error.value = null
        viewModelScope.launch {
            try {
                // The Retrofit instance is resolved from fqdn on every call, so each request can
                // target a different host.
                val dynamicRetrofit = DynamicRetrofit.getInstance(fqdn)
                val apiService = dynamicRetrofit.create(ApiService::class.java)
                val response = apiService.getSaleNotesOptionTables("Bearer $token")

                if (response.isSuccessful) {
                    // A successful response with no body, such as a 204, falls through to the run
                    // branch and is reported as an error.
                    response.body()?.let { data ->
                        _saleNotesOptionTables.value = data
                        Log.d(tag, "Datos obtenidos correctamente: $data")
                    } ?: run {
                        _error.value =
                            "No se encontraron datos de las tablas de opciones de notas de venta"
                        Log.e(
                            tag,
                            "Error: No se encontraron datos de las tablas de opciones de notas de venta"
                        )
                    }
                } else {
                    // The server's error text is preferred; if it is absent or reading it throws,
                    // the message falls back to the status code, e.g. "Error: 401".
                    val errorMessage = try {
                        response.errorBody()?.string() ?: "Error: ${response.code()}"
                    } catch (e: Exception) {
                        "Error: ${response.code()}"
                    }
                    _error.postValue(errorMessage)
                    Log.e(tag, "Error en respuesta: code=${response.code()} body=${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                _error.postValue("Error al obtener las tablas de opciones de notas de venta: ${e.message}")
                Log.e(tag, "Error al obtener las tablas de opciones de notas de venta: ${e.message}")
            } finally {
                // viewModelScope runs on the main dispatcher, so value can be set directly here.
                _isLoading.value = false
            }
        }
    }
}
