/*
 * Loads one sale note by its id, and issues an electronic document from a sale note; both requests
 * go to a server chosen per call by fqdn. getSaleNotesRecordId resets error and raises isLoading,
 * then runs in viewModelScope. It stores a non-empty body in saleNotesRecordId, or sets error for
 * an empty body, an HTTP failure or an exception, and clears isLoading in finally.
 * generateDocument changes none of this LiveData state. It reports its outcome through the
 * onResult callback, with the server's message or a fallback text.
 */
package com.talsadex.talsadex_food.viewModel.saleNotes

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.google.gson.Gson
import com.talsadex.talsadex_food.models.api.saleNotes.SaleNotesGenerate
import com.talsadex.talsadex_food.models.api.saleNotes.SaleNotesRecordId
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * ViewModel encargado de obtener el detalle de una nota de venta
 * a través de su identificador.
 */
class SaleNotesRecordIdViewModel : ViewModel() {
    val tag = "SaleNotesRecordIdViewModel"
    private val _saleNotesRecordId = MutableLiveData<SaleNotesRecordId>()
    private val _isLoading = MutableLiveData<Boolean>()
    private val _error = MutableLiveData<String?>()

    /** LiveData con el detalle de la nota de venta. */
    val saleNotesRecordId: MutableLiveData<SaleNotesRecordId> get() = _saleNotesRecordId

    /** Indica si la petición está en curso. */
    val isLoading: LiveData<Boolean> get() = _isLoading

    /** Mensaje de error si la petición falla. */
    val error: LiveData<String?> get() = _error

    /** Recupera una nota de venta mediante su ID. */
    fun getSaleNotesRecordId(token: String, fqdn: String, id: String) {
        // These are set synchronously before launching, so observers see loading and a cleared
        // error immediately; the caller must be on the main thread.
        _isLoading.value = true
        _error.value = null
        viewModelScope.launch {
            try {
                val dynamicRetrofit = DynamicRetrofit.getInstance(fqdn)
                val apiService = dynamicRetrofit.create(ApiService::class.java)
                // The token is sent as a Bearer Authorization value, with the note's id passed
                // alongside it.
                val response = apiService.getSaleNotesRecordId("Bearer $token", id)

                if (response.isSuccessful) {
                    // A successful response with a null body takes the run branch and sets error
                    // rather than leaving the previous record in place silently.
                    response.body()?.let { data ->
                        _saleNotesRecordId.value = data
                        Log.d(tag, "Datos obtenidos correctamente: $data")
                    } ?: run {
                        _error.value =
                            "No se encontraron datos para el ID de nota de venta"
                        Log.d(
                            tag,
                            "Error: No se encontraron datos para el ID de nota de venta"
                        )
                    }
                } else {
                    // The server's error text wins; if it is missing or reading it throws, the
                    // fallback is the status code, e.g. "Error: 404".
                    val errorMessage = try {
                        response.errorBody()?.string() ?: "Error: ${response.code()}"
                    } catch (e: Exception) {
                        "Error: ${response.code()}"
                    }
                    _error.postValue(errorMessage)
                    Log.e(tag, "Error en respuesta: code=${response.code()} body=$errorMessage")
                }
            } catch (e: Exception) {
                // Any exception from building the client or making the call ends up here and is
                // surfaced through error with the exception's message.
                _error.postValue("Error al obtener las tablas de opciones de notas de venta: ${e.message}")
                Log.e(tag, "Error al obtener las tablas de opciones de notas de venta: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Emite el CPE de la nota de venta: la nota tal como se cargó (cliente, productos y totales)
     * con el tipo de comprobante, la serie y la fecha elegidos. onResult recibe el éxito y el
     * mensaje del servidor.
     */
    fun generateDocument(
        token: String,
        fqdn: String,
        saleNote: SaleNotesGenerate,
        documentTypeId: String,
        seriesId: Int,
        dateOfIssue: String,
        timeOfIssue: String,
        onResult: (Boolean, String) -> Unit
    ) {
        // Unlike the loader above, this does not touch isLoading or error, so callers track
        // progress through onResult only.
        viewModelScope.launch {
            try {
                val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                // Gson serializes the note under its own field names. The result is reshaped into
                // the document payload: its id moves to sale_note_id, and the chosen type, series
                // and dates are added.
                val document = Gson().toJsonTree(saleNote).asJsonObject.apply {
                    remove("id")
                    addProperty("sale_note_id", saleNote.id)
                    addProperty("document_type_id", documentTypeId)
                    addProperty("series_id", seriesId)
                    addProperty("number", "#")
                    addProperty("date_of_issue", dateOfIssue)
                    // The due date is set equal to the issue date.
                    addProperty("date_of_due", dateOfIssue)
                    addProperty("time_of_issue", timeOfIssue)
                }
                val response = apiService.generateDocument("Bearer $token", document)
                // A 2xx reply is read from body(), any other from errorBody(); both are read as
                // raw text, so the endpoint returns an untyped response body.
                val body = (if (response.isSuccessful) response.body() else response.errorBody())?.string()
                // A null or empty body yields null json; text that is not valid JSON throws and is
                // handled by the catch below.
                val json = body?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
                // Success needs both an HTTP 2xx and "success": true; e.g. a 200 carrying
                // {"success": false} counts as a failure.
                val success = response.isSuccessful && json?.optBoolean("success", false) == true
                // org.json returns "" for a missing message, which the check turns into the status
                // fallback; e.g. a 200 without a message gives "Error: 200" even when success is
                // true.
                onResult(success, json?.optString("message")?.takeIf { it.isNotEmpty() } ?: "Error: ${response.code()}")
            } catch (e: Exception) {
                Log.e(tag, "Error al generar el comprobante: ${e.message}")
                // A thrown exception, including malformed JSON, always reports failure with the
                // exception text.
                onResult(false, "Error al generar el comprobante: ${e.message}")
            }
        }
    }
}
