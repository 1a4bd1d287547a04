/*
 * UI tests of MainActivity with nothing saved. The splash leads to the domain screen, and
 * verifying a subdomain whose server cannot be reached shows the connection error.
 */
package com.talsadex.talsadex_food

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

/** Job 1 (start as a new install) and the domain screen with no server reachable. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Polls the semantics tree until some node's text equals this string exactly, and fails after
     * 15 seconds.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun newInstallGoesFromSplashToDomainScreen() {
        waitForText("Configurar dominio")
        compose.onNodeWithText("Subdominio").assertExists()
        compose.onNodeWithText("Verificar").assertExists()
    }

    @Test
    fun verifyWithNoServerReachableShowsConnectionError() {
        // A port of this machine where nothing listens.
        val closedPort = ServerSocket(0).use { it.localPort }
        // The domain screen joins this suffix to the typed subdomain, so "demo" points at a local
        // port where nothing listens.
        System.setProperty("talsadex.domain.suffixes", ".localhost:$closedPort")
        waitForText("Configurar dominio")
        compose.onNodeWithText("Subdominio").performTextInput("demo")
        compose.onNodeWithText("Verificar").performClick()
        waitForText("Error de conexión. Intente nuevamente")
    }
}
