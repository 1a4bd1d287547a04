/*
 * Checks whether the server at a user-given hostname answers its login-status call, and reports
 * the outcome through a callback as a validity flag plus an optional message. A blank hostname is
 * rejected at once on the caller's thread. Otherwise the work runs in viewModelScope, so it is
 * cancelled if the ViewModel is cleared. HTTP status codes and network exceptions are each turned
 * into a message.
 */
package com.talsadex.talsadex_food.viewModel.suspended

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.launch

class LoginStatuViewModel : ViewModel() {


    val tag = "LoginStatuViewModel"

    /**
     * onResult gets true with a null message only for status 200. Every other path passes false
     * and a message.
     */
    fun checkLoginStatus(
        hostname: String,
        onResult: (isValid: Boolean, errorMessage: String?) -> Unit
    ) {
        if (hostname.isBlank()) {
            onResult(false, "Dominio vacío")
            return
        }

        viewModelScope.launch {
            try {
                // Retrofit is obtained per call from the given hostname, so each check targets the
                // host passed in.
                val retrofit = DynamicRetrofit.getInstanceWithApi(hostname)
                val api = retrofit.create(ApiService::class.java)

                val loginStatuResponse = api.loginStatu()
                Log.d(tag, "Código loginStatu: ${loginStatuResponse.code()}")

                // For example, a 503 falls in 500..599 and reports "Error del servidor: 503".
                // Codes 400, 401, 403 and 423 share one message.
                when (loginStatuResponse.code()) {
                    200 -> onResult(true, null)
                    400 -> onResult(false, "Sistema bloqueado o sin autorización")
                    401 -> onResult(false, "Sistema bloqueado o sin autorización")
                    403 -> onResult(false, "Sistema bloqueado o sin autorización")
                    423 -> onResult(false, "Sistema bloqueado o sin autorización")
                    404 -> onResult(false, "Ruta /login no encontrada en el servidor")
                    in 500..599 -> onResult(false, "Error del servidor: ${loginStatuResponse.code()}")
                    else -> onResult(false, "Respuesta no esperada: ${loginStatuResponse.code()}")
                }

            } catch (e: SSLHandshakeException) {
                // The specific network exceptions are caught before Exception. If they came after
                // it, the general branch would handle them instead.
                Log.e(tag, "Error SSL", e)
                onResult(false, "El certificado SSL está vencido o no es válido")
            } catch (e: UnknownHostException) {
                Log.e(tag, "Dominio no encontrado", e)
                onResult(false, "No se pudo encontrar el dominio")
            } catch (e: SocketTimeoutException) {
                Log.e(tag, "Tiempo agotado", e)
                onResult(false, "Tiempo de conexión agotado")
            } catch (e: Exception) {
                Log.e(tag, "Error general", e)
                // An exception without a message still yields a non-null text, so every failure
                // reports some message.
                onResult(false, e.message ?: "Error desconocido")
            }
        }
    }
}
