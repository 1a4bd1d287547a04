/*
 * Sends a new income or expense item with a description to the server and reports success through
 * a callback. initializeApiService must run before saveItemIncomeExpense; until then apiService is
 * null and every save reports false.
 */
package com.talsadex.talsadex_food.viewModel.incomesExpensesCash

import android.util.Log
import java.io.IOException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.ItemIncomeExpense
import kotlinx.coroutines.launch

class ItemIncomeExpenseFormViewModel : ViewModel() {
  private var apiService: ApiService? = null
  val tag = "ItemIncomeExpenseFormViewModel"
  internal var isApiInitialized = false

  fun initializeApiService(fqdn: String) {
    // Only the first fqdn is used; later calls are ignored once the flag is set.
    if(!isApiInitialized){
      apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
      isApiInitialized = true
    }
  }

  fun saveItemIncomeExpense(token: String, description: String, onResult: (Boolean) -> Unit) {
    viewModelScope.launch {
      val itemIncomeExpenseForm = ItemIncomeExpense(description, "ZZ")
      Log.d(tag, "Objeto ItemIncomeExpenseForm creado: $itemIncomeExpenseForm")
      // Without an initialized service, report failure once and stop
      val response = try {
        // The safe call gives null when the service was never initialized, and that null falls
        // through to the run block below.
        apiService?.postItemIncomeExpense("Bearer $token", itemIncomeExpenseForm)
      } catch (e: IOException) {
        Log.e(tag, "Error: error al llamar a la API", e)
        return@launch onResult(false)
      } ?: run { Log.e(tag, "Error: error al llamar a la API, respuesta nula"); return@launch onResult(false) }
      Log.d(tag, "Respuesta de la API: ${response.isSuccessful}")
      // viewModelScope runs on the main thread, so onResult can update the UI directly.
      onResult(response.isSuccessful)
    }
  }
}
