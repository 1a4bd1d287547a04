/*
 * Builds a paged flow of foods filtered by category and search value. Each page is fetched from
 * the API at fqdn with every boolean search flag set to false. BasePagingSource calls fetchData
 * for each page, and its loading and error callbacks are posted to isLoading and error. The flow
 * is cached in viewModelScope, and each RecordsFoods call creates a new Pager with its own cache,
 * so callers should hold on to the returned flow.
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
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.components.BasePagingSource
import kotlinx.coroutines.flow.Flow

class FoodsViewModel : ViewModel() {
    private val _foods = MutableLiveData<List<Foods>>()
    private val _isLoading = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<String>()

    val foods: LiveData<List<Foods>> = _foods
    val isLoading: LiveData<Boolean> = _isLoading
    val error: LiveData<String> = _error

    fun RecordsFoods(
        token: String,
        fqdn: String,
        category: Int,
        value: String
    ): Flow<PagingData<Foods>> {
        Log.d(TAG, "Iniciando RecordsFoods con parámetros:")
        Log.d(TAG, "- FQDN: $fqdn")
        Log.d(TAG, "- Category: $category")
        Log.d(TAG, "- Value: $value")
        Log.d(TAG, "- Token presente: ${token.isNotEmpty()}")

        // pagingSourceFactory runs again on every invalidation. Each refresh therefore gets a new
        // BasePagingSource that still uses the token, category and value captured by this call.
        return Pager(
            config = PagingConfig(pageSize = 10),
            pagingSourceFactory = {
                BasePagingSource(
                    fetchData = { page, pageSize ->
                        Log.d(TAG, "Iniciando petición de página $page con tamaño $pageSize")
                        try {
                            // The service is looked up and created again for every page request
                            // rather than once per Pager.
                            val api = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                            Log.d(TAG, "ApiService creado correctamente")

                            // Only page, category and value vary between requests; every boolean
                            // search flag is fixed to false.
                            val response = api.getFoods(
                                "Bearer $token",
                                category = category,
                                externalId = false,
                                model = false,
                                page = page,
                                quality = false,
                                searchBySecondName = false,
                                searchBySeries = false,
                                uniqueCode = false,
                                value = value
                            )

                            Log.d(TAG, "Respuesta recibida - Código: ${response.code()}")
                            Log.d(TAG, "Es exitosa: ${response.isSuccessful}")

                            // An HTTP error and a thrown exception are both passed on as an error,
                            // so BasePagingSource returns LoadResult.Error instead of an empty page.
                            if (response.isSuccessful) {
                                // A 2xx response with no body, or with no data, becomes an empty
                                // page rather than an error.
                                val data = response.body()?.data ?: emptyList()
                                Log.d(TAG, "Datos cargados exitosamente: ${data.size} elementos")
                                Log.d(TAG, "Primeros elementos: ${data.take(3).map { it.description }}")
                                data
                            } else {
                                Log.e(TAG, "Error en respuesta: ${response.code()} - ${response.message()}")
                                // string() consumes the error body, so it cannot be read again
                                // after this log line.
                                Log.e(TAG, "Error body: ${response.errorBody()?.string()}")
                                throw IllegalStateException("HTTP ${response.code()} ${response.message()}")
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "Excepción al obtener foods", e)
                            Log.e(TAG, "Mensaje de error: ${e.message}")
                            Log.e(TAG, "Tipo de excepción: ${e.javaClass.simpleName}")
                            throw e
                        }
                    },
                    onLoadingChanged = { isLoading ->
                        Log.d(TAG, "Estado de carga cambiado: $isLoading")
                        _isLoading.postValue(isLoading)
                    },
                    onError = { error ->
                        Log.e(TAG, "Error en PagingSource: $error")
                        _error.postValue(error)
                    }
                )
            }
        ).flow
            .cachedIn(viewModelScope)
    }

    companion object {
        private const val TAG = "FoodsViewModel"
    }
}
