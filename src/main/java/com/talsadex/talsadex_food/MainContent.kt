/*
 * Builds the app's root Compose tree: a themed wrapper, a floating-message provider, a full-size
 * Scaffold and a NavHost that maps string routes to screens. Navigation starts at the splash
 * route, which is the only place the caller's update flag is used. Most screens get the shared
 * NavController so they can move between routes themselves. Some routes read the saved name or
 * token from app preferences while composing, and several get view models through viewModel(),
 * which NavHost scopes to that route's back-stack entry.
 */
package com.talsadex.talsadex_food

import com.talsadex.talsadex_food.ui.items.ItemsScreen
import com.talsadex.talsadex_food.ui.items.product.CreateProductScreen
import com.talsadex.talsadex_food.ui.items.product.ListProductScreen
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageProvider
import com.talsadex.talsadex_food.ui.cash.CashParent
import com.talsadex.talsadex_food.ui.home.HomeScreen
import com.talsadex.talsadex_food.ui.invoice.InvoiceScreen
import com.talsadex.talsadex_food.ui.login.LoginScreen
import com.talsadex.talsadex_food.ui.qotations.QotationsScreen
import com.talsadex.talsadex_food.ui.print.PrintScreen
import com.talsadex.talsadex_food.ui.suspended.SuspendedScreen
import com.talsadex.talsadex_food.ui.theme.Talsadex_appTheme
import com.talsadex.talsadex_food.ui.update.UpdateScreen
import com.talsadex.talsadex_food.ui.verifier.MainScreen
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences

/**
 * openUpdateScreen is read again on each recomposition of the splash route, so a changed value
 * reaches SplashScreen as well.
 */
@Composable
fun MainContent(openUpdateScreen: Boolean) {
    Talsadex_appTheme{
        // The inner MaterialTheme copies whatever scheme Talsadex_appTheme provides and overrides
        // only these colors, so any slot not listed here keeps the outer theme's value.
        MaterialTheme(
            colorScheme = MaterialTheme.colorScheme.copy(
                primary = Color(0xFF073F68),
                onPrimary = Color.White,
                secondary = Color(0xFF4A9CFF),
                onSecondary = Color.White,
                background = Color(0xFFF2F9FF),
                onBackground = Color(0xFF333333),
                surface = Color(0xFFF8FAFC),
                onSurface = Color(0xFF1E293B),
                surfaceVariant = Color(0xFFE2E8F0),
            )) {
            // The provider sits above the NavHost, so every destination below composes inside it.
            FloatingMessageProvider{
                // rememberNavController keeps one controller across recompositions; recreating it
                // would reset the back stack to the start route.
                val navController = rememberNavController()
                // The Scaffold's padding goes to the NavHost, and the white background there
                // covers the theme's light-blue background color for all screens.
                Scaffold(
                    modifier = Modifier.fillMaxSize()
                ) { padding ->
                    NavHost(
                        navController = navController,
                        startDestination = "splashScreen",
                        modifier = Modifier.padding(padding).background(Color.White)
                    ) {
                        composable("splashScreen") {
                            SplashScreen(navController, forceUpdateScreen = openUpdateScreen)
                        }
                        composable("suspendScreen") {
                            SuspendedScreen(navController)
                        }
                        composable("mainScreen") {
                            MainScreen(navController)
                        }
                        composable("updateScreen") {
                            // UpdateScreen gets no NavController, so the shown code gives this
                            // route no way to navigate onward.
                            UpdateScreen(viewModel())
                        }
                        composable("loginScreen") {
                            LoginScreen(navController)
                        }
                        composable("cash") {
                            CashParent(navController)
                        }
                        // "cash" and "cashes" both show CashParent, but each route gets its own
                        // back-stack entry and its own view model scope.
                        composable("cashes") {
                            CashParent(navController)
                        }
                        composable("homeScreen") {
                            // orEmpty turns a missing saved name into "", so HomeScreen never
                            // receives null.
                            HomeScreen(GetAppPreferences.getSavedName(LocalContext.current).orEmpty(), navController)
                        }
                        composable("invoices") {
                            // Each viewModel() call takes its type from the matching InvoiceScreen
                            // parameter, and both are scoped to this route's entry.
                            InvoiceScreen(navController, viewModel(), viewModel())
                        }
                        composable("print") {
                            PrintScreen(navController)
                        }
                        composable("qotations") {
                            QotationsScreen(navController, viewModel())
                        }
                        // The {id} placeholder takes a path segment as a string argument, so
                        // navigating to credit_note/42 puts "42" under id in the backStackEntry.
                        // The route object gets the animated content scope and that entry.
                        composable("credit_note/{id}") { backStackEntry ->
                            CreditNoteRoute(navController)(this, backStackEntry)
                        }
                        composable("generateCpe/{id}") { backStackEntry ->
                            GenerateCpeRoute(navController)(this, backStackEntry)
                        }
                        // This route has no placeholder, so its entry carries no path argument.
                        composable("paymentQotation") { backStackEntry ->
                            QuotationFormRoute(navController)(this, backStackEntry)
                        }
                        composable("items") {
                            ItemsScreen(navController)
                        }
                        composable("listProduct") {
                            ListProductScreen(navController)
                        }
                        composable("createProduct") {
                            // As with the home route, a missing saved token is passed on as an
                            // empty string instead of null.
                            CreateProductScreen(navController, token = GetAppPreferences.getSavedToken(LocalContext.current).orEmpty())
                        }
                    }
                }
            }
        }
    }
}
