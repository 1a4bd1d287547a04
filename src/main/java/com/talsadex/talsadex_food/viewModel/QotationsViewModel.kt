/*
 * Serves quotations to the UI as a paged stream and downloads a quotation's PDF ticket, both from
 * the server named by fqdn, with the token sent as a Bearer header. RecordsQotations connects a
 * Pager to BasePagingSource, whose fetch lambda makes one API request per page and whose callbacks
 * feed isLoading and error. obtenerPdf publishes the downloaded body to pdfResponse, and
 * resetPdfState sets it back to null. Because LiveData hands its last value to each new observer,
 * clearing it keeps a body that was already handled from being delivered again.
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
import com.talsadex.talsadex_food.models.api.Qotations
import com.talsadex.talsadex_food.ui.components.BasePagingSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class QotationsViewModel : ViewModel(){
    private val _qotations = MutableLiveData<List<Qotations>>()
    val qotations: LiveData<List<Qotations>> = _qotations

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * Each call builds a new Pager with its own cache, which starts again from the first page.
     * cachedIn(viewModelScope) lets all collectors of the returned flow share the loaded pages for
     * as long as the ViewModel lives. The callbacks use postValue because they may run off the
     * main thread.
     */
    fun RecordsQotations(token: String, fqdn: String, value: String? = null): Flow<PagingData<Qotations>> {
        return Pager (
            config = PagingConfig(pageSize = 10),
            pagingSourceFactory = {
                BasePagingSource(
                    fetchData = { page, perPage ->
                        val retrofit = DynamicRetrofit.getInstance(fqdn)
                        val service = retrofit.create(ApiService::class.java)
                        val response = service.getQotationss("Bearer $token", page, value=value)
                        if (!response.isSuccessful) {
                            // An unsuccessful HTTP code becomes an exception inside the page load
                            // instead of an empty page; for example, a 500 response gives a
                            // message that ends in 500.
                            throw IllegalStateException("Error al cargar cotizaciones: ${response.code()}")
                        }
                        response.body()?.data ?: emptyList()
                    },
                    onLoadingChanged = { isLoading -> _isLoading.postValue(isLoading) },
                    onError = { errorMessage -> _error.postValue(errorMessage) }
                )
            }
        ).flow.cachedIn(viewModelScope)
    }
    private val _pdfResponse = MutableLiveData<ResponseBody?>()
    val pdfResponse: LiveData<ResponseBody?> = _pdfResponse

    fun obtenerPdf(token: String, fqdn: String, external_id: String) {
        Log.d("DocumentsViewModel", "Token recibido: ***")
        Log.d("DocumentsViewModel", "Subdominio usado: $fqdn")
        Log.d("PDF_REQUEST", "URL: $fqdn/quotations/download/$external_id/ticket")
        val service = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        viewModelScope.launch {
            try {
                val response = service.downloadFileQo("Bearer $token",external_id,"ticket")
                // The body is only published when present; otherwise the state keeps its previous
                // value and the failure is posted to error.
                if (response.isSuccessful && response.body() != null) {
                    _pdfResponse.value = response.body()
                } else {
                    Log.d("PDF_REQUEST", "URL: $fqdn")
                    Log.e("QotationsViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                    // This is the same error LiveData that the paging callbacks post to, so list
                    // failures and PDF failures share one message channel.
                    _error.value = "Error HTTP: ${response.code()}"
                }
            } catch (e: Exception) {
                Log.e("DocumentsViewModel", "Excepción al llamar API: ${e.message}", e)
                _error.value = "Excepción al llamar API: ${e.message}"
            }
        }
    }

    /**
     * Call this once the published body has been handled, so that later observers receive null
     * instead of the old body.
     */
    fun resetPdfState() {
        _pdfResponse.value = null
    }
}
