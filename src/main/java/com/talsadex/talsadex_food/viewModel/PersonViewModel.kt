/*
 * Loads customer records for observers in two ways: RecordsClients fetches one list into LiveData,
 * and RecordsClientes builds a paged Flow filtered by search text. Both create the API service
 * from the caller's fqdn and send the token as a Bearer header. The loading and error LiveData are
 * shared by both paths, so observers see whatever the most recent path last wrote.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.ui.components.BasePagingSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class PersonViewModel : ViewModel() {

    /**
     * Holds only the last successful list; a failed request leaves the previous list in place
     * instead of clearing it.
     */
    private val _clientes = MutableLiveData<List<Persons>>()
    val clientes: LiveData<List<Persons>> get() = _clientes

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> get() = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> get() = _error

    fun RecordsClients(
        token: String,
        fqdn: String
    ) {
        Log.d("PersonViewModel", "Token recibido")
        Log.d("PersonViewModel", "Subdominio usado: $fqdn")

        // Set before the coroutine starts so observers get the spinner and lose any stale error at
        // once.
        _isLoading.value = true
        _error.value = null

        // Crear la instancia de Retrofit usando el fqdn del usuario
        val api = DynamicRetrofit.getInstance(fqdn)
        val service = api.create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = service.getCustomers("Bearer $token", "customers")

                if (response.isSuccessful) {
                    // Assigning value directly is fine because viewModelScope runs on the main
                    // thread; a missing body yields an empty list rather than an error.
                    _clientes.value = response.body()?.data ?: emptyList()
                    Log.d("PersonViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    _error.value = "Error al cargar clientes: ${response.code()}"
                    Log.e("PersonViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                _error.value = "Error de conexion: ${e.message}"
                Log.e("PersonViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Runs after success, HTTP error and exception alike, so the indicator is switched
                // off on every outcome.
                _isLoading.value = false
            }
        }
    }

    // *******************************************
    // * LÓGICA DE PAGINACIÓN (PAGING 3)         *
    // *******************************************

    fun RecordsClientes(
        token: String,
        fqdn: String,
        searchText: String
    ): Flow<PagingData<Persons>> {

        // The factory is called for every new paging source, such as after a refresh, and each one
        // reuses the token, fqdn and searchText captured by this call; its callbacks use postValue
        // so they may run off the main thread.
        val pager = Pager(
            config = PagingConfig(
                pageSize = 10 // 10 registros por página
            ),
            pagingSourceFactory = {

                BasePagingSource(
                    // 1. Fetcher (función de carga): Llama a la API con el índice de página
                    fetchData = { pageIndex, _ ->

                        val api = DynamicRetrofit.getInstance(fqdn)
                        val service = api.create(ApiService::class.java)

                        // 'getCustomerss' recibe el índice de página y un filtro de búsqueda.
                        val response = service.getCustomerss(
                            "Bearer $token",
                            "customers",
                            pageIndex,
                            searchText
                        )

                        if (!response.isSuccessful) {
                            // A non-2xx status becomes an exception instead of an empty page, with
                            // the status code kept in the message.
                            throw IllegalStateException("Error al cargar clientes: ${response.code()}")
                        }

                        // Retorna solo la lista de clientes (data)
                        response.body()?.data ?: emptyList()
                    },
                    // 2. Loading State: Actualiza el indicador de carga
                    onLoadingChanged = { loadingState ->
                        _isLoading.postValue(loadingState)
                    },
                    // 3. Error Handler: Pasa el mensaje de error al LiveData de error
                    onError = { message ->
                        _error.postValue(message)
                    }
                )
            }
        )

        // Each call builds a new Pager, so callers keep the returned Flow per search text;
        // cachedIn holds loaded pages in viewModelScope so collecting again does not refetch them.
        return pager.flow.cachedIn(viewModelScope)
    }

}
