/*
 * Turns each page of a PDF file into ESC/POS raster bytes for a thermal receipt printer.
 * generatePrintDataFromPdf opens the file and renders each page at three times its size onto
 * white. It then removes colour and boosts contrast, and hands the result to
 * convertBitmapToEscPos. That method crops to the dark content and scales it to the paper's dot
 * width minus a 5 px border on each side. It then adds that border, trims blank rows at the
 * bottom, and packs the pixels into a GS v 0 raster command. Each stage makes a new bitmap and
 * recycles the one it no longer needs. The feed and cut helpers return standalone byte sequences.
 */
package com.talsadex.talsadex_food.ui.print.pdf

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlin.math.pow

object PdfPrintHelper {
    /**
     * value is in millimetres; convertBitmapToEscPos maps 57 to 386 dots and any other value to
     * 576.
     */
    enum class PaperWidth(val value: Int) {
        WIDTH_80MM(80),
        WIDTH_57MM(57)
    }

    /**
     * Returns one byte array per page that has content, so the list can be shorter than the page
     * count or empty. Exceptions from opening or rendering propagate after the renderer and the
     * descriptor are closed.
     */
    fun generatePrintDataFromPdf(pdfFilePath: String, paperWidth: PaperWidth): List<ByteArray> {
        val pdfFile = File(pdfFilePath)
        val fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
        // If the constructor fails, the descriptor is closed here, because the finally block that
        // would close it has not been entered yet.
        val pdfRenderer = try {
            PdfRenderer(fileDescriptor)
        } catch (e: Exception) {
            fileDescriptor.close()
            throw e
        }
        val printData = mutableListOf<ByteArray>()

        try {
            for (pageIndex in 0 until pdfRenderer.pageCount) {
                val page = pdfRenderer.openPage(pageIndex)
                try {
                    val bitmap = renderPageToBitmap(page)
                    val printBytes = convertBitmapToEscPos(bitmap, paperWidth.value)
                    if (printBytes.isNotEmpty()) printData.add(printBytes)
                    // convertBitmapToEscPos may already have recycled this bitmap, when cropping
                    // produced a new one.
                    bitmap.recycle()
                } finally {
                    // PdfRenderer allows only one open page at a time, so each page must be closed
                    // before the next openPage.
                    page.close()
                }
            }
        } finally {
            pdfRenderer.close()
            fileDescriptor.close()
        }
        return printData
    }

    private fun renderPageToBitmap(page: PdfRenderer.Page): Bitmap {
        // A 226-point-wide page becomes 678 px, which leaves detail for the later downscale to 566
        // or 376 px.
        val renderScale = 3.0f
        val renderWidth = (page.width * renderScale).toInt()
        val renderHeight = (page.height * renderScale).toInt()

        val bitmap = createBitmap(renderWidth, renderHeight)
        val canvas = Canvas(bitmap)
        // A fresh bitmap is fully transparent, with RGB 0. Without this white fill, areas the page
        // leaves undrawn would read as black to the luminance checks and print as dots.
        canvas.drawColor(Color.WHITE)

        val matrix = Matrix().apply {
            setScale(renderScale, renderScale)
        }

        page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        val grayscaleBitmap = convertToGrayscale(bitmap)
        val contrastEnhancedBitmap = increaseContrastUsingColorMatrix(grayscaleBitmap, 1.3f)

        // Only the contrast-boosted copy leaves this method; both intermediate bitmaps are freed.
        bitmap.recycle()
        grayscaleBitmap.recycle()

        return contrastEnhancedBitmap
    }

    private fun increaseContrastUsingColorMatrix(src: Bitmap, contrast: Float): Bitmap {
        // Each colour channel becomes c*x + 127.5*(1-c), which keeps mid-grey fixed and stretches
        // values away from it. With c = 1.3, a value of 200 becomes 221.75 and 50 becomes 26.75,
        // clamped to 0..255.
        val cm = ColorMatrix(
            floatArrayOf(
                contrast, 0f, 0f, 0f, 0.5f * 255f * (1 - contrast),
                0f, contrast, 0f, 0f, 0.5f * 255f * (1 - contrast),
                0f, 0f, contrast, 0f, 0.5f * 255f * (1 - contrast),
                0f, 0f, 0f, 1f, 0f
            )
        )

        val paint = Paint().apply {
            colorFilter = ColorMatrixColorFilter(cm)
        }

        val result = createBitmap(src.width, src.height)
        val canvas = Canvas(result)
        canvas.drawBitmap(src, 0f, 0f, paint)

        return result
    }

