/*
 * Sends a request to mark one table as disabled and reports the outcome to the caller through a
 * callback. initializeApiService must run before disableTable: it builds the ApiService for the
 * given fqdn. disableTable launches a coroutine in viewModelScope, wraps the id in a
 * DisabledAndEnabledTable body and sends it with a Bearer token.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.table.DisabledAndEnabledTable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class DisabledTableViewModel : ViewModel() {

    private var apiService: ApiService? = null
    internal var isApiInitialized = false

    fun initializeApiService(fqdn: String) {
        // The flag makes setup happen once, so a later call with a different fqdn keeps the first
        // service.
        if (!isApiInitialized) {
            val unsafeOkHttpClient = DynamicRetrofit.getInstance(fqdn)
            apiService = unsafeOkHttpClient.create(ApiService::class.java)
            isApiInitialized = true
        }
    }

    fun disableTable(
        token: String,
        tableId: Int,
        onResult: (Boolean) -> Unit
    ) {
        Log.d("DisabledTableViewModel", "disableTable llamado con: tableId: $tableId")

        // A thrown network error is caught here and reported through onResult as false.
        viewModelScope.launch {
            val disabledTable = DisabledAndEnabledTable(table_id = tableId)
            Log.d("DisabledTableViewModel", "Objeto DisabledTable: $disabledTable")
            val response = try {
                apiService?.disabledTable("Bearer $token", disabledTable)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("DisabledTableViewModel", "Error: error al llamar a la API", e)
                null
            }
            // A null response here means the service was never initialized or the call failed.
            if (response == null) {
                Log.e("DisabledTableViewModel", "Error: error al llamar a la API, respuesta null")
                onResult(false)
                return@launch
            }
            Log.d("DisabledTableViewModel", "Respuesta de la API: ${response?.isSuccessful}")
            // Only a successful HTTP status gives true; any other status gives false.
            onResult(response?.isSuccessful == true)
        }

    }

}
