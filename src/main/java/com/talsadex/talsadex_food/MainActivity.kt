/*
 * Starts the app in four steps: the activity applies the saved orientation, asks for notification
 * permission on newer Android versions, starts PusherForegroundService twice (once plainly, once
 * with a printer-preload action), and passes an optional open-update flag into Compose.
 * SplashScreen then picks the first destination: the update screen when forced, the main screen
 * when no domain is saved, the suspend screen when the login status check reports inactive, and
 * otherwise the update or login screen once the update query answers. isServerVersionGreater makes
 * the numeric version comparison behind that last choice. Every navigation out of the splash pops
 * the splash entry inclusively, so Back never returns to it.
 */
package com.talsadex.talsadex_food

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.talsadex.talsadex_food.Printer.PusherForegroundService
import com.talsadex.talsadex_food.Printer.PusherManager
import com.talsadex.talsadex_food.models.api.AppUpdate
import com.talsadex.talsadex_food.ui.components.footer.extractBaseDomain
import com.talsadex.talsadex_food.ui.theme.Talsadex_appTheme
import com.talsadex.talsadex_food.util.OrientationManager
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.AppUpdateViewModel
import com.talsadex.talsadex_food.viewModel.suspended.LoginStatuViewModel
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs ahead of super.onCreate, so the saved orientation is already requested before the
        // base activity sets up its window.
        OrientationManager.applySavedOrientation(this) // 🔧 aplica orientación inmediatamente al crear
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        requestNotificationPermissionIfNeeded()
        val serviceIntent = Intent(this, PusherForegroundService::class.java)
        // On Android 8 and later, a service started this way must call startForeground shortly
        // after it starts, or the system stops it.
        ContextCompat.startForegroundService(this, serviceIntent)

        // If the service is already running, this second start reaches the same instance's
        // onStartCommand carrying the preload action, so no second service is created.
        val preloadIntent = Intent(this, PusherForegroundService::class.java).apply {
            action = "com.talsadex.talsadex_food.action.PRELOAD_PRINTERS"
        }
        // Delivered as a start command: the intent names the service class, which no broadcast
        // reaches.
        ContextCompat.startForegroundService(this, preloadIntent)
        // Verificar si se pidió abrir la pantalla de actualización
        val openUpdate = intent.getBooleanExtra("open_update_screen", false)

        setContent {

            MainContent(openUpdateScreen = openUpdate)
        }
    }
    /**
     * Runs on every return to the foreground, so PusherManager gets the current instance again
     * after a recreation such as a rotation.
     */
    override fun onResume() {
        super.onResume()

        // Actualizar la referencia de activity en PusherManager
        PusherManager.setActivity(this)
        Log.d("MainActivity", "🔄 MainActivity reanudada - Actualizando PrinterManager")
    }
    /**
     * Registered in a property initializer, which runs when the activity is constructed and
     * therefore before onCreate, as registerForActivityResult requires; the callback only logs the
     * outcome.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            Log.d("MainActivity", "✅ Permiso de notificaciones concedido")
        } else {
            Log.d("MainActivity", "❌ Permiso de notificaciones denegado")
        }
    }

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); below that, no
        // request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1001) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                // ✅ El usuario dio permiso
            } else {
                // ❌ El usuario lo denegó
            }
        }
    }
}

/**
 * Chooses the first screen using two effects. The first runs once after a one-second pause and
 * handles the forced-update, no-domain and licence cases. The second reacts to the update query's
 * LiveData state and routes to the update or login screen; the spinner stays visible until one of
 * them navigates.
 */
