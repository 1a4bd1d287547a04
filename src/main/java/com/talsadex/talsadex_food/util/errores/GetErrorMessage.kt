/*
 * Turns a failed Retrofit response into a message: the JSON body's "message" field, otherwise
 * "Error: <code>", which is also used for a blank, non-object or unparsable body.
 */
package com.talsadex.talsadex_food.util.errores

import com.google.gson.JsonParser
import retrofit2.Response

fun getErrorMessage(response: Response<*>): String {
    val errorBodyString = response.errorBody()?.string()
    return try {
        if (!errorBodyString.isNullOrBlank()) {
            val jsonObject = JsonParser.parseString(errorBodyString).asJsonObject
            jsonObject.get("message")?.asString ?: "Error: ${response.code()}"
        } else {
            "Error: ${response.code()}"
        }
    } catch (e: Exception) {
        "Error: ${response.code()}"
    }
}
