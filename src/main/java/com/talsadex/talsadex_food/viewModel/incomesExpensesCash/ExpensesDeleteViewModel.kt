/*
 * Deletes a cash expense or income record through the remote API and publishes the outcome as one
 * boolean state flow. Each delete method builds a service for the given host, sends the token as a
 * bearer header with the record id, and sets the flag to true only for a successful HTTP response.
 * Both methods write the same flag, so an observer cannot tell which delete finished, and false
 * stands for both not yet done and failed.
 */
package com.talsadex.talsadex_food.viewModel.incomesExpensesCash

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.io.IOException

class ExpensesDeleteViewModel : ViewModel() {
    val tag = "ExpensesDeleteViewModel"

    private val _deleteCompleted = MutableStateFlow(false)
    val deleteCompleted: StateFlow<Boolean> = _deleteCompleted

    fun deleteExpensesCash(token: String, fqdn: String, idExpenses: String) {
        // A thrown network error is caught here and sets the flag to false.
        viewModelScope.launch {
            val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

            val response = try {
                apiService.deleteExpensesCash("Bearer $token", idExpenses)
            } catch (e: IOException) {
                Log.d(tag, "Error al eliminar el gasto: ${e.message}")
                _deleteCompleted.value = false
                return@launch
            }

            // Retrofit counts 2xx codes as successful, so a 204 sets true, while a 404 logs the
            // code and sets false.
            if (response.isSuccessful) {
                println("Gasto eliminado exitosamente")
                _deleteCompleted.value = true
            } else {
                Log.d(tag, "Error al eliminar el gasto: ${response.code()}")
                _deleteCompleted.value = false
            }
        }
    }

    /**
     * Works the same way as deleteExpensesCash but for an income id, and it writes the same shared
     * flag.
     */
    fun deleteIncomeCash(token: String, fqdn: String, idIncome: String) {
        viewModelScope.launch {
            val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            val response = try {
                apiService.deleteIncomeCash("Bearer $token", idIncome)
            } catch (e: IOException) {
                Log.d(tag, "Error al eliminar el ingreso: ${e.message}")
                _deleteCompleted.value = false
                return@launch
            }
            if (response.isSuccessful) {
                println("Ingreso eliminado exitosamente")
                _deleteCompleted.value = true
            } else {
                Log.d(tag, "Error al eliminar el ingreso: ${response.code()}")
                _deleteCompleted.value = false
            }
        }
    }

    /**
     * Call this before a new delete, because a StateFlow that already holds true does not emit
     * again when set to true, so a second success would go unnoticed.
     */
    fun resetDeleteState() {
        _deleteCompleted.value = false
    }
}