@Composable
fun SplashScreen(
    navController: NavController,
    appUpdateViewModel: AppUpdateViewModel = viewModel(),
    forceUpdateScreen: Boolean = false
) {
    val context = LocalContext.current
    val isLoading by appUpdateViewModel.isLoading.observeAsState(false)
    val currentVersion by appUpdateViewModel.currentVersion.observeAsState("")
    val appUpdate by appUpdateViewModel.appUpdate.observeAsState()
    val error by appUpdateViewModel.error.observeAsState()

    // remember keeps the domain read from preferences across recompositions instead of reading
    // storage on each one.
    val domain = remember { getSavedFqdn(context) }
    val nit = extractBaseDomain(domain)
    val loginStatuViewModel: LoginStatuViewModel = viewModel()
    var canCheckUpdate by remember { mutableStateOf(false) }

    // Paso 1: Verificar acceso por defecto (licencia activa)
    LaunchedEffect(Unit) {
        delay(1000) // Mostrar splash brevemente

        // A forced request skips both the licence check and the update query.
        if (forceUpdateScreen) {
            navController.navigate("updateScreen") {
                popUpTo("splashScreen") { inclusive = true }
            }
        } else {
            // The licence check needs a domain, so with none saved the user goes straight to the
            // main screen.
            if (domain.isNullOrBlank()) {
                navController.navigate("mainScreen") {
                    popUpTo("splashScreen") { inclusive = true }
                }
            } else {
                // Only an active status starts the update query, whose loading, result and error
                // values feed the second effect.
                loginStatuViewModel.checkLoginStatus(domain) { isActive, message ->
                    if (isActive) {
                        Log.d("SplashScreen", "✅ Sistema activo, verificando actualización")
                        canCheckUpdate = true
                        // Paso 2: Verificar actualización
                        appUpdateViewModel.recordsUpdate(nit, "restaurant")
                    } else {
                        Log.e("SplashScreen", "⛔ Sistema suspendido/bloqueado: $message")
                        navController.navigate("suspendScreen") {
                            popUpTo("splashScreen") { inclusive = true }
                        }
                    }
                }
            }
        }
    }

    // Paso 3: Navegación post-actualización
    LaunchedEffect(isLoading, appUpdate, error, currentVersion) {
        // Keyed on all four observed values, so it reruns whenever any of them changes. It does
        // nothing while loading or when no domain is saved, because the first effect has already
        // navigated in that case.
        if (!domain.isNullOrBlank() && !isLoading) {
            val serverVersion = appUpdate?.data?.version?.trim()
            val localVersion = currentVersion.trim()

            // Goes to update only for a strictly greater server version. For example, server
            // 1.2.10 against local 1.2.9 goes to update, while equal versions fall through to
            // login.
            if (appUpdate != null && serverVersion != null && isServerVersionGreater(serverVersion, localVersion)) {
                navController.navigate("updateScreen") {
                    popUpTo("splashScreen") { inclusive = true }
                }
            } else if (appUpdate != null || error != null) {
                navController.navigate("loginScreen") {
                    popUpTo("splashScreen") { inclusive = true }
                }
            }
        }
    }

    // UI del Splash
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.primary),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = Color.White)
    }
}

/**
 * Compares the two strings segment by segment as integers. A non-numeric segment counts as 0, and
 * the shorter list is padded with zeros, so "1.2" equals "1.2.0" and "1.10" beats "1.9".
 */
internal fun isServerVersionGreater(serverVersion: String, localVersion: String): Boolean {
    // Limpiar y dividir las versiones
    val serverParts = serverVersion.split(".").map { it.toIntOrNull() ?: 0 }
    val localParts = localVersion.split(".").map { it.toIntOrNull() ?: 0 }
    val maxLength = maxOf(serverParts.size, localParts.size)

    for (i in 0 until maxLength) {
        val serverPart = serverParts.getOrNull(i) ?: 0
        val localPart = localParts.getOrNull(i) ?: 0
        // The first differing segment decides and later ones are not looked at, so 2.0 beats
        // 1.99.99; equal versions end in false.
        if (serverPart > localPart) return true
        if (serverPart < localPart) return false
    }
    return false // Son iguales
}

/**
 * Passes a directly constructed AppUpdateViewModel and leaves forceUpdateScreen at its default of
 * false.
 */
@Preview(showBackground = true)
@Composable
fun MainScreenPreview() {
    Talsadex_appTheme {
        SplashScreen(
            navController = rememberNavController(),
            appUpdateViewModel = AppUpdateViewModel()
        )
    }
}
