/*
 * Launches MainActivity with a saved session while the StubBackend runs. The licence check must
 * refuse the session and show the suspended screen. After "Cerrar sesión", the saved domain,
 * token, user id and area id must all be cleared. The last service start must also carry
 * PusherForegroundService.ACTION_CLEAR_SOCKET.
 */
package com.talsadex.talsadex_food

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.talsadex.talsadex_food.Printer.PusherForegroundService
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 1 with a saved domain: the licence check is refused, the suspended screen ends the session. */
@RunWith(RobolectricTestRunner::class)
class SuspendedTest {
    private val backend = StandInBackend()
    private val compose = createEmptyComposeRule()
    /**
     * The backend rule is outermost, so it starts before the compose rule and stops after it. The
     * saved session takes its fqdn from the running backend.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun refusedLicenceShowsSuspendedScreenAndLogoutGoesToDomainScreen() {
        // Saved before launch, so the start finds a domain and a token and runs the licence check
        // instead of the new-install path.
        TestSupport.saveSession()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Sistema suspendido o bloqueado")
            compose.onNodeWithText("Cerrar sesión").performClick()
            waitForText("Configurar dominio")

            val app = TestSupport.app
            assertNull(getSavedFqdn(app))
            assertNull(GetAppPreferences.getSavedToken(app))
            assertNull(GetAppPreferences.getSavedId(app))
            assertNull(GetAppPreferences.getSaveAreaId(app))
            // The socket service is told to drop the socket.
            val started = generateSequence { shadowOf(app).nextStartedService }.toList()
            assertEquals(PusherForegroundService.ACTION_CLEAR_SOCKET, started.last().action)
        }
    }
}
