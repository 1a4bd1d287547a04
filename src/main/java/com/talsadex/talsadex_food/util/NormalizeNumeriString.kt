package com.talsadex.talsadex_food.util

import android.util.Log

import java.math.BigDecimal

/**
 * Normalización de strings numéricos:
 * - Reemplaza coma decimal por punto y remueve ceros a la derecha para evitar diferencias por formatos ("0.05" == "0.050" == "0,05").
 * Si no se puede parsear, devuelve el string original.
 */
fun normalizeNumericString(input: String?): String {
    // Null, empty or whitespace-only input always yields "".
    if (input.isNullOrBlank()) {
        Log.d("NormalizeNumericString", "normalizeNumericString: input is null or blank -> ''")
        return ""
    }
    return try {
        val s = input.replace(',', '.')
        // stripTrailingZeros turns "1.500" into 1.5. It also turns 100 into 1E+2, which
        // toPlainString then writes back as "100".
        val bd = BigDecimal(s).stripTrailingZeros()
        val result = bd.toPlainString()
        Log.d("NormalizeNumericString", "normalizeNumericString: input='${input}' -> '${result}'")
        result
    } catch (ex: Exception) {
        Log.d("NormalizeNumericString", "normalizeNumericString: failed for input='${input}': ${ex.message}")
        // Unparseable input is returned unchanged, so callers may still receive commas or other
        // text.
        input
    }
}
