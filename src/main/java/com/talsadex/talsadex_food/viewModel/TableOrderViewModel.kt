package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.TableOrder
import kotlinx.coroutines.launch

/**
 * The open orders of the tables (caja/tables/UserTable): which order sits on which table and who
 * took it. The table grids read it to show a table's order and to move it.
 */
class TableOrderViewModel : ViewModel() {

    private val _tableOrders = MutableLiveData<List<TableOrder>>(emptyList())
    val tableOrders: LiveData<List<TableOrder>> get() = _tableOrders

    fun recordTableOrder(token: String, fqdn: String) {
        val service = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)

        viewModelScope.launch {
            try {
                val response = service.getTableOrder("Bearer $token")
                if (response.isSuccessful) {
                    _tableOrders.value = response.body()?.data ?: emptyList()
                } else {
                    Log.e("TableOrderViewModel", "Error HTTP: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e("TableOrderViewModel", "Excepción al llamar API: ${e.message}", e)
            }
        }
    }
}
