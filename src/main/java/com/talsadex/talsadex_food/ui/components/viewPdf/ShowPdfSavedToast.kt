/*
 * Shows a long toast with the saved PDF's file name; it writes nothing itself.
 */
package com.talsadex.talsadex_food.ui.components.viewPdf

import android.content.Context
import android.widget.Toast
import java.io.File

fun showPdfSavedToast(context: Context, destino: File) {
    Toast.makeText(
        context,
        "PDF guardado en Descargas como ${destino.name}",
        Toast.LENGTH_LONG
    ).show()
}