    /**
     * Returns the box of pixels darker than whiteThreshold, widened by padding and clipped to the
     * bitmap. If no such pixel exists, it returns src itself. The coarse pass can miss up to two
     * outer rows or columns of content, which the padding partly covers.
     */
    private fun cropToContent(src: Bitmap, whiteThreshold: Int = 240, padding: Int = 4): Bitmap {
        val width = src.width
        val height = src.height
        val pixels = IntArray(width)

        // The minimums start past any index and the maximums at 0, so maxX < minX after a pass
        // means no dark pixel was seen.
        var minX = width; var minY = height; var maxX = 0; var maxY = 0
        val step = 3

        // Coarse pass sampling every few pixels
        for (y in 0 until height step step) {
            src.getPixels(pixels, 0, width, 0, y, width, 1)
            for (x in 0 until width step step) {
                if (isDark(pixels[x], whiteThreshold)) {
                    if (x < minX) minX = x; if (x > maxX) maxX = x
                    if (y < minY) minY = y; if (y > maxY) maxY = y
                }
            }
        }

        // Full scan when the coarse pass found nothing
        if (maxX < minX || maxY < minY) {
            for (y in 0 until height) {
                src.getPixels(pixels, 0, width, 0, y, width, 1)
                for (x in 0 until width) {
                    if (isDark(pixels[x], whiteThreshold)) {
                        if (x < minX) minX = x; if (x > maxX) maxX = x
                        if (y < minY) minY = y; if (y > maxY) maxY = y
                    }
                }
                // Every row is scanned, so this pass finds the full extent of the content.
            }
        }

        if (maxX < minX || maxY < minY) return src

        val cropX = (minX - padding).coerceAtLeast(0)
        val cropY = (minY - padding).coerceAtLeast(0)
        val cropRight = (maxX + padding).coerceAtMost(width - 1)
        val cropBottom = (maxY + padding).coerceAtMost(height - 1)

        // The bounds are inclusive, hence the +1. For example, minX 10, maxX 99 and padding 6 give
        // x 4..105, a width of 102.
        return Bitmap.createBitmap(src, cropX, cropY, cropRight - cropX + 1, cropBottom - cropY + 1)
    }

    private fun convertToGrayscale(bitmap: Bitmap): Bitmap {
        val grayscaleBitmap = createBitmap(bitmap.width, bitmap.height)
        val canvas = Canvas(grayscaleBitmap)
        val paint = Paint()
        // Saturation 0 gives all three channels the same grey level, so the later luminance
        // thresholds act on one value per pixel.
        val colorMatrix = ColorMatrix().apply { setSaturation(0f) }
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return grayscaleBitmap
    }

    private fun increaseContrast(bitmap: Bitmap, contrastLevel: Float): Bitmap {
        val contrastBitmap = createBitmap(bitmap.width, bitmap.height)
        val canvas = Canvas(contrastBitmap)
        val paint = Paint()
        val translate = (0.5f * 255f) * (1 - contrastLevel)
        val colorMatrix = floatArrayOf(
            contrastLevel, 0f, 0f, 0f, translate,
            0f, contrastLevel, 0f, 0f, translate,
            0f, 0f, contrastLevel, 0f, translate,
            0f, 0f, 0f, 1f, 0f
        )
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return contrastBitmap
    }

    private fun addMargin(bitmap: Bitmap, marginPx: Int): Bitmap {
        val marginedBitmap = createBitmap(
            bitmap.width + marginPx * 2,
            bitmap.height + marginPx * 2
        )
        val canvas = Canvas(marginedBitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmap, marginPx.toFloat(), marginPx.toFloat(), null)
        return marginedBitmap
    }

    /**
     * Applies Rec. 601 weights to the raw 0..255 channels; alpha is not read.
     */
    private fun isDark(pixel: Int, threshold: Int): Boolean {
        val r = Color.red(pixel)
        val g = Color.green(pixel)
        val b = Color.blue(pixel)
        val gray = 0.299f * r + 0.587f * g + 0.114f * b
        return gray < threshold
    }

