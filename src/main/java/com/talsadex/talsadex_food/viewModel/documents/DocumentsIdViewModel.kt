/*
 * Loads one document by id and exposes it with loading and error state through LiveData. Each
 * getDocumentId call clears the error, raises the loading flag, and builds a service for the given
 * host. When the request ends, the flag is lowered whether it succeeded or failed.
 */
package com.talsadex.talsadex_food.viewModel.documents

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.documents.DocumentsId
import kotlinx.coroutines.launch

class DocumentsIdViewModel : ViewModel() {
    private val _documentId = MutableLiveData<DocumentsId>()

    val documentId: LiveData<DocumentsId> = _documentId

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    val tag = "DocumentsIdViewModel"

    fun getDocumentId(token: String, fqdn: String, id: String) {
        // Assigned through value, so this method must be called on the main thread.
        _isLoading.value = true
        _error.value = null

        // viewModelScope runs on the main dispatcher, which allows the direct value assignments
        // below; the coroutine is cancelled when the view model is cleared.
        viewModelScope.launch {
            try {
                val retrofit = DynamicRetrofit.getInstance(fqdn)
                // UBICADO EN LA CARPETA INTERFACES
                val apiService: ApiService = retrofit.create(ApiService::class.java)

                val response = apiService.getDocumentId("Bearer $token", id)
                if (response.isSuccessful) {
                    // A successful but empty response sets an error message and leaves any earlier
                    // document in documentId unchanged.
                    response.body()?.let { data ->
                        _documentId.value = data
                        Log.d(tag, "Datos obtenidos correctamente: $data")
                    } ?: run {
                        _error.value = "No se encontraron datos del documento"
                    }
                } else {
                    val errorMsg = try {
                        // If reading the error body fails or it is missing, the text falls back to
                        // the status code, such as "Error: 500".
                        response.errorBody()?.string() ?: "Error: ${response.code()}"
                    } catch (e: Exception) {
                        "Error: ${response.code()}"
                    }
                    _error.postValue(errorMsg)
                    Log.e(tag, "Error en respuesta: code=${response.code()} body=$errorMsg")
                }
            } catch (e: Exception) {
                _error.postValue("Error al obtener el documento: ${e.message}")
                Log.e(tag, "Error al obtener el documento: ${e.message}")
            } finally {
                // Runs after success, an HTTP error or an exception, so the loading flag does not
                // stay true.
                _isLoading.value = false
            }
        }
    }
}
