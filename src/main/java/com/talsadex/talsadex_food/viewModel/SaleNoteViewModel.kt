/*
 * Loads sale notes page by page and downloads one sale note file, reporting progress and failures
 * through LiveData. Each page fetch and each download builds an ApiService for the given fqdn and
 * sends the token as a Bearer header. The paging callbacks post loading and error states.
 * obtenerPdf sets pdfResponse or error inside viewModelScope, and resetPdfState clears the file
 * once it has been handled.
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
import com.talsadex.talsadex_food.models.api.SaleNotes
import com.talsadex.talsadex_food.ui.components.BasePagingSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class SaleNoteViewModel : ViewModel() {

    private val _salenotes = MutableLiveData<List<SaleNotes>>()
    private val _isLoading = MutableLiveData<Boolean>()
    /**
     * Written by both the paging onError callback and obtenerPdf, so one message can come from
     * either path.
     */
    private val _error = MutableLiveData<String>()

    val saleNotes: LiveData<List<SaleNotes>> get() = _salenotes
    val isLoading: LiveData<Boolean> get() = _isLoading
    val error: LiveData<String> get() = _error

    fun RecordsSaleNotes(token: String, fqdn: String, stateTypeId: String? = null, number: String? =null): Flow<PagingData<SaleNotes>> {
        // Each call makes a new Pager of 10-item pages. cachedIn keeps its loaded pages in
        // viewModelScope, so a new collector gets them without refetching. The callbacks use
        // postValue, which works from any thread.
        return Pager(
            config = PagingConfig(pageSize = 10),
            pagingSourceFactory = {
                BasePagingSource(
                    fetchData = { page, _ ->
                        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                        val response = apiService.getSaleNotess("Bearer $token", page, stateTypeId, number)
                        if (!response.isSuccessful) {
                            // Throwing marks a non-2xx reply as a failed load, so a 404 gives a
                            // message ending in 404. A 2xx reply with no body gives an empty page
                            // instead.
                            throw IllegalStateException("Error al cargar notas de venta: ${response.code()}")
                        }
                        response.body()?.data ?: emptyList()
                    },
                    onLoadingChanged = { loading -> _isLoading.postValue(loading) },
                    onError = { errorMessage -> _error.postValue(errorMessage) }
                )
            }
        ).flow.cachedIn(viewModelScope)
    }

    //PDF
    val _pdfResponse = MutableLiveData<ResponseBody?>() // Para manejar archivos binarios
    val pdfResponse: LiveData<ResponseBody?> = _pdfResponse
    /**
     * Asks for the file of external_id in the ticket format. The result arrives later, so callers
     * observe pdfResponse or error rather than a return value.
     */
    fun obtenerPdf(token:String, fqdn: String, external_id:String) {
        Log.d("DocumentsViewModel", "Token recibido")
        Log.d("DocumentsViewModel", "Subdominio usado: $fqdn")
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = apiService.downloadFileSN("Bearer $token", external_id, "ticket")

                if (response.isSuccessful && response.body() != null) {
                    // Setting value directly works here because viewModelScope runs on the main
                    // thread.
                    _pdfResponse.value = response.body() // Actualiza el valor del PDF
                } else {
                    // Failures log and post to error; pdfResponse keeps its previous value, so its
                    // observers see no change.
                    Log.e("DocumentsViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                    _error.value = "Error HTTP: ${response.code()}"
                }
            } catch (e: Exception) {
                Log.e("DocumentsViewModel", "Excepción al llamar API: ${e.message}", e)
                _error.value = "Excepción al llamar API: ${e.message}"
            }
        }
    }

    fun resetPdfState() {
        // Clearing to null lets an observer drop a body it has already handled instead of getting
        // it again.
        _pdfResponse.value = null
    }

}
