/*
 * Saves a processed product image as a PNG file in the app's cache and returns its Uri, or null
 * when the file cannot be written.
 */
package com.talsadex.talsadex_food.ui.items.product.tabs

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

internal fun saveProcessedImage(context: Context, bitmap: Bitmap): Uri? {
    return try {
        val file = File(context.cacheDir, "processed_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Uri.fromFile(file)
    } catch (e: Exception) {
        null
    }
}
