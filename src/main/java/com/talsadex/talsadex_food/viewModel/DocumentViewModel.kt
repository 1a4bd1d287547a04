/*
 * Exposes paged document lists and single PDF downloads to the UI. RecordsDocuments builds a
 * paging Flow whose source calls ApiService for the given host, and it reports loading and errors
 * into _isLoading and _error. obtenerPdf launches a coroutine that fills pdfResponse on success or
 * _error on failure, so both paths share one error stream. resetPdfState clears the stored PDF so
 * observers stop receiving the previous body.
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
import com.talsadex.talsadex_food.models.api.Documents
import com.talsadex.talsadex_food.ui.components.BasePagingSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class DocumentViewModel : ViewModel() {

    private val _documents = MutableLiveData<List<Documents>>()
    val documents: LiveData<List<Documents>> = _documents

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error



    /**
     * Null stateTypeId or number are passed through unchanged to getDocumentss, and page numbers
     * come from BasePagingSource.
     */
    fun RecordsDocuments(
        token: String,
        fqdn: String,
        stateTypeId: String? = null,
        number: String? = null
    ): Flow<PagingData<Documents>> {
        // Each call builds a new Pager with its own cache; cachedIn(viewModelScope) keeps the
        // loaded pages for the lifetime of this ViewModel.
        return Pager(
            config = PagingConfig(pageSize = 10),
            pagingSourceFactory = {
                BasePagingSource(
                    fetchData = { page, _ ->
                        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                        val response =
                            apiService.getDocumentss("Bearer $token", page, stateTypeId, number)
                        if (!response.isSuccessful) {
                            // Throwing instead of returning an empty list keeps an HTTP failure
                            // apart from a real empty page, while a successful response with a
                            // null body still yields an empty page.
                            throw IllegalStateException("Error al cargar documentos: ${response.code()}")
                        }
                        response.body()?.data ?: emptyList()
                    },
                    onLoadingChanged = { isLoading -> _isLoading.postValue(isLoading) },
                    onError = { error -> _error.postValue(error) }
                )
            }
        ).flow.cachedIn(viewModelScope)
    }

    /**
     * Null before the first download and after resetPdfState.
     */
    private val _pdfResponse = MutableLiveData<ResponseBody?>()
    val pdfResponse: LiveData<ResponseBody?> = _pdfResponse

    fun obtenerPdf(token: String, fqdn: String, external_id: String) {
        // Masks the token in the log, showing "***" when present and an empty string otherwise.
        Log.d("DocumentsViewModel", "Token recibido: ${if (token.isNotEmpty()) "***" else ""}")
        Log.d("DocumentsViewModel", "Subdominio usado: $fqdn")
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = apiService.downloadFile(
                    token = "Bearer $token",
                    model = "document",
                    type = "pdf",
                    externalId = external_id,
                    format = "ticket"
                )
                // A successful status with an empty body is treated like a failure: the error is
                // posted and the log records it.
                if (response.isSuccessful && response.body() != null) {
                    // Plain value assignment works here because viewModelScope runs on the main
                    // dispatcher.
                    _pdfResponse.value = response.body()
                    Log.d("DocumentsViewModel", "PDF descargado correctamente para external_id: $external_id")
                } else {
                    // Calling string() reads and consumes the error body.
                    Log.e("DocumentsViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                    _error.value = "Error HTTP: ${response.code()}"
                }
            } catch (e: Exception) {
                // Errors are logged and posted to _error, so the UI gets a signal on
                // download failure.
                Log.e("DocumentsViewModel", "Excepci\u00f3n al llamar API: ${e.message}", e)
                _error.value = "Excepci\u00f3n al llamar API: ${e.message}"
            }
        }
    }

    fun resetPdfState() {
        _pdfResponse.value = null
    }
}
