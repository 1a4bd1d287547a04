/*
 * Opens MainActivity straight on the update screen through the open_update_screen extra, with the
 * StubBackend's fqdn saved, and follows an APK update end to end. The screen shows the newest
 * version and enqueues a DownloadManager request. It stores the request's id and destination path
 * in app_update_prefs. The test then does the system's part: it fetches the file, writes it to
 * that path and marks the request finished. A DOWNLOAD_COMPLETE broadcast with the same id must
 * then start an install VIEW intent for a FileProvider uri.
 */
package com.talsadex.talsadex_food

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.talsadex.stubs.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** Job 3: the update screen loads the newest version, downloads it, and the receiver opens the installer. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val backend = StandInBackend()
    private val compose = createEmptyComposeRule()
    /**
     * The backend starts before the compose rule and stops after it, so the update check has a
     * server for the whole test.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        // Matches nodes whose text contains the string, not only nodes whose whole text equals it.
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun updateScreenDownloadsTheApkAndHandsItToTheInstaller() {
        val app = TestSupport.app
        TestSupport.saveFqdn()
        val intent = Intent(app, MainActivity::class.java).putExtra("open_update_screen", true)
        ActivityScenario.launch<MainActivity>(intent).use {
            waitForText("Nueva versión: 1.6")
            compose.onNodeWithText("Descargar actualización").performClick()

            val prefs = app.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE)
            // The id saved when the screen enqueued the download. The same id is looked up in the
            // shadow DownloadManager and sent in the broadcast below.
            val id = prefs.getLong("apk_download_id", -1L)
            val dm = app.getSystemService(DownloadManager::class.java)
            val request = shadowOf(shadowOf(dm).getRequest(id))
            assertEquals("${StubBackend.baseUrl}/apks/talsadex-food-1.6.apk", request.uri.toString())

            // What the system's DownloadManager does: fetch the file to the destination and finish.
            val apk = URL(request.uri.toString()).readBytes()
            // The shadow DownloadManager fetches nothing itself. The bytes go to the path the
            // screen saved, and the size, progress and status set below are what the screen reads
            // to show "Descarga completa".
            File(prefs.getString("apk_download_path", null)!!).writeBytes(apk)
            request.totalSize = apk.size.toLong()
            request.bytesSoFar = apk.size.toLong()
            request.status = DownloadManager.STATUS_SUCCESSFUL
            waitForText("Descarga completa")

            // Install requests are allowed before the broadcast, so the receiver's install step
            // can be reached.
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.packageName).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            // The broadcast is delivered on the main looper, so idling it runs the receiver before
            // the started activity is read.
            shadowOf(Looper.getMainLooper()).idle()
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("${app.packageName}.fileprovider", install.data!!.authority)
            // The installer gets read access to the content uri through this flag.
            assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }
    }
}
