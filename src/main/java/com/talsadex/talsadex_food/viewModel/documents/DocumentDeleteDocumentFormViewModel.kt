/*
 * Voids a document by id with a reason and reports the result as a flag and a message.
 * initializeApiService must succeed first, or deleteDocument answers (false, "API no
 * inicializada") at once without launching anything. On a 2xx reply the flag comes from the JSON
 * body's "success" field, not from the status code. Error replies and exceptions give false with
 * the server's "message" or "Error desconocido".
 */
package com.talsadex.talsadex_food.viewModel.documents

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.documents.DocumentsDeleteForm
import kotlinx.coroutines.launch
import org.json.JSONObject

class DocumentDeleteDocumentFormViewModel : ViewModel () {

    private var apiService: ApiService? = null
    internal var isApiInitialized = false
    val tag = "DocumentDeleteDocumentFormViewModel"

    fun initializeApiService(fqdn: String){
        if (!isApiInitialized) {
            try{
                apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                isApiInitialized = true
            }catch(e: Exception){
                isApiInitialized = false
            }
        }
    }

    fun deleteDocument(
        token: String,
        id: String ,
        reason: String,
        forceGroupVoid: Boolean = false,
        onResult: (Boolean, String?) -> Unit
    ){

        // This check runs before the coroutine starts, so in this case onResult is called
        // synchronously on the caller's thread.
        if(apiService == null) {
            Log.e(tag, "API no inicializada. Llama a initializeApiService primero.")
            onResult(false, "API no inicializada")
            return
        }

        viewModelScope.launch {
            try{
                // The same reason text fills both string fields of the form.
                val body = DocumentsDeleteForm(forceGroupVoid, reason, reason)
                Log.d(tag, "Eliminando documento con ID: $id y motivo: $reason")

                val response = apiService?.deleteDocument(
                    "Bearer $token",
                    id,
                    body
                )

                response?.let { resp ->
                    val rawResponse = resp.body()?.string()

                   if (resp.isSuccessful)
                   {
                       val jsonObject = rawResponse?.let {
                           if (it.isNotEmpty()) JSONObject(it) else null
                       }
                       // A 2xx reply with an empty body gives (false, null), and a body of
                       // {"success":true,"message":"ok"} gives (true, "ok"). Text that is not JSON
                       // throws and ends in the outer catch.
                       val success = jsonObject?.optBoolean("success", false) ?: false
                       val message = jsonObject?.optString("message")

                        Log.d(tag, "Documento eliminado exitosamente: ${message}")
                        onResult(success, message )
                   }
                    else{
                            val errorResponse = resp.errorBody()?.string()
                        Log.d(tag, "Error al eliminar el documento: $errorResponse")

                        // A malformed error body is caught here and still reports "Error
                        // desconocido".
                        try {
                            val jsonError = errorResponse?.let {
                                if (it.isNotEmpty()) JSONObject(it) else null
                            }
                            val message = jsonError?.optString("message", "Error desconocido") ?: "Error desconocido"
                            onResult(false, message)
                        } catch (e: Exception) {
                            onResult(false, "Error desconocido")
                        }
                   }
                }
            }catch (e: Exception) {
                // Any network or parsing failure in the block ends here as (false, "Error
                // desconocido").
                Log.e(tag, "Excepción al eliminar el documento: ${e.message}")
                onResult(false,"Error desconocido" )
            }

        }

    }

}
