package com.talsadex.talsadex_food

import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.view.captureToBitmap
import com.talsadex.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The app's start command (README): the stand-in backend first (https://localhost, port 443, or a
 * free port when 443 cannot be bound), then MainActivity with MyApp as a new install; after the
 * splash it prints the texts of the screen reached and saves target/start-screen.png (only with
 * -Drobolectric.graphicsMode=NATIVE, which needs nativeruntime's x86_64 library).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        runCatching { StubBackend.start(443) }.getOrElse { StubBackend.start(0) }
        System.setProperty("talsadex.domain.suffixes", "." + StubBackend.fqdn)
        System.setProperty("talsadex.ping.host", "127.0.0.1")
        println("Stand-in backend: ${StubBackend.baseUrl}")
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                // The splash shows no text; the first texts belong to the screen it navigates to.
                compose.waitUntil(20_000) { texts().isNotEmpty() }
                compose.waitForIdle()
                println("---- Screen reached ----")
                texts().forEach { println(it) }
                println("------------------------")
                if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
                    var view: android.view.View? = null
                    scenario.onActivity { view = it.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) }
                    val bitmap = runBlocking { view!!.captureToBitmap() }
                    val png = File("target/start-screen.png")
                    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Screenshot: ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
                } else {
                    println("Screenshot skipped: needs -Drobolectric.graphicsMode=NATIVE (x86_64 Linux only)")
                }
            }
        } finally {
            StubBackend.stop()
        }
    }

    private fun texts(): List<String> = compose.onAllNodes(!isRoot(), useUnmergedTree = true)
        .fetchSemanticsNodes()
        .flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        }
        .filter { it.isNotBlank() }
}
