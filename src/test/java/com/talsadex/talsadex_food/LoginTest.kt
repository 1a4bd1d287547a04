/*
 * Robolectric tests of PIN login. Each test saves a domain, composes LoginScreen in a NavHost
 * whose only other route is an empty cash screen, taps the PIN on the keypad and confirms. A
 * cashier PIN must store every session value from the server's reply and move to cash. A wrong PIN
 * must show the server's message, stay on login and store no token. FloatingMessageProvider wraps
 * the content so the screen's messages have a host to appear in.
 */
package com.talsadex.talsadex_food

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageProvider
import com.talsadex.talsadex_food.ui.login.LoginScreen
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.robolectric.annotation.Config

/** Job 4: PIN login, started at the login screen (behind the licence check). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginTest {
    private val backend = StandInBackend()
    private val compose = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(backend)
        .around(RegisterActivities(ComponentActivity::class.java)).around(compose)
    private lateinit var nav: NavHostController

    private fun loginWith(pin: String) {
        // The domain is saved before setContent, so it is already there on the first composition.
        TestSupport.saveFqdn()
        compose.setContent {
            FloatingMessageProvider {
                nav = rememberNavController()
                NavHost(nav, startDestination = "loginScreen") {
                    composable("loginScreen") { LoginScreen(nav) }
                    composable("cash") {}
                }
            }
        }
        // Each digit taps the clickable node whose whole text is that digit, so plain labels with
        // the same text are skipped. For "1234" the keys 1, 2, 3 and 4 are tapped in that order.
        pin.forEach { compose.onNode(hasText(it.toString()) and hasClickAction()).performClick() }
        // The confirm key is found by its content description, not by text.
        compose.onNodeWithContentDescription("Confirmar").performClick()
    }

    @Test
    fun cashierPinSavesTheSessionAndGoesToCash() {
        loginWith("1234")
        // The main looper is idled on each poll so that the navigation to cash can run.
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); nav.currentDestination?.route == "cash" }
        val app = TestSupport.app
        // Each value is read back through the same GetAppPreferences getters the app uses, so a
        // key written under a different name or type fails here.
        assertEquals("tok-caja-0001", GetAppPreferences.getSavedToken(app))
        assertEquals(1, GetAppPreferences.getSavedId(app))
        assertEquals(1, GetAppPreferences.getSavedEstablishmentId(app))
        assertEquals(1, GetAppPreferences.getSaveAreaId(app))
        assertEquals("Carla Caja", GetAppPreferences.getSavedName(app))
        assertEquals("CAJA", GetAppPreferences.getSaveWorkerTypeName(app))
        assertEquals("logo_demo.png", GetAppPreferences.getSaveEstablishmentLogo(app))
    }

    @Test
    fun wrongPinShowsTheServersMessage() {
        loginWith("9999")
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText("El PIN ingresado no es válido")).fetchSemanticsNodes().isNotEmpty()
        }
        // A rejected PIN must not navigate away from login.
        assertEquals("loginScreen", nav.currentDestination?.route)
        // No token is stored when login fails.
        assertNull(GetAppPreferences.getSavedToken(TestSupport.app))
    }
}
