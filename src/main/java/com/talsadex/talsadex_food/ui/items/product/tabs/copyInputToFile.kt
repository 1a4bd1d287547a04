/*
 * Writes an input stream into a file and returns the number of bytes copied; when the stream is
 * null it returns null and leaves the file empty.
 */
package com.talsadex.talsadex_food.ui.items.product.tabs

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

internal fun copyInputToFile(tempFile: File, inputStream: InputStream?): Long? {
    return FileOutputStream(tempFile).use { outputStream ->
        inputStream?.copyTo(outputStream)
    }
}
