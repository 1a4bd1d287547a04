/*
 * Loads the document lookup tables (note document types, series, credit-note types and debit-note
 * types) from a server chosen per call and publishes each list through its own LiveData.
 * recordsDocumentsTables drives the whole flow: it raises loading and clears error, then fetches
 * inside viewModelScope and either fills all four lists or sets error. The four lists start as
 * empty lists, so observers never receive null before the first load.
 */
package com.talsadex.talsadex_food.viewModel.documents

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.documents.DocumentTypesNote
import com.talsadex.talsadex_food.models.api.documents.NoteCreditTypes
import com.talsadex.talsadex_food.models.api.documents.NoteDebitTypes
import com.talsadex.talsadex_food.models.api.documents.Series
import kotlinx.coroutines.launch

class DocumentsTablesViewModel : ViewModel() {
    val tag = "DocumentsTablesViewModel"

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> get() = _error

    private val _documentTypesNote = MutableLiveData<List<DocumentTypesNote>>(emptyList())
    val documentTypesNote: LiveData<List<DocumentTypesNote>> get() = _documentTypesNote

    private val _series = MutableLiveData<List<Series>>(emptyList())
    val series: LiveData<List<Series>> get() = _series

    private val _noteCreditType = MutableLiveData<List<NoteCreditTypes>>(emptyList())
    val noteCreditType: LiveData<List<NoteCreditTypes>> get() = _noteCreditType

    private val _noteDebitType = MutableLiveData<List<NoteDebitTypes>>(emptyList())
    val noteDebitType: LiveData<List<NoteDebitTypes>> get() = _noteDebitType

    /**
     * Call from the main thread, because loading and error are set with value before the coroutine
     * starts. The token is sent as a Bearer header and fqdn picks the server for this request
     * only.
     */
    fun recordsDocumentsTables(token: String, fqdn: String) {
        _loading.value = true
        _error.value = null
        viewModelScope.launch {
            try {
                val api = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                val response = api.getDocumentsTables("Bearer $token")
                if(response.isSuccessful) {
                    val tables = response.body()
                    // A missing body or a missing field becomes an empty list. A successful
                    // response therefore always replaces all four lists, so stale entries from an
                    // earlier load never survive.
                    val types = tables?.document_types_note ?: emptyList()
                    _documentTypesNote.value = types

                    val series = tables?.series ?: emptyList()
                    _series.value = series

                    val noteCreditType = tables?.note_credit_types ?: emptyList()
                    _noteCreditType.value = noteCreditType

                    val noteDebitType = tables?.note_debit_types ?: emptyList()
                    _noteDebitType.value = noteDebitType

                    Log.d(tag, "Received Document Types Note: $series")
                } else {
                    // On a non-2xx status the four lists keep their previous contents. Only error
                    // changes, to the status code plus the raw body, for example "Error: 401 - "
                    // followed by the body text.
                    val errorBody = response.errorBody()?.string()
                    _error.value = "Error: ${response.code()} - $errorBody"
                    Log.d(tag, "Error en respuesta: code=${response.code()} body=$errorBody")
                }
            } catch (e: Exception) {
                _error.value = "Error al cargar los tipos de documento: ${e.message}"
                Log.e(tag, "Error al cargar los tipos de documento: ${e.message}")
            } finally {
                // Runs after success, an HTTP error or an exception alike, so loading returns to
                // false once the request ends.
                _loading.value = false
            }
        }
    }

}
