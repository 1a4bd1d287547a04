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
import androidx.core.content.ContextCompat
import com.talsadex.talsadex_food.Printer.PusherForegroundService
import com.talsadex.talsadex_food.Printer.PusherManager
import com.talsadex.talsadex_food.util.OrientationManager

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so the saved orientation takes effect as the window is
        // created, instead of after a first layout in the wrong orientation.
        OrientationManager.applySavedOrientation(this) // 🔧 aplica orientación inmediatamente al crear
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        requestNotificationPermissionIfNeeded()
        val serviceIntent = Intent(this, PusherForegroundService::class.java)
        // startForegroundService is used so the service may be started even when background-start
        // limits apply; the service then has to promote itself to the foreground.
        ContextCompat.startForegroundService(this, serviceIntent)

        val preloadIntent = Intent(this, PusherForegroundService::class.java).apply {
            action = "com.talsadex.talsadex_food.action.PRELOAD_PRINTERS"
        }
        // This is a broadcast, not a service start: the component set on the intent is the service
        // class, so delivery depends on how that class receives broadcasts.
        sendBroadcast(preloadIntent)
        // Verificar si se pidió abrir la pantalla de actualización
        val openUpdate = intent.getBooleanExtra("open_update_screen", false)

        setContent {

            AppContent(openUpdateScreen = openUpdate)
        }
    }
    override fun onResume() {
        super.onResume()

        // Actualizar la referencia de activity en PusherManager
        PusherManager.setActivity(this)
        Log.d("MainActivity", "🔄 MainActivity reanudada - Actualizando PrinterManager")
    }
    /**
     * Registered as a property initializer so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires.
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
        // POST_NOTIFICATIONS is only a runtime permission from API 33; on older versions no
        // request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1001 is inspected; the launcher above reports through its own callback
        // and does not arrive here.
        if (requestCode == 1001) {
            // An empty result array means the request was interrupted, so it is treated the same
            // as a denial.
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
