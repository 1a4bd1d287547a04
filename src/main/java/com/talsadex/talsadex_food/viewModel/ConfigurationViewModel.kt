/*
 * Loads the server's configuration flags for a given host, keeps the latest set in Compose state,
 * and answers lookups by string key. Until fetchConfigurations has stored a result, getConfig
 * returns null and isEnabled returns false. A failed request or an exception is only logged and
 * leaves the previous value in place.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Configurations
import kotlinx.coroutines.launch

/*
* Verificar en la pestaña de configuração  si el campo esta activado o no

* */

class ConfigurationViewModel : ViewModel() {
    /**
     * Compose State, so composables that read configurations recompose when a fetch stores a new
     * value.
     */
    private val _configurations = mutableStateOf<Configurations?>(null)
    val configurations: State<Configurations?> = _configurations

    fun fetchConfigurations(token: String, fqdn:String){
        Log.d("ItemsCashViewModel", "Token recibido")
        Log.d("ItemsCashViewModel", "Subdominio usado: $fqdn")
        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
        viewModelScope.launch {
            try {
                val response = apiService.getConfiguration("Bearer $token")
                if (response.isSuccessful) {
                    // A successful response whose body or configurations field is null resets the
                    // state to null, which sends every lookup back to null or false.
                    _configurations.value = response.body()?.configurations
                    Log.d("ItemsViewModel", "Respuesta exitosa: ${response.body()}")
                } else {
                    Log.e("ItemsViewModel", "Error HTTP: ${response.code()} - ${response.errorBody()?.string()}")
                }
            } catch (e: Exception) {
                Log.e("ConfigurationViewModel", "Error: ${e.message}")
            }
        }
    }


    //Verifica las configuracion de Formto de Ticket, Envio automatico, Enviar WhatsApp
    fun getConfig(key: String): Any? {
        // Unknown keys give null, and the result is untyped, so callers must cast it to the
        // field's own type.
        return when (key) {
            "formats" -> _configurations.value?.formats
            "send_auto" -> _configurations.value?.send_auto
            "enable_whatsapp" -> _configurations.value?.enable_whatsapp
            else -> null
        }
    }

    //Verificar el stock y cotizacion
    fun isEnabled(key: String): Boolean{
        // A missing configuration, a null field and an unrecognized key all give false; for
        // example, isEnabled("quotation") before any fetch returns false.
        return when (key){
            "show_stock_cash" -> _configurations.value?.show_stock_cash ?: false
            "quotation" -> _configurations.value?.quotation ?: false
            "sales_stock" -> _configurations.value?.sales_stock ?: false
            else -> false
        }
    }
}
