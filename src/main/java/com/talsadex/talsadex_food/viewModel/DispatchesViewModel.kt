/*
 * Exposes the dispatch list as paged data and downloads a dispatch ticket as a PDF, reporting
 * loading and errors through LiveData that the UI observes. RecordsDispatches builds a Pager whose
 * BasePagingSource calls getDispatchess for each page, and cachedIn keeps loaded pages across
 * collectors until the ViewModel is cleared. obtenerPdf posts the downloaded body to pdfResponse,
 * and resetPdfState sets it back to null.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Dispatches
import com.talsadex.talsadex_food.ui.components.BasePagingSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class DispatchesViewModel: ViewModel() {
    private val _dispatches = MutableLiveData<List<Dispatches>>()
    val dispatches: LiveData<List<Dispatches>> get() = _dispatches
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> get() = _isLoading
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> get() = _error
    private val _pdfResponse = MutableLiveData<ResponseBody?>()
    val pdfResponse: LiveData<ResponseBody?> get() = _pdfResponse

    /**
     * Each call builds a new Pager and a new flow; number is forwarded unchanged to getDispatchess
     * with every page request.
     */
    fun RecordsDispatches(token :String, fqdn: String, number: String? = null
    ): Flow<PagingData<Dispatches>> {
        return Pager(
            PagingConfig(pageSize = 10)
        ) {
            // The fetch lambda receives page and pageSize but sends only page. On a non-success
            // status it posts an HTTP error to error and returns an empty list, since
            // data.orEmpty() turns a missing body or data into no items.
            BasePagingSource(
                fetchData = { page, pageSize ->
                    val response =
                        DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java).getDispatchess("Bearer $token", page, number)
                    if (!response.isSuccessful) _error.postValue("Error HTTP: ${response.code()}")
                    val service = response.body()
                    service?.data.orEmpty()
                },
                onLoadingChanged = { _isLoading.postValue(it) },
                onError = { _error.postValue(it) }
            )
        }.flow.cachedIn(viewModelScope)//se maneja la logica de las corutinas
    }

    //funcion para obtener el pdf del comprobante
    fun obtenerPdf(token: String, fqdn: String, external_id: String) {
        Log.d("DocumentsViewModel", "Token recibido: ${token.isNotEmpty()}")
        Log.d("DocumentsViewModel", "Subdominio usado: $fqdn")
        val service = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        viewModelScope.launch {

            try {
                // The three string literals are the same on every call; only the token and
                // external_id vary.
                val response = service.downloadFile("Bearer $token", "dispatch", "pdf",external_id ,"ticket")
                if (response.isSuccessful && response.body() != null) {
                    // setValue works here without postValue because viewModelScope runs on the
                    // main thread once the suspend call resumes.
                    _pdfResponse.value = response.body()
                } else {
                    // errorBody() is read as a string only for the log; observers see just the
                    // status code.
                    Log.e("DocumentsViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                    _error.value = "Error HTTP: ${response.code()}"
                }
            } catch (e: Exception) {
                Log.e("DocumentsViewModel", "Excepción al llamar API: ${e.message}", e)
                _error.value = e.message
            }

        }
    }

    fun resetPdfState() {
        // Nothing else clears pdfResponse: a failure in a later obtenerPdf call updates only
        // error, so the previous body stays until this runs.
        _pdfResponse.value = null
    }
}
