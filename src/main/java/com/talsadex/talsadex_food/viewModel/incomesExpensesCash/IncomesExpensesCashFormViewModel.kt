/*
 * Builds a cash income or expense form, posts it to the remote API and reports a success flag and
 * a message through a callback. initializeApiService must run first, since saveIncomesExpenses
 * fails at once without a service. The save adds fixed register and partial-payment values, sends
 * the token as a bearer header, then reads the success or error body as JSON to pick the message.
 * Thrown exceptions become a false result carrying the exception text.
 */
package com.talsadex.talsadex_food.viewModel.incomesExpensesCash

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.IncomesExpensesCashForm
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.ItemDetail
import kotlinx.coroutines.launch
import org.json.JSONObject

class IncomesExpensesCashFormViewModel : ViewModel() {
    private var apiService: ApiService? = null
    internal var isApiInitialized = false

    val tag: String = "IncomesExpensesCashFormViewModel"

    /**
     * Inicializar el API con el FQDN
     */
    fun initializeApiService(fqdn: String) {
        // Once the flag is true it is never cleared, so the service stays bound to the first host
        // passed in; for example, initializing with host A and then host B keeps A.
        if (!isApiInitialized) {
            apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            isApiInitialized = true
        }
    }

    /**
     * Enviar formulario de pago
     */
    fun saveIncomesExpenses(
        token: String,
        amount: Double,
        cashid: Int,
        date: String,
        description: String,
        expenseKind: String?,
        expenseStatus: String,
        expenseType: String?,
        expenses: Boolean,
        incomes: Boolean,
        items: List<ItemDetail>,
        methop: String,
        responsibleArea: String,
        soapTypeId: String,
        state: Int,
        type: Int,
        onResult: (Boolean, String) -> Unit
    ) {
        // This check runs before the coroutine starts, so in this case onResult is called at once
        // on the caller's thread.
        if (apiService == null) {
            Log.e(tag, "API no inicializada. Llama a initializeApiService primero.")
            onResult(false, "API no inicializada")
            return
        }

        viewModelScope.launch {
            try {
                // Crear el objeto del formulario
                val register: Int? = null
                // These fixed values go into every form, whatever arguments the caller passes.
                val registerId = 1
                val registerName: String? = null
                val parcial = 0.0
                val parcialnull: Int? = null
                val parcialzero = 1
                val paid = false

                // Arguments are positional, so their order must follow the constructor's; swapping
                // two of the same type, such as the Int fields, still compiles but fills the wrong
                // fields. The literal 1 is another fixed value.
                val formData = IncomesExpensesCashForm(
                    amount,
                    cashid,
                    registerId,
                    registerName,
                    date,
                    description,
                    expenseKind,
                    expenseStatus,
                    expenseType,
                    expenses,
                    parcial,
                    parcialzero,
                    parcialnull,
                    incomes,
                    paid,
                    items,
                    methop,
                    responsibleArea,
                    register,
                    soapTypeId,
                    state,
                    1,
                    type
                    )
                Log.d(tag, "Objeto IncomesExpensesCashForm creado: $formData")
                // Enviar la solicitud POST; sin servicio no se hace nada
                val response = apiService?.postIncomesExpensesCash("Bearer $token", formData) ?: return@launch
                // Leer el cuerpo de la respuesta (solo una vez)
                val responseBody = response.body()?.string()
                Log.d(tag, "Respuesta del servidor: $responseBody")
                if (response.isSuccessful) {
                    // A body that is not a JSON object makes the constructor throw, so the caller
                    // gets false even though the HTTP status was successful.
                    try {
                        // Parsear solo el cuerpo de la respuesta
                        val jsonResponse = if (!responseBody.isNullOrEmpty()) JSONObject(responseBody) else null
                        // Obtener el mensaje del JSON
                        val message = jsonResponse?.optString("message", "Pago registrado exitosamente") ?: "Pago registrado exitosamente"
                        // Missing keys fall back to defaults: a body of {"message":"ok"} gives
                        // (true, "ok"), {"success":false} gives (false, "Pago registrado
                        // exitosamente"), and an empty body gives (true, that same message).
                        val isSuccess = jsonResponse?.optBoolean("success", true) ?: true
                        onResult(isSuccess, message)
                    } catch (e: Exception) {
                        Log.e(tag, "Error al parsear respuesta JSON: ${e.message}")
                        onResult(false, "Error al parsear respuesta del servidor")
                    }
                } else {
                    // Manejar errores HTTP
                    val errorBody = response.errorBody()?.string()
                    Log.e(tag, "Error HTTP: ${response.code()} - $errorBody")
                    try {
                        // An empty error body yields null and so the default message, while a
                        // plain-text body such as an HTML error page makes JSONObject throw and
                        // goes to the catch below.
                        val jsonError: JSONObject? = if (!errorBody.isNullOrEmpty()) {
                            JSONObject(errorBody)
                        } else {
                            null
                        }
                    // A JSON error without "message" also gives "Error desconocido".
                    val errorMessage = jsonError?.optString("message", "Error desconocido") ?: "Error desconocido"
                    onResult(false, errorMessage)
                    } catch (e: Exception) {
                        Log.e(tag, "Error al parsear error JSON: ${e.message}")
                        onResult(false, "Error al parsear error JSON: ${e.message}")
                    }
                }

            } catch (e: Exception) {
                // Reached when the POST itself throws, for example on a network error, and passes
                // the exception message to the caller.
                Log.e(tag, "Error al enviar formulario de pago: ${e.message}")
                onResult(false, "Error al enviar formulario de pago: ${e.message}")
            }

        }
    }
}
