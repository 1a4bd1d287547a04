/*
 * Deletes one observation on the server reached through the given fqdn and reports the outcome to
 * a callback. The method returns before the request finishes. The result arrives later on
 * onResult, and every path ends in exactly one call to it.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit

import kotlinx.coroutines.launch

class ObservationDeleteViewModel : ViewModel() {
    private val TAG = "ObservationDeleteVM"

    /**
     * Returns at once; the outcome is logged and reported through onResult.
     */
    fun deleteObservation(token: String, fqdn: String, observationId: String, onResult: (Boolean) -> Unit = {}) {
        Log.d(TAG, "Deleting observation ID: $observationId")
        // A service is built on every call from the fqdn, so each deletion can target a different
        // server.
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = apiService.getDeleteObservation(
                    token = "Bearer $token",
                    id = observationId
                )

                Log.d(TAG, "HTTP Response: ${response.code()}")

                if (response.isSuccessful) {
                    val body = response.body()
                    // An HTTP success is not enough here. The body's success flag must also be
                    // true, and a missing body counts as failure.
                    if (body?.success == true) {
                        Log.d(TAG, "Observation deleted successfully")
                        onResult(true)
                    } else {
                        Log.e(TAG, "Failed to delete observation: ${body?.message}")
                        onResult(false)
                    }
                } else {
                    // Reading the error body consumes it. When there is none, a fixed text is
                    // logged in its place.
                    val error = response.errorBody()?.string() ?: "No details"
                    Log.e(TAG, "HTTP Error: $error")
                    onResult(false)
                }

            } catch (e: Exception) {
                // Any thrown exception, such as a network failure, is logged with its full stack
                // trace and reported as false.
                Log.e(TAG, "Exception: ${e.stackTraceToString()}")
                onResult(false)
            }
        }
    }
}
