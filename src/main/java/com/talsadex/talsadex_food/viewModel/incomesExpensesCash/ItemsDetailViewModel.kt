/*
 * Loads the detail items for one description from the server named by fqdn and exposes them, with
 * loading and error state, as LiveData. Each call resets the state and launches one request, and
 * the loading flag is cleared when the request ends, whatever the outcome.
 */
package com.talsadex.talsadex_food.viewModel.incomesExpensesCash

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.ItemsDetailData
import kotlinx.coroutines.launch

class ItemsDetailViewModel : ViewModel() {
  private val _itemsDetail = MutableLiveData<List<ItemsDetailData>>()
  val itemsDetail : LiveData<List<ItemsDetailData>> get() = _itemsDetail
  private val _isLoading = MutableLiveData<Boolean>()
  val isLoading : LiveData<Boolean> get() = _isLoading
  private val _error = MutableLiveData<String>()
  val error : LiveData<String> get() = _error

  fun recordItemsDetail(token: String, fqdn: String, description: String) {
    // setValue is used here, so this method must be called on the main thread.
    _isLoading.value = true
    // Clears any earlier message, so observers receive null before the new request runs.
    _error.value = null
    val service = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
    viewModelScope.launch {
      try {
        val response = service.getItemsDetail("Bearer $token", description)
        if (response.isSuccessful) {
          val data = response.body()
          val items = data?.data ?: emptyList()
          // Replaces the previous list; a null body becomes an empty list.
          _itemsDetail.value = items
          Log.d("ItemsDetailViewModel", "Items Detail: ${_itemsDetail.value}")
        } else {
          // On an HTTP failure, the previous list stays in itemsDetail.
          _error.value = "Error al cargar categoria: ${response.code()}"
          Log.e("ItemsDetailViewModel", "Error al cargar categoria: ${response.code()}")
        }
      } catch (e: Exception) {
        _error.value = "Error de conexion: ${e.message}"
        Log.e("ItemsDetailViewModel", "Error de conexion: ${e.message}")
      }
      finally {
        // Runs after success, HTTP failure or exception alike.
        _isLoading.value = false
      }
    }
  }
}
