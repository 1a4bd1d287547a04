/*
 * Reacts to a download-complete broadcast and, if the finished download is the one recorded in the
 * "app_update_prefs" preferences, opens the package installer on the saved APK file. Checks run in
 * a fixed order: action, download id match, DownloadManager status, saved path, file existence,
 * then permission to install unknown apps. Each failing check stops the flow, either silently or
 * with a toast. The id and path must already be stored under "apk_download_id" and
 * "apk_download_path" before the broadcast arrives.
 */
package com.talsadex.talsadex_food.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File

class ApkDownloadReceiver: BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent?
    ) {
        // Broadcasts with other actions, and a null intent, are ignored.
        if (intent?.action != android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE) return

        val completedDownloadId = intent.getLongExtra(
            android.app.DownloadManager.EXTRA_DOWNLOAD_ID,
            -1L
        )
        // -1 is the fallback when the extra is absent, so a missing id stops here without any
        // message.
        if (completedDownloadId == -1L) return

        val prefs = context.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE)
        val savedDownloadId = prefs.getLong("apk_download_id", -1L)
        val savedFilePath = prefs.getString("apk_download_path", null)

        // Only the download whose id was saved triggers installation; with nothing saved,
        // savedDownloadId is -1, which cannot equal an id that passed the previous check.
        if (completedDownloadId != savedDownloadId) return

        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE)
                as android.app.DownloadManager

        val query = android.app.DownloadManager.Query()
            .setFilterById(completedDownloadId)

        val cursor = downloadManager.query(query)
        // A null cursor or an empty result, such as a download that was removed, is reported as a
        // query failure.
        if (cursor == null || !cursor.moveToFirst()) {
            cursor?.close()
            Toast.makeText(context, "No se pudo consultar la descarga", Toast.LENGTH_LONG).show()
            return
        }

        val status = cursor.getInt(
            cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_STATUS)
        )

        val reason = cursor.getInt(
            cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_REASON)
        )

        // The cursor is closed here, before any of the returns below, because only status and
        // reason are read from it.
        cursor.close()

        // The reason is shown as the raw DownloadManager code, not translated to text.
        if (status != android.app.DownloadManager.STATUS_SUCCESSFUL) {
            Toast.makeText(
                context,
                "La descarga no terminó correctamente. Código: $reason",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        if (savedFilePath.isNullOrBlank()) {
            Toast.makeText(context, "No se encontró la ruta del APK", Toast.LENGTH_LONG).show()
            return
        }

        val apkFile = File(savedFilePath)

        if (!apkFile.exists()) {
            Toast.makeText(context, "El archivo APK no existe", Toast.LENGTH_LONG).show()
            return
        }

        // Without this permission, the user is sent to this app's unknown-sources settings and the
        // method returns; nothing here retries the install after the permission is granted.
        if (!context.packageManager.canRequestPackageInstalls()) {
            val settingsIntent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${context.packageName}")
            ).apply {
                // Required because the activity is started from a receiver context rather than an
                // activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(settingsIntent)

            Toast.makeText(
                context,
                "Habilita instalar apps desconocidas y vuelve a intentar",
                Toast.LENGTH_LONG
            ).show()

            return
        }

        try {
            // The authority must match a FileProvider declared as "<package>.fileprovider" whose
            // paths cover apkFile; otherwise getUriForFile throws and the catch shows the error
            // message.
            val apkUri: Uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apkFile
            )

            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(
                    apkUri,
                    "application/vnd.android.package-archive"
                )
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Lets the installer read the content URI returned by the FileProvider.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            context.startActivity(installIntent)

        } catch (e: Exception) {
            Toast.makeText(
                context,
                "No se pudo abrir el instalador: ${e.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
