/*
 * Sends a request to enable a table and reports success or failure to the caller's callback. The
 * API service is created once by initializeApiService, and that call must come before
 * enablledTable. If it has not run, apiService stays null and every request reports false.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.table.DisabledAndEnabledTable
import kotlinx.coroutines.launch
import java.io.IOException

class EnabledTableViewModel : ViewModel() {
    private var apiService: ApiService? = null
    /**
     * Once this is true, later initializeApiService calls are ignored, even with a different fqdn,
     * so the first host stays in use.
     */
    internal var isApiInitialized = false

    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            isApiInitialized = true
        }
    }

    /**
     * onResult runs inside the viewModelScope coroutine. It gets true only for a 2xx response, and
     * false when there is no service, when an IOException occurs, or when the status is not 2xx.
     */
    fun enablledTable(token: String, tableId: Int, onResult: (Boolean) -> Unit) {

        Log.d("EnabledTableViewModel", "enableTable llamado con: tableId: ${tableId}")

        viewModelScope.launch {
            val enableTable = DisabledAndEnabledTable(
                table_id = tableId
            )

            Log.d("EnabledTableViewModel", "Objeto DisabledTable: $enableTable")

            // Null when initializeApiService has not been called yet or the request failed
            val response = try {
                apiService?.enabledTable(
                    token = "Bearer $token",
                    enableTable
                )
            } catch (e: IOException) {
                Log.e("EnabledTableViewModel", "Error de red al llamar a la API", e)
                null
            }

            if (response == null) {
                Log.e("EnabledTableViewModel", "Error: error al llamar a la API, respuesta null")
                onResult(false)
                return@launch
            }

            Log.d("EnabledTableViewModel", "Respuesta de la API: ${response?.isSuccessful}")
            onResult(response?.isSuccessful == true)
        }
    }
}
