/*
 * Loads supplier records in two ways, both built on an ApiService from DynamicRetrofit for the
 * given host, with the token as a bearer header and type suppliers. RecordsSupliers fetches one
 * list into the persons LiveData. RecordsSuplier returns a paged, searchable stream built on
 * BasePagingSource. Both write to the same isLoading and error LiveData, so observers see the
 * state of whichever load reported last.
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

class SupliersViewModel : ViewModel() {
    private val _persons =  MutableLiveData<List<Persons>>()
    val persons: LiveData<List<Persons>> = _persons
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun RecordsSupliers(token: String, fqdn: String) {
        Log.d("SupliersViewModel", "Token recibido: ${token.isNotEmpty()}")
        Log.d("SupliersViewModel", "Subdominio usado: $fqdn")

        _isLoading.value = true
        // Loading is raised and any earlier error cleared before the request starts, so a new load
        // does not show an old message.
        _error.value = null

        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        viewModelScope.launch {
            try {
                val response = apiService.getCustomers("Bearer $token",type = "suppliers")

                if (response.isSuccessful) {
                    // A successful response with no body or no data sets an empty list rather than
                    // keeping the previous one.
                    val users = response.body()?.data ?: emptyList()
                    _persons.value = users
                    Log.d("SupliersViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    _error.value = "Error al cargar notas de ventas: ${response.code()}"
                    Log.e("SupliersViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }

            } catch (e: Exception) {
                _error.value = "Error de conexion: ${e.message}"
                Log.e("SuplieresViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Runs after success, HTTP error or exception alike, so the loading flag is
                // cleared whichever branch ran.
                _isLoading.value = false
            }
        }
    }
    /**
     * Each call makes a new Pager with ten items per page and no initial key, so a changed
     * searchText needs a new call. cachedIn keeps loaded pages in viewModelScope so a collector
     * that resubscribes reuses them. The callbacks use postValue because paging loads need not run
     * on the main thread.
     */
    fun RecordsSuplier(token: String, fqdn: String, searchText: String):Flow<PagingData<Persons>>{
        return Pager(
            config = PagingConfig(pageSize = 10,),
            null,
            pagingSourceFactory = {
                BasePagingSource(
                    fetchData = { page,pageSize ->
                        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                        val response = apiService.getCustomerss("Bearer $token",type = "suppliers",page,searchText)
                        if (!response.isSuccessful) {
                            // A failed status is raised as an exception instead of being returned
                            // as an empty page.
                            throw IllegalStateException("Error al cargar proveedores: ${response.code()}")
                        }
                        response.body()?.data ?: emptyList()
                    },
                    onLoadingChanged = { isLoading -> _isLoading.postValue(isLoading) },
                    onError = { error -> _error.postValue(error) }
                )
            }
        ).flow.cachedIn(viewModelScope)
    }
}
