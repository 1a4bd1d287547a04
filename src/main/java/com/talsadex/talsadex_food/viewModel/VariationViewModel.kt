/*
 * Loads variation records from a host chosen at call time and publishes them as LiveData: a
 * default food item, a list of customer variations, a loading flag and an error message.
 * recordsvariation builds an API service for the given host, runs the request in viewModelScope,
 * and writes either the results or an error text into the private MutableLiveData fields that back
 * the public read-only properties. The customer variations go through parseCustomersVariation,
 * which turns a list, a single object, a JSON string, a map or any other value into a typed list.
 * It falls back to an empty list on null or on any parse failure.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.CustomerVariation
import com.talsadex.talsadex_food.models.api.ItemFood
import kotlinx.coroutines.launch

class VariationViewModel : ViewModel() {

    private val _item_default = MutableLiveData<ItemFood?>()
    /**
     * Starts as an empty list so observers never receive null before the first load.
     */
    private val _customers_variation = MutableLiveData<List<CustomerVariation>>(emptyList())
    private val _isLoading = MutableLiveData<Boolean>(false)
    /**
     * Null means no error; each call to recordsvariation clears it before requesting.
     */
    private val _error = MutableLiveData<String?>(null)
    // Para gson.fromJson
    private val gson: Gson = Gson()

    val item_variation: LiveData<ItemFood?> get() = _item_default
    val customer_variation: LiveData<List<CustomerVariation>> get() = _customers_variation

    val isLoading: LiveData<Boolean> get() = _isLoading
    val error: LiveData<String?> get() = _error

    /**
     * Call from the main thread: the LiveData fields are set with value, both before the coroutine
     * starts and inside it on viewModelScope.
     */
    fun recordsvariation(token: String, fqdn: String) {
        Log.d("AreaViewModel", "Token recibido")
        Log.d("AreaViewModel", "Subdominio usado: $fqdn")
        _isLoading.value = true
        _error.value = null
        // A Retrofit instance is fetched for this host on every call, so one ViewModel can query
        // different hosts.
        val dynamicRetrofit = DynamicRetrofit.getInstance(fqdn)
        val apiService = dynamicRetrofit.create(ApiService::class.java)

        viewModelScope.launch {
            try {
                // The raw token gets the Bearer scheme prefix here; callers must pass it without
                // that prefix.
                val response = apiService.getRecordsVariation("Bearer $token")  // Devuelve un VariationResponse
                if (response.isSuccessful) {
                    val _VariationResponse = response.body()
                    // A null body sets the item to null, and the parse below receives null and
                    // yields an empty list.
                    _item_default.value = response.body()?.item_default
                    _customers_variation.value = parseCustomersVariation(_VariationResponse?.customers_variation)
                    Log.d("AreaViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    // On a non-success status such as 404, the previous item and list stay as they
                    // were and only the error text changes.
                    _error.value = "Error al cargar notas de ventas: ${response.code()}"
                    Log.e("AreaViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                // Covers connection failures and any exception thrown while reading or parsing the
                // response.
                _error.value = "Error de conexion: ${e.message}"
                Log.e("AreaViewModel", "Excepción al llamar API: ${e.message}", e)
            } finally {
                // Runs after success, HTTP error or exception alike, so the loading flag always
                // returns to false.
                _isLoading.value = false
            }
        }
    }

    // MÉTODO HÍBRIDO: Acepta cualquier Any? y devuelve lista de ItemFood
    private fun parseItemDefault(raw: Any?): List<ItemFood> {
        // Null input gives an empty list without touching Gson.
        if (raw == null) return emptyList()

        return try {
            // Branch order matters: lists match first and keep only elements already of type
            // ItemFood, so a list of three values with one ItemFood yields one item.
            when (raw) {
                // CASO 1: Ya es una lista
                is List<*> -> raw.filterIsInstance<ItemFood>()

                // CASO 2: Un objeto ItemFood directo
                is ItemFood -> listOf(raw)

                // CASO 3: Un String JSON
                is String -> {
                    val cleanString = raw.trim()
                    // After trimming, a string such as "  [{...}]" is decoded as an array, and
                    // anything else is decoded as a single object.
                    if (cleanString.startsWith("[")) {
                        val listType = object : TypeToken<List<ItemFood>>() {}.type
                        gson.fromJson(cleanString, listType)
                    } else {
                        listOf(gson.fromJson(cleanString, ItemFood::class.java))
                    }
                }

                // CASO 4: Otro tipo de Map/JSON
                is Map<*, *> -> {
                    // The map is serialized back to JSON so Gson can map its keys onto ItemFood
                    // fields.
                    val jsonString = gson.toJson(raw)
                    if (jsonString.trim().startsWith("[")) {
                        val listType = object : TypeToken<List<ItemFood>>() {}.type
                        gson.fromJson(jsonString, listType)
                    } else {
                        listOf(gson.fromJson(jsonString, ItemFood::class.java))
                    }
                }

                // CASO 5: Fallback para otros tipos
                else -> {
                    // Any other value is serialized and decoded the same way; a value that
                    // serializes as an array takes the list branch.
                    val jsonString = gson.toJson(raw)
                    if (jsonString.trim().startsWith("[")) {
                        val listType = object : TypeToken<List<ItemFood>>() {}.type
                        gson.fromJson(jsonString, listType)
                    } else {
                        listOf(gson.fromJson(jsonString, ItemFood::class.java))
                    }
                }
            }
        } catch (_: Exception) {
            // Malformed JSON or a failed conversion gives an empty list, so callers cannot tell
            // bad input from no data.
            emptyList()
        }

    }

    // MÉTODO HÍBRIDO: Acepta cualquier Any? y devuelve lista de CustomerVariation
    fun parseCustomersVariation(raw: Any?): List<CustomerVariation> {
        if (raw == null) return emptyList()

        return try {
            // Same shape rules as parseItemDefault, applied to CustomerVariation; list elements of
            // other types are silently dropped.
            when (raw) {
                // CASO 1: Ya es una lista
                is List<*> -> raw.filterIsInstance<CustomerVariation>()

                // CASO 2: Un objeto CustomerVariation directo
                is CustomerVariation -> listOf(raw)

                // CASO 3: Un String JSON
                is String -> {
                    val cleanString = raw.trim()
                    // A trimmed string that begins with "[" is decoded as a list; anything else is
                    // wrapped as a one-element list.
                    if (cleanString.startsWith("[")) {
                        val listType = object : TypeToken<List<CustomerVariation>>() {}.type
                        gson.fromJson(cleanString, listType)
                    } else {
                        listOf(gson.fromJson(cleanString, CustomerVariation::class.java))
                    }
                }

                // CASO 4: Otro tipo de Map/JSON
                is Map<*, *> -> {
                    val jsonString = gson.toJson(raw)
                    if (jsonString.trim().startsWith("[")) {
                        val listType = object : TypeToken<List<CustomerVariation>>() {}.type
                        gson.fromJson(jsonString, listType)
                    } else {
                        listOf(gson.fromJson(jsonString, CustomerVariation::class.java))
                    }
                }

                // CASO 5: Fallback para otros tipos
                else -> {
                    val jsonString = gson.toJson(raw)
                    if (jsonString.trim().startsWith("[")) {
                        val listType = object : TypeToken<List<CustomerVariation>>() {}.type
                        gson.fromJson(jsonString, listType)
                    } else {
                        listOf(gson.fromJson(jsonString, CustomerVariation::class.java))
                    }
                }
            }

        } catch (_: Exception) {
            // Parse errors are swallowed here, so recordsvariation reports success with an empty
            // list instead of setting the error.
            emptyList()
        }

    }

}
