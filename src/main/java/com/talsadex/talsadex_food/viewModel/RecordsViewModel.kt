/*
 * Builds a paged stream of records from the server chosen by fqdn, ten per page, filtered by the
 * from_cash flag. Each paging generation gets a new BasePagingSource whose fetchData lambda
 * requests one page and either returns its records or throws, and whose callbacks feed isLoading
 * and error. The resulting flow is cached in viewModelScope, so its collectors share the loaded
 * pages while the ViewModel lives.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.Pager
import androidx.paging.cachedIn
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Record
import com.talsadex.talsadex_food.ui.components.BasePagingSource
import kotlinx.coroutines.flow.Flow

class RecordsViewModel : ViewModel() {
    private val _records = MutableLiveData<List<Record>>()
    private val _isLoading = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<String>()

    val records: LiveData<List<Record>> = _records
    val isLoading: LiveData<Boolean> = _isLoading
    val error: LiveData<String> = _error

    /**
     * Every call builds a new Pager and a new cache, so a screen should call this once per token,
     * fqdn and from_cash combination and keep the returned flow rather than calling it again for
     * the same query.
     */
    fun recordsRecords(token: String, fqdn: String, from_cash: Boolean): Flow<PagingData<Record>> {
        Log.d("RecordsViewModel", "Iniciando recordsRecords con parámetros:")
        Log.d("RecordsViewModel", "- FQDN: $fqdn")
        Log.d("RecordsViewModel", "- Form_cash: $from_cash")
        // Logs only whether a token exists, never the token itself.
        Log.d("RecordsViewModel", "Token presente: ${token.isNotEmpty()}")

        return Pager(
            config = PagingConfig(pageSize = 10),
            pagingSourceFactory = {
                BasePagingSource(
                    fetchData = { page, pageSize ->
                        Log.d(
                            "RecordsViewModel",
                            "Iniciando petición de página $page con tamaño $pageSize"
                        )
                        try {
                            val apiService =
                                DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                            Log.d("RecordsViewModel", "ApiSerivce creado correctamente")

                            // Only the page number reaches the API; pageSize is logged, but the
                            // page length is whatever the server returns.
                            val response =
                                apiService.getRecords("Bearer $token", from_cash, page = page)
                            Log.d("RecordsViewModel", "Respuesta recibida - Código: ${response.code()}")
                            Log.d("RecordsViewModel", "Es exitosa: ${response.isSuccessful}")

                            // An HTTP error and a thrown exception are both passed on as an error,
                            // so to paging they do not look the same as a real last page.
                            if (response.isSuccessful) {
                                val responseBody = response.body()
                                // A null body or null data is returned as an empty list rather
                                // than as an error.
                                val records = responseBody?.data ?: emptyList()
                                Log.d("RecordsViewModel", "Datos cargados exitosamente: ${records.size} elementos")
                                Log.d("RecordsViewModel", "Primeros elementos: ${records.take(3).map { it.reference_number }}")
                                records
                            } else {
                                Log.e("RecordsViewModel", "Error en respuesta: ${response.code()} - ${response.message()}")
                                Log.e("RecordsViewModel", "Error body: ${response.errorBody()?.string()}")
                                throw IllegalStateException("HTTP ${response.code()} ${response.message()}")
                            }
                        } catch (e: Exception) {
                            Log.e("RecordsViewModel", "Excepción al obtener records", e)
                            Log.e("RecordsViewModel", "Mensaje de error: ${e.message}")
                            Log.e("RecordsViewModel", "Tipo de excepción: ${e.javaClass.simpleName}")
                            // Rethrown after logging so that BasePagingSource sees the failure
                            // instead of an empty page.
                            throw e
                        }
                    },
                    onLoadingChanged = {
                        Log.d("RecordsViewModel", "Estado de carga cambiado: $it")
                        _isLoading.postValue(it)
                    },
                    onError = {
                        Log.e("RecordsViewModel", "Error en PagingSource: $it")
                        _error.postValue(it)
                    }
                )
            }
        ).flow.cachedIn(viewModelScope)
    }
}
