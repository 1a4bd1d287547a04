/*
 * Sends a PIN login to a server whose base address is given at runtime, turns the JSON reply into
 * a LoginResult and hands it to a callback. initializeApiService must run before postLogin,
 * because postLogin rejects calls while apiService is null. The _isSending flag is set before the
 * request starts and cleared when the coroutine ends, so overlapping calls are dropped. Success,
 * HTTP errors, unparseable bodies and thrown exceptions each reach onResult with a LoginResult
 * whose success flag reflects the outcome.
 */
package com.talsadex.talsadex_food.viewModel.login

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.login.Login
import com.talsadex.talsadex_food.models.api.login.LoginResult
import kotlinx.coroutines.launch
import org.json.JSONObject

class LoginViewModel : ViewModel() {
    /**
     * Shared log tag for every Log call in this class.
     */
    val tag = "LoginViewModel"

    // ---> Entorno <---
    internal var apiService: ApiService? = null
    /**
     * Becomes true only after the service is created, so later initializeApiService calls do
     * nothing, even with a different fqdn.
     */
    internal var isApiInitialized = false

    // ---> LiveData privados <---
    internal val _isSending = MutableLiveData<Boolean>(false)

    // ---> LiveData público <---
    val isSending: LiveData<Boolean> = _isSending

