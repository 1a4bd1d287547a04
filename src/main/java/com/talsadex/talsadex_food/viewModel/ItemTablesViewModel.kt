/*
 * Fetches item tables from one subdomain and publishes the whole reply and its category list as
 * LiveData. RecordsItemsTables creates the service on first use and then requests the tables in a
 * coroutine. On any failure, both LiveData keep their previous values.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Categories
import com.talsadex.talsadex_food.models.api.ItemsTables

import kotlinx.coroutines.launch

import kotlin.Pair

class ItemTablesViewModel : ViewModel() {
    private lateinit var apiService: ApiService
    private var isApiInitialized = false
    private val TAG = "ItemTablesViewModel"

    private val _itemTables = MutableLiveData<ItemsTables?>()
    private val _personName = MutableLiveData<String>()
    /**
     * Starts as an empty list, so observers see no categories before the first reply.
     */
    private val _categories = MutableLiveData<List<Categories>?>(emptyList())
    private val gson = Gson()
    private var errorMessage = ""
    private val _personData = MutableLiveData<Pair<String, String>>()

    val itemTables: LiveData<ItemsTables?> get() = _itemTables

    val personName: LiveData<String> get() = _personName

    val categories: LiveData<List<Categories>?> get() = _categories

    val personData: LiveData<Pair<String, String>> get() = _personData

    /**
     * The service is created once, and a different fqdn on later calls is ignored. There is no try
     * here, so an error from creating the service reaches the caller of RecordsItemsTables before
     * any coroutine starts.
     */
    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            isApiInitialized = true
        }
    }

    fun RecordsItemsTables(token: String, fqdn: String) {

        Log.d(TAG, "Token recibido: ${if (token.isNotEmpty()) "****" else "(vacío)"}")
        Log.d(TAG, "Subdominio usado: $fqdn")

        initializeApiService(fqdn)

        viewModelScope.launch {
            try {
                val response = apiService.getItemTables( "Bearer $token")
                if (response.isSuccessful) {
                    // A successful reply with no body throws here, and the catch below logs it
                    // without publishing anything.
                    val result = response.body()!!
                    _itemTables.value = result
                    Log.d(TAG, "Respuesta exitosa: $result")

                    // Null categories become an empty list, so a reply never sets categories to
                    // null.
                    val cats = result.categories ?: emptyList()
                    _categories.value = cats

                    if (cats.isEmpty()) {
                        Log.d(TAG, "Categories recibidas: 0 - No hay categories para mostrar")
                    } else {
                        Log.d(TAG, "Categories recibidas: ${cats.size} - Categories mostradas correctamente")
                    }
                } else {
                    Log.e(TAG, "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Excepción al llamar API: ${e.message}", e)
            }
        }
    }
}
