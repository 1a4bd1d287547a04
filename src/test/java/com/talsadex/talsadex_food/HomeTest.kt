/*
 * Robolectric test of HomeScreen with a saved session, hosted in a two-route NavHost on a fixed
 * phone-sized screen. The company name arrives from the backend, so the test waits for it before
 * checking the user line and the Caja tile. It then scrolls to the logout entry and clicks it. The
 * empty loginScreen route exists only as the destination that click must reach.
 */
package com.talsadex.talsadex_food

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.talsadex.talsadex_food.ui.home.HomeScreen
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.robolectric.annotation.Config

/** Job 6: the home menu with a saved session: company header, tiles, and "Cerrar Sesión" back to login. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeTest {
    private val backend = StandInBackend()
    private val compose = createComposeRule()
    /**
     * The rules start in order: backend, then RegisterActivities for ComponentActivity, then the
     * compose rule. They are torn down in reverse.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(backend)
        .around(RegisterActivities(ComponentActivity::class.java)).around(compose)
    /**
     * Assigned inside setContent, so it can be read only after the content is composed.
     */
    private lateinit var nav: NavHostController

    @Test
    fun homeShowsCompanyAndUserAndLogsOutToLogin() {
        TestSupport.saveSession()
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "homeScreen") {
                composable("homeScreen") { HomeScreen("Carla Caja", nav) }
                composable("loginScreen") {}
            }
        }
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Restaurante Demo")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Carla Caja - Administrador").assertExists()
        compose.onNodeWithText("Caja").assertExists()
        // On this screen size the logout entry can lie below the visible area. Scrolling the
        // scrollable container to it first makes the click land.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Cerrar Sesión"))
        compose.onNodeWithText("Cerrar Sesión").performClick()
        // Idling the main looper on each poll lets the navigation started by logout run before the
        // route is checked.
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); nav.currentDestination?.route == "loginScreen" }
    }
}
