/*
 * Downloads an update package through the system DownloadManager and reports its progress by
 * polling the download from a background thread. startDownloadWithProgress prepares the target
 * file, enqueues the request, saves the download id and path in shared preferences, then hands off
 * to observeDownloadProgress. The poller queries the download every 500 ms and posts its callbacks
 * to the main looper. isObserving and observerToken are shared between callers and the poller: a
 * new loop starts only when none is active, and clearListener clears the flag and bumps the token
 * so a running loop stops at its next check.
 */
package com.talsadex.talsadex_food.util

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import java.io.File

object ApkUpdateManager {

    @Volatile
    private var isObserving = false

    /**
     * Generation counter: each new loop captures its incremented value, and any later increment
     * makes older loops fail the token check and stop.
     */
    @Volatile
    private var observerToken = 0

    /**
     * onProgress and onFinish are posted to the main looper, but onError from the catch below runs
     * on the calling thread, which also shows a Toast.
     */
    fun startDownloadWithProgress(
        context: Context,
        apkUrl: String,
        fileName: String = "update.apk",
        onProgress: (Int) -> Unit,
        onFinish: () -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            // The update goes into an updates folder under the app's external files directory,
            // created when missing.
            val downloadDir = File(context.getExternalFilesDir(null), "updates")
            if (!downloadDir.exists()) downloadDir.mkdirs()

            val outputFile = File(downloadDir, fileName)
            // Deletes a file left from an earlier download so the path stored below points at the
            // new one.
            if (outputFile.exists()) outputFile.delete()

            val request = DownloadManager.Request(Uri.parse(apkUrl)).apply {
                setTitle("Actualización de app")
                setDescription("Descargando nueva versión...")
                setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )
                setMimeType("application/vnd.android.package-archive")
                setAllowedOverMetered(true)
                setAllowedOverRoaming(true)
                setDestinationUri(Uri.fromFile(outputFile))
            }

            val downloadManager =
                context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            // The returned id is used both for the saved preference and for every status query in
            // the poller.
            val downloadId = downloadManager.enqueue(request)

            // Saves the id and absolute path under app_update_prefs so they outlive this call;
            // apply writes them asynchronously.
            context.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE)
                .edit()
                .putLong("apk_download_id", downloadId)
                .putString("apk_download_path", outputFile.absolutePath)
                .apply()

            Toast.makeText(context, "Descargando actualización...", Toast.LENGTH_SHORT).show()

            // If a loop is already active this returns without starting another, so the callbacks
            // passed here are never invoked.
            observeDownloadProgress(
                context = context,
                downloadId = downloadId,
                onProgress = onProgress,
                onFinish = onFinish,
                onError = onError
            )

        } catch (e: Exception) {
            // Resets the flag so a later call is not blocked from starting a new poll loop.
            isObserving = false
            onError("Error al iniciar descarga: ${e.message}")
            Toast.makeText(context, "Error al descargar APK: ${e.message}", Toast.LENGTH_LONG)
                .show()
        }
    }

    private fun observeDownloadProgress(
        context: Context,
        downloadId: Long,
        onProgress: (Int) -> Unit,
        onFinish: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Checks and claims the flag under the lock so two concurrent calls cannot both start a
        // loop; the returned token identifies this loop.
        val token = synchronized(this) {
            if (isObserving) return
            isObserving = true
            ++observerToken
        }

        val downloadManager =
            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Callbacks are posted here so they run on the main thread rather than the poll thread.
        val handler = Handler(Looper.getMainLooper())

        Thread {
            var keepObserving = true

            // Stops when this loop decided to, when the flag is cleared, or when a newer token has
            // replaced this one.
            while (keepObserving && isObserving && token == observerToken) {
                var cursor: Cursor? = null

                try {
                    cursor = downloadManager.query(
                        DownloadManager.Query().setFilterById(downloadId)
                    )

                    // No row for this id ends the loop with an error in the else branch.
                    if (cursor != null && cursor.moveToFirst()) {
                        val bytesDownloaded =
                            cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))

                        val totalBytes =
                            cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))

                        val status =
                            cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))

                        val reason =
                            cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))

                        if (totalBytes > 0) {
                            // Multiplying by 100 in Long before dividing keeps the integer result
                            // exact: 5,000,000 of 20,000,000 bytes gives 500,000,000 / 20,000,000
                            // = 25; the check above avoids dividing when the total is not
                            // positive.
                            val progress = ((bytesDownloaded * 100L) / totalBytes).toInt()
                            handler.post {
                                onProgress(progress.coerceIn(0, 100))
                            }
                        }

                        // Running and paused statuses match no branch, so the loop just keeps
                        // polling them.
                        when (status) {
                            DownloadManager.STATUS_PENDING -> {
                                handler.post {
                                    onProgress(0)
                                }
                            }

                            DownloadManager.STATUS_SUCCESSFUL -> {
                                keepObserving = false
                                // The flag is cleared before posting, so it is already false when
                                // onFinish runs and a new download can start from that callback.
                                finishObserving(token)
                                handler.post {
                                    onProgress(100)
                                    onFinish()
                                }
                            }

                            DownloadManager.STATUS_FAILED -> {
                                keepObserving = false
                                finishObserving(token)
                                handler.post {
                                    onError("La descarga falló. Código: $reason")
                                }
                            }
                        }
                    } else {
                        // An empty query ends the loop the same way a failed download does,
                        // through finishObserving and onError.
                        keepObserving = false
                        finishObserving(token)
                        handler.post {
                            onError("No se pudo consultar el estado de la descarga")
                        }
                    }

                } catch (e: Exception) {
                    keepObserving = false
                    finishObserving(token)
                    handler.post {
                        onError("Error observando descarga: ${e.message}")
                    }
                } finally {
                    cursor?.close()
                }

                // Skips the 500 ms wait once the loop is ending; an interrupted sleep also ends
                // this loop.
                if (keepObserving && isObserving) {
                    try {
                        Thread.sleep(500)
                    } catch (e: InterruptedException) {
                        keepObserving = false
                        finishObserving(token)
                    }
                }
            }
        }.start()
    }

    /**
     * Stops any running loop without waiting for it; the loop exits at its next condition check,
     * so a callback from a query already in progress may still be posted.
     */
    fun clearListener() {
        synchronized(this) {
            isObserving = false
            observerToken++
        }
    }

    /**
     * Clears the flag only if no newer loop has taken over, so a stale loop ending cannot stop its
     * replacement.
     */
    private fun finishObserving(token: Int) {
        synchronized(this) {
            if (token == observerToken) isObserving = false
        }
    }
}
