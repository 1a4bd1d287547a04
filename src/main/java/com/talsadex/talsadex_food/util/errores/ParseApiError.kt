/*
 * Builds a Spanish message for the user from a JSON error body that has an optional "message" and
 * an "errors" object keyed by field. formatErrorField relabels each field key before it is paired
 * with that field's messages. An empty body, invalid JSON or a body with no usable text falls back
 * to a message that carries the HTTP code.
 */
package com.talsadex.talsadex_food.util.errores

import android.util.Log
import org.json.JSONObject

fun parseApiError(errorBody: String?, httpCode: Int, tag: String): String {
    if (errorBody.isNullOrBlank()) {
        return "Error al guardar el producto. Código HTTP: $httpCode."
    }
    return try {
        val json = JSONObject(errorBody)
        // optString gives "" for a missing key and "null" for a JSON null, so both are dropped and
        // mainMessage becomes null.
        val mainMessage = json.optString("message").takeIf { it.isNotBlank() && it != "null" }
        val errors = json.optJSONObject("errors")
        val fieldErrors = mutableListOf<String>()

        if (errors != null) {
            errors.keys().forEach { key ->
                val messages = errors.optJSONArray(key)
                if (messages != null) {
                    for (i in 0 until messages.length()) {
                        val msg = messages.optString(i).trim()
                        if (msg.isNotBlank() && msg != "null") {
                            fieldErrors.add("${formatErrorField(key)}: $msg")
                        }
                    }
                } else {
                    val msg = errors.optString(key)
                    if (msg.isNotBlank() && msg != "null") {
                        fieldErrors.add("${formatErrorField(key)}: $msg")
                    }
                }
            }
        }

        // Example: message "Invalid" with errors {"name":["Required"]} gives "Invalid\nNombre del
        // producto: Required".
        if (fieldErrors.isNotEmpty()) {
            buildString {
                if (!mainMessage.isNullOrBlank()) {
                    appendLine(mainMessage)
                }
                append(fieldErrors.joinToString("\n"))
            }.trim()
        } else {
            mainMessage ?: "No se pudo guardar el producto. Código HTTP: $httpCode."
        }
    } catch (e: Exception) {
        Log.e(tag, "Error al interpretar respuesta HTTP", e)
        "No se pudo guardar el producto. Código HTTP: $httpCode."
    }
}

private fun formatErrorField(field: String): String {
    // Example: "item_price_ranges.0.price" becomes "Rango de precios, fila 1 (precio)", and
    // "item_price_ranges.2" has no attribute group, so it reads "fila 3 (datos)".
    val rangeMatch = Regex("item_price_ranges\\.(\\d+)(?:\\.(\\w+))?").matchEntire(field)
    if (rangeMatch != null) {
        val rowNumber = rangeMatch.groupValues[1].toInt() + 1
        val attribute = rangeMatch.groupValues.getOrNull(2).orEmpty()
        val attributeLabel = when (attribute) {
            "price", "sale_unit_price" -> "precio"
            "from", "min_quantity", "from_quantity" -> "cantidad mínima"
            "to", "max_quantity", "to_quantity" -> "cantidad máxima"
            "id" -> "identificador"
            else -> attribute.ifBlank { "datos" }
        }
        return "Rango de precios, fila $rowNumber ($attributeLabel)"
    }

    // Unknown keys get spaces for underscores and a capital first letter, e.g. "unit_cost" becomes
    // "Unit cost".
    return when (field) {
        "name" -> "Nombre del producto"
        "description" -> "Descripción"
        "category_id" -> "Categoría"
        "unit_type_id" -> "Unidad de medida"
        "warehouse_id" -> "Establecimiento"
        "purchase_unit_price" -> "Precio de compra"
        "sale_unit_price" -> "Precio de venta"
        "item_price_ranges" -> "Rangos de precios"
        else -> field.replace("_", " ").replaceFirstChar { char -> char.uppercase() }
    }
}
