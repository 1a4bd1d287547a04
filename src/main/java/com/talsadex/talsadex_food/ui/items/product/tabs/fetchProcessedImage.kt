/*
 * Sends an image request, decodes the response bytes into a bitmap, and publishes it through
 * Compose state. It also saves the bitmap and updates the image Uri when saving succeeds. A failed
 * response shows a toast with the HTTP code and message instead. State changes and toasts happen
 * only on the main dispatcher, and the result is whether deleting the temporary file succeeded.
 */
package com.talsadex.talsadex_food.ui.items.product.tabs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

internal suspend fun fetchProcessedImage(
    client: OkHttpClient,
    request: Request,
    tempFile: File,
    processedImage: MutableState<Bitmap?>,
    showBackgroundRemoved: MutableState<Boolean>,
    context: Context,
    imageUri: MutableState<Uri?>
): Boolean {
    // execute() blocks the calling thread, so the caller must run this off the main thread; if the
    // call throws, the temporary file is not deleted.
    val response = client.newCall(request).execute()

    if (response.isSuccessful) {
        response.body?.bytes()?.let { responseBody ->
            val resultBitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.size)

            withContext(Dispatchers.Main) {
                processedImage.value = resultBitmap
                showBackgroundRemoved.value = true

                // Save processed image
                val uri = saveProcessedImage(context, resultBitmap)
                if (uri != null) {
                    imageUri.value = uri
                }
            }
        }
    } else {
        response.close()
        withContext(Dispatchers.Main) {
            Toast.makeText(
                context,
                "Error: ${response.code} - ${response.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    return tempFile.delete()
}
