/*
 * Renders page one of a PDF file to a bitmap and shows it in a zoomable dialog. Opening the file,
 * creating the PdfRenderer and drawing the page happen off the main thread in a LaunchedEffect
 * keyed on the path. That effect writes the bitmap and loading flag, which the dialog body reads
 * to pick a spinner, the image or an error text. The title-bar buttons change a shared scale
 * factor applied to the image as a graphics-layer transform.
 */
package com.talsadex.talsadex_food.ui.invoice

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.window.DialogProperties
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CenterFocusWeak
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver matches the content slot type of OutlinedButton, so this label can be
 * passed directly.
 */
private val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        "Cerrar",
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * This and the next three icon lambdas are each passed as an IconButton content slot in the title
 * row.
 */
private val zoomOutIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.ZoomOut,
        contentDescription = "Alejar",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF6C757D)
    )
}

private val fitIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.CenterFocusWeak,
        contentDescription = "Ajustar",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF6C757D)
    )
}

private val zoomInIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.ZoomIn,
        contentDescription = "Acercar",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF6C757D)
    )
}

private val closeIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Close,
        contentDescription = "Cerrar",
        tint = Color(0xFFFF0000)
    )
}

/**
 * Shows the first page of a downloaded PDF ([pdfFilePath], a file in the cache) with zoom buttons.
 */
@Composable
fun PdfTicketDialog(
    pdfFilePath: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on the path, so a new file resets the bitmap to null and loading to true before the
    // effect reloads it.
    var bitmap by remember(pdfFilePath) { mutableStateOf<Bitmap?>(null) }
    var isLoading by remember(pdfFilePath) { mutableStateOf(true) }
    // Not keyed on the path, so the zoom level carries over when the file changes.
    var scale by remember { mutableFloatStateOf(1f) }

    // Restarts, cancelling any running load, whenever the path changes.
    LaunchedEffect(pdfFilePath) {
        bitmap = withContext(Dispatchers.IO) {
            try {
                // The nested use blocks close page, renderer and descriptor in that order, even on
                // error.
                ParcelFileDescriptor.open(File(pdfFilePath), ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                    PdfRenderer(fd).use { renderer ->
                        renderer.openPage(0).use { page ->
                            Bitmap.createBitmap(page.width * 3, page.height * 3, Bitmap.Config.ARGB_8888).also {
                                // The page is drawn over existing pixels, so the bitmap is cleared
                                // to white first; otherwise unpainted areas stay transparent.
                                it.eraseColor(android.graphics.Color.WHITE)
                                // The bitmap is three times the page size in points, e.g. a
                                // 200×400 page gives 600×1200 pixels, about 2.9 MB at 4 bytes
                                // each.
                                page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure (missing file, corrupt PDF) is logged and yields a null bitmap
                // instead of throwing.
                Log.e("PdfTicketDialog", "No se pudo mostrar el PDF", e)
                null
            }
        }
        // Runs after success or failure, so the body leaves the spinner and shows either the image
        // or the error text.
        isLoading = false
    }

    // Turning off the platform default width lets the dialog be wider than the standard dialog
    // width.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier,
        title = {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Comprobante", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                // Each tap divides by 1.5 with a floor of 0.5: 1 → 0.667 → 0.5.
                IconButton(onClick = { scale = (scale / 1.5f).coerceAtLeast(0.5f) }, content = zoomOutIcon)
                // Returns to scale 1, where the image just fits the card.
                IconButton(onClick = { scale = 1f }, content = fitIcon)
                // Each tap multiplies by 1.5 with a ceiling of 5: 1, 1.5, 2.25, 3.375, then 5.0625
                // is cut to 5.
                IconButton(onClick = { scale = (scale * 1.5f).coerceAtMost(5f) }, content = zoomInIcon)
                IconButton(onClick = onDismiss, content = closeIcon)
            }
        },
        text = {
            Card(
                modifier = Modifier.fillMaxWidth().fillMaxHeight(0.85f),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Copied into a local because a delegated state property cannot be smart-cast
                    // after the null check.
                    val bmp = bitmap
                    when {
                        // Loading is checked first, so a null bitmap means failure only once
                        // loading has finished.
                        isLoading -> CircularProgressIndicator()
                        // Fit sets the base size, and graphicsLayer then scales the drawn image
                        // without changing its layout size.
                        bmp != null -> Image(
                            bitmap = bmp.asImageBitmap(),
                            contentDescription = "PDF",
                            contentScale = ContentScale.Fit,
                            modifier = Modifier.fillMaxSize().graphicsLayer(scaleX = scale, scaleY = scale)
                        )
                        else -> Text("No se pudo mostrar el PDF")
                    }
                }
            }
        },
        confirmButton = {
            Row(horizontalArrangement = Arrangement.End) {
                // Does the same as the close icon in the title row.
                OutlinedButton(onClick = onDismiss, content = closeButtonLabel)
            }
        },
        containerColor = Color(0xFFF0F6FF),
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}
