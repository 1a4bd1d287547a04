/*
 * Loads the cash document tables from the server for one subdomain and publishes two lists from
 * the same reply, the items and the IGV affectation types, as LiveData for the UI to observe. Each
 * call to RecordCashTables builds its own service and starts one coroutine. A failed call leaves
 * both lists at their previous values.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.AffectationIgvTypes
import com.talsadex.talsadex_food.models.api.ItemCash

import kotlinx.coroutines.launch

class ItemCashViewModel : ViewModel() {
    private val _items = MutableLiveData<List<ItemCash>>()
    private val _affectationTypes = MutableLiveData<List<AffectationIgvTypes>>()
    val items: LiveData<List<ItemCash>> get() = _items
    val affectation_types: LiveData<List<AffectationIgvTypes>> get() = _affectationTypes
    /**
     * Both lists are written from the same response, so after a success they come from one reply.
     * A null body or null data gives two empty lists instead of skipping the update.
     */
    fun RecordCashTables(token: String, fqdn: String) {
        // LOG EXTRA: Ver si llegó token y qué subdominio se usó
        Log.d("ItemsCashViewModel", "Token recibido: ${if (token.isNotEmpty()) "****" else "(vacío)"}")
        Log.d("ItemsCashViewModel", "Subdominio usado: $fqdn")
        val service = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        viewModelScope.launch {
            try {
                val response = service.getDocumentTables("Bearer $token")
                if (response.isSuccessful) {
                    _items.value = response.body()?.data?.items?: emptyList()
                    _affectationTypes.value = response.body()?.data?.affectation_types?: emptyList()
                    // LOG EXTRA: Ver si la respuesta fue exitosa
                    Log.d("ItemsViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    // The error body can be read only once, so this log consumes it.
                    Log.e("ItemsViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                Log.e("ItemsViewModel", "Excepción al llamar API: ${e.message}", e)
            }
        }
    }
}