    // ---> Función para inicializar API de Server
    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            try {
                // If getInstance or create throws, the flag stays false and apiService is left
                // unchanged, so a later call can retry.
                val retrofit = DynamicRetrofit.getInstance(fqdn)
                apiService = retrofit.create(ApiService::class.java)

                isApiInitialized = true
                Log.d(tag, "API inicializada correctamente")
            }
            catch (e: Exception){
                Log.e(tag, "Error al inicializar API: ${e.message}")
            }
        }
    }

    // ---> POST: Login <---
    fun postLogin(
        pin: String,
        onResult: (LoginResult) -> Unit
    ) {
        // ---> Si el apiService es nulo ("La Api no esta inicializada")
        if (apiService == null) {
            // Reports a failed result with every data field null and returns before touching
            // _isSending.
            Log.e(tag, "API no inicializada. Llama a initializeApiService primero.")
            onResult(
                LoginResult(
                    null,
                    false,
                    "La API no está inicializada.",
                    null, null, null, null, null, null, null, null
                )
            )

            return
        }

        // ---> Si esta ocupado por un envío "Ya existe una solicitud" <---
        if (_isSending.value == true) {
            // The caller gets no onResult for this dropped call. Reading and setting the flag with
            // value means postLogin must be called on the main thread, since LiveData setValue
            // rejects other threads.
            Log.d(tag, "Ya existe una solicitud en proceso. No se genera una nueva operación.")
            return
        }

        // ---> No se permiten más clicks <---
        _isSending.value = true

        // ---> Operación <---
        viewModelScope.launch {
            try {
                // ---> Se crea el cuerpo para la llamada <---
                val loginRequest = Login(
                    pin_login = pin
                )

                // ---> Se realiza la petición de login; sin servicio no se notifica nada
                val response = apiService?.login(loginRequest) ?: return@launch
                // The body string is read once here. For non-2xx responses body() is null, so this
                // is null and the error body is read further down instead.
                val responseBody = response.body()?.string()

                // ---> Si la respuesta es exitosa 2xx
                if (response.isSuccessful) {
                    // ---> Parsear el JSON de respuesta
                    try {
                        // A 2xx reply with an empty body gives a null json, so success is false
                        // and every field, message included, ends up null.
                        val json = if (responseBody.isNullOrEmpty()) null else JSONObject(responseBody)
                        val success = json?.optBoolean("success", false) ?: false
                        val user = json?.optJSONObject("user")

                        val workerType = user?.optJSONObject("worker_type")

                        // optString gives an empty string for a missing key, and takeIf turns
                        // blank values into null. For example, a "logo" of "  " becomes null.
                        val logo: String? = json?.optJSONObject("establishment")?.optString(("logo"))?.takeIf { it.isNotBlank() }

                        val apiToken: String?   = user?.optString("api_token")?.takeIf { it.isNotBlank() }
                        val userName: String?   = user?.optString("name")?.takeIf { it.isNotBlank() }
                        val userType: String?   = user?.optString("type")?.takeIf { it.isNotBlank() }
                        val permission: String? = workerType?.optString("description")?.takeIf { it.isNotBlank() }

                        // ---> Tipo numérico esperado. Usamos has+opt para no asignar 0 cuando no viene la clave
                        val establishmentId  = if (user?.has("establishment_id") == true) user.optInt("establishment_id") else null
                        // optInt alone would return 0 for a missing key. Here a missing key gives
                        // null, while a present but non-numeric value still gives 0.
                        val areaId           = if (user?.has("area_id") == true) user.optInt("area_id") else null
                        val workerTypeId     = if (user?.has("worker_type_id") == true) user.optInt("worker_type_id") else null
                        val userId           = if (user?.has("id") == true) user.optInt("id") else null

                        // ---> Mensaje del servidor si existe
                        val serverMessage = if (success) "Login iniciado con éxito" else json?.optString("message")?.takeIf { it.isNotBlank() }

                        // Logs the parsed user fields for debugging; the token is not included.
                        Log.d(tag, "${userName}, ${userType}, ${establishmentId}, ${areaId}, ${workerTypeId}, ${permission}")
                        Log.d(tag, "Response ${response}")

                        // When success is true the message is the fixed local text. Otherwise it
                        // is the server's "message", or null if that is missing or blank.
                        onResult(
                            LoginResult(
                                token =         apiToken,
                                success =       success,
                                message =       serverMessage,
                                establishmentId = establishmentId,
                                establishmentLogo = logo,
                                areaId =        areaId,
                                workerTypeId =  workerTypeId,
                                workerTypeName = permission,
                                type =          userType,
                                name =          userName,
                                id =            userId
                            )
                        )
                    }
                    catch (e: Exception) {
                        // Reached when the body is not valid JSON, for example an HTML error page
                        // returned with a 2xx status.
                        Log.e(tag, "Error al parsear respuesta: ${e.message}")
                        onResult(
                            LoginResult(
                                token = null,
                                success = false,
                                message = "No se pudo procesar la respuesta del servidor",
                                null, null, null, null, null, null, null, null
                            )
                        )
                    }
                }
                else {
                    // ---> Mostrar el error si la petición falló
                    val errorBody = response.errorBody()?.string()
                    // The error body is read once and reused for both this log and the parse
                    // below.
                    Log.e(tag, "Error HTTP ${response.code()}: $errorBody")
                    try {
                        val json = if (errorBody.isNullOrEmpty()) null else JSONObject(errorBody)
                        // Missing or blank messages fall back to the default text. For example,
                        // {"message":""} yields "Error al iniciar sesión.".
                        val message = json?.optString("message")?.takeIf { it.isNotBlank() } ?: "Error al iniciar sesión."

                        onResult(
                            LoginResult(
                                token = null,
                                success = false,
                                message = message,
                                null, null, null, null, null, null, null, null
                            )
                        )
                    }
                    catch (e: Exception) {
                        // Covers a non-JSON error body, whose exception text is appended to the
                        // reported message.
                        Log.e(tag, "Error al parsear respuesta de error JSON", e)
                        onResult(
                            LoginResult(
                                token = null,
                                success = false,
                                message = "Error al parsear la respuesta de error JSON ${e.message}",
                                null, null, null, null, null, null, null, null
                            )
                        )
                    }

                    // Ends the coroutine after the error result; the finally block still clears
                    // the flag.
                    return@launch
                }
            }
            catch (e: Exception) {
                // ---> Mostrar el error si la petición falló
                Log.e(tag, "Error al enviar datos de pago: ${e.message}")
                // Catches exceptions thrown by the login call itself, such as network failures,
                // and reports their localized text or a default.
                onResult(
                    LoginResult(
                        token = null,
                        success = false,
                        message = e.localizedMessage ?: "Error Inesperado",
                        null, null, null, null, null, null, null, null
                    )
                )
            }
            finally {
                // Runs on every exit, including the early return when apiService is null, so the
                // flag never stays stuck. postValue applies the change later on the main thread,
                // so a call that arrives before then is still dropped.
                _isSending.postValue(false)
            }
        }
    }
}