    @Throws(IOException::class)
    fun convertBitmapToEscPos(bitmap: Bitmap, paperWidthMm: Int): ByteArray {
        val baos = ByteArrayOutputStream()
        val targetWidth = when (paperWidthMm) {
            PaperWidth.WIDTH_57MM.value -> 386
            else -> 576
        }

        val croppedBitmap = cropToContent(bitmap, 240, 6)
        // The caller's bitmap is recycled only when cropping produced a new bitmap.
        if (croppedBitmap != bitmap) bitmap.recycle()

        // A crop of 1000 px wide to 566 gives a factor of 0.566, so a 2000 px tall crop becomes
        // 1132 rows.
        val contentWidth = targetWidth - 2 * 5
        val scaleFactor = contentWidth.toFloat() / croppedBitmap.width
        val targetHeight = (croppedBitmap.height * scaleFactor).toInt()
        // For 57 mm paper the content width is 386 - 10 = 376 px, so a crop 752 px wide scales by
        // 0.5.
        val scaledBitmap = croppedBitmap.scale(contentWidth, targetHeight)

        val finalBitmap = addMargin(scaledBitmap, 5)

        // Find the last row containing content to trim trailing blank space
        var lastContentRow = -1
        // Scans upward from the bottom row and stops at the first row with any pixel under
        // luminance 220. The blank rows and bottom margin below that row are not sent.
        searchLoop@ for (y in finalBitmap.height - 1 downTo 0) {
            for (x in 0 until finalBitmap.width) {
                if (calculateLuminance(finalBitmap.getPixel(x, y)) < 220) {
                    lastContentRow = y
                    break@searchLoop
                }
            }
        }

        // A page with no pixel under 220 yields an empty array, which generatePrintDataFromPdf
        // leaves out of its list.
        if (lastContentRow == -1) {
            finalBitmap.recycle()
            return byteArrayOf()
        }

        // Rounds up so a partial byte holds the last pixels; the 576 px width with margins gives 72
        // bytes, and bits past the width stay 0.
        val widthBytes = (finalBitmap.width + 7) / 8
        val heightPixels = lastContentRow + 1

        // GS v 0: print raster bit image
        baos.write(byteArrayOf(0x1D, 0x76, 0x30, 0x00))
        // Writes the width in bytes and the height in dots, low byte first. For example, 72 bytes
        // and 1132 rows give 72, 0, 108, 4.
        baos.write(
            byteArrayOf(
                (widthBytes % 256).toByte(),
                (widthBytes / 256).toByte(),
                (heightPixels % 256).toByte(),
                (heightPixels / 256).toByte()
            )
        )

        // Rows go top to bottom, and each byte covers 8 horizontal pixels with the leftmost in bit
        // 7. A pixel becomes a printed dot when its luminance is under 160, so a byte whose first
        // and last pixels are dark is 0x81.
        for (y in 0 until heightPixels) {
            for (x in 0 until widthBytes) {
                var byte = 0
                for (bit in 0 until 8) {
                    val pixelX = x * 8 + bit
                    if (pixelX < finalBitmap.width &&
                        calculateLuminance(finalBitmap.getPixel(pixelX, y)) < 160
                    ) {
                        byte = byte or (1 shl (7 - bit))
                    }
                }
                baos.write(byte)
            }
        }

        finalBitmap.recycle()
        return baos.toByteArray()
    }
    /**
     * Each channel is scaled to 0..1, raised to 1.8 and scaled back before Rec. 601 weighting,
     * which darkens mid tones. A grey of 190 gives about 150 and prints as a dot, while a grey of
     * 200 gives about 165 and does not.
     */
    private fun calculateLuminance(pixel: Int): Double {
        return 0.299 * (Color.red(pixel) / 255.0).pow(1.8) * 255 +
                0.587 * (Color.green(pixel) / 255.0).pow(1.8) * 255 +
                0.114 * (Color.blue(pixel) / 255.0).pow(1.8) * 255
    }

    /**
     * Each 0x0A is a line feed, so the default advances the paper three lines; zero lines gives an
     * empty array.
     */
    fun getPaperFeedCommands(lines: Int = 3): ByteArray {
        return ByteArray(lines) { 0x0A }
    }

    // GS V: partial cut after feeding
    fun getCutCommand(): ByteArray {
        return byteArrayOf(0x1D, 0x56, 0x42, 0x00)
    }
}
