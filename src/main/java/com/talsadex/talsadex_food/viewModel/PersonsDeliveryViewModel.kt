/*
 * Looks up delivery persons matching an input string and exposes them as a StateFlow list with a
 * loading flag. recordsPersonsDelivery launches a request in viewModelScope and replaces the list
 * on every outcome, while reset empties it on demand.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.PersonsDeli
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PersonsDeliveryViewModel: ViewModel() {
    /**
     * Starts empty; an HTTP error or exception also sets it to empty, so observers cannot tell a
     * failure from a search with no matches.
     */
    private val _personsDelivery = MutableStateFlow<List<PersonsDeli>>(emptyList())
    val personsDelivery: StateFlow<List<PersonsDeli>> get() = _personsDelivery

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> get() = _isLoading

    // Para limpiar los datos
    fun reset() {
        // Leaves isLoading untouched, so a request still in flight can refill the list after
        // reset.
        _personsDelivery.value = emptyList()
    }

    /**
     * Each call launches its own coroutine without cancelling earlier ones, so when calls overlap
     * the list ends up with whichever response finishes last.
     */
    fun recordsPersonsDelivery(token: String, fqdn: String, input: String) {
        // 1. CREAR EL SERVICIO DINÁMICO (usando el fqdn del usuario registrado)
        val api = DynamicRetrofit.getInstance(fqdn)
        val service = api.create(ApiService::class.java)

        viewModelScope.launch {
            _isLoading.value = true
            try {
                // 2. HACER LA LLAMADA CON EL TOKEN Y EL INPUT
                val response = service.getCustomerDelivery("Bearer $token", input)

                if (response.isSuccessful) {
                    val delivery = response.body()
                    val persons = delivery?.persons ?: emptyList()
                    _personsDelivery.value = persons
                    Log.d("PersonsDeliveryViewModel", "Respuesta exitosa: ${response.body()}")

                } else {
                    Log.d("PersonsDeliveryViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                    _personsDelivery.value = emptyList()
                }

            } catch (e: Exception) {
                Log.e("PersonsDeliveryViewModel", "Excepción al llamar API: ${e.message}")
                // Limpiar la lista si hay error
                _personsDelivery.value = emptyList()
            } finally {
                _isLoading.value = false
            }
        }
    }
}
