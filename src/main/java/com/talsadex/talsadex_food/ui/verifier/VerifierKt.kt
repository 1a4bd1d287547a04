package com.talsadex.talsadex_food.ui.verifier

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.util.saveDomain

private suspend fun verificarDominio(textState: MutableState<String>, dominioSeleccionado: MutableState<String>, resultado: MutableState<String>, contexto: Context, showSuccessDialog: MutableState<Boolean>, errorMessage: MutableState<String>, showErrorDialog: MutableState<Boolean>, isLoading: MutableState<Boolean>) {
    try {
        val fqdn = textState.value + dominioSeleccionado.value
        Log.d("API", "Lanzando request con fqdn: $fqdn")
        Log.d("API", "Dominio seleccionado: ${dominioSeleccionado.value}")

        // substring(1) drops the first character of the selected suffix, so the suffix must be
        // non-empty or this throws and lands in the catch as a connection error; e.g.
        // ".example.com" becomes "example.com" as the Retrofit base.
        val dominio = dominioSeleccionado.value.substring(1)
         val api = DynamicRetrofit.getInstance(dominio).create(ApiService::class.java)
        val response = api.verificarSubdominio(fqdn)

        Log.d("API", "Response: ${response.code()}")

        // A successful code with an empty body counts as a failure and reports "Error desconocido"
        // with that code.
        if (response.isSuccessful && response.body() != null) {
            val fqdnEncontrado = response.body()!!.fqdn
            Log.d("API", "Subdominio encontrado: $fqdnEncontrado")
            resultado.value = "¡Subdominio existe!"
            // The saved value is the fqdn returned by the server, not the one typed.
            saveDomain(contexto, fqdnEncontrado)
            showSuccessDialog.value = true
        } else {
            errorMessage.value = when (response.code()) {
                400 -> "Solicitud incorrecta"
                404 -> "Subdominio no encontrado"
                500 -> "Error en el servidor"
                else -> "Error desconocido (${response.code()})"
            }
            showErrorDialog.value = true
            resultado.value = "Subdominio no encontrado"
            Log.d("API", "Respuesta no exitosa: ${response.errorBody()?.string()}")
        }
    } catch (e: Exception) {
        errorMessage.value = "Error de conexión. Intente nuevamente"
        showErrorDialog.value = true
        resultado.value = "Error de conexión: ${e.message}"
        Log.e("API", "Excepción lanzada", e)
    } finally {
        isLoading.value = false
    }
}
