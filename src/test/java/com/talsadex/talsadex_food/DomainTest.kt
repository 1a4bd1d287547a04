/*
 * Robolectric tests of domain setup in the full MainActivity. Each test enters a subdomain on the
 * domain screen and checks what gets saved. A known subdomain must save the server's fqdn and lead
 * back through the splash. An unknown one must show an error dialog with its message and leave no
 * fqdn saved.
 */
package com.talsadex.talsadex_food

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.talsadex.stubs.StubBackend
import com.talsadex.talsadex_food.util.getSavedFqdn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 2: configure the domain on the domain screen against the stand-in's central server. */
@RunWith(RobolectricTestRunner::class)
class DomainTest {
    private val backend = StandInBackend()
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The backend is the outer rule, so it starts before the compose rule launches the activity
     * and stops after the activity is finished.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Polls the semantics tree until some node has exactly this text, failing after 15 s. Server
     * replies arrive asynchronously, so every check waits this way.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun verify(subdomain: String) {
        // Waits for the screen title so the fields exist before typing into them.
        waitForText("Configurar dominio")
        compose.onNodeWithText("Subdominio").performTextInput(subdomain)
        compose.onNodeWithText("Verificar").performClick()
    }

    @Test
    fun knownSubdomainSavesTheServersFqdnAndGoesBackThroughTheSplash() {
        verify("demo")
        waitForText("Dominio verificado")
        assertEquals(StubBackend.fqdn, getSavedFqdn(TestSupport.app))
        compose.onNodeWithText("Continuar").performClick()
        // The splash runs the licence check again, which the stand-in refuses.
        waitForText("Sistema suspendido o bloqueado")
    }

    @Test
    fun unknownSubdomainShowsNotFound() {
        verify("nadie")
        waitForText("Error")
        compose.onNodeWithText("Aceptar").assertExists()
        compose.onAllNodes(hasText("Subdominio no encontrado")).fetchSemanticsNodes().isNotEmpty().let { assert(it) }
        // A failed check must leave the fqdn preference unset.
        assertNull(getSavedFqdn(TestSupport.app))
    }
}
