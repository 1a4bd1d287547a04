/*
 * Shows a long toast that reports an image-processing exception by appending its message to a
 * fixed Spanish prefix.
 */
package com.talsadex.talsadex_food.ui.items.product.tabs

import android.content.Context
import android.widget.Toast

internal fun showProcessingError(context: Context, e: Exception) {
    Toast.makeText(
        context,
        "Error al procesar imagen: ${e.message}",
        Toast.LENGTH_LONG
    ).show()
}
