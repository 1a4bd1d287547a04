/*
 * Runs the remote-printing connection as a foreground service, while the connection itself lives
 * in PusherManager rather than in the service. Every start first shows the ongoing notification.
 * It then either tears the connection down and stops, or connects with the channel and key from
 * the intent. A start without both extras only keeps the service in the foreground.
 */
package com.talsadex.talsadex_food.Printer

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.talsadex.talsadex_food.R

/**
 * Keeps the print socket alive in the foreground: a start with the SOCKET_CHANNEL and APP_KEY
 * extras connects PusherManager to that channel; ACTION_CLEAR_SOCKET disconnects and stops.
 */
class PusherForegroundService : Service() {

    /**
     * Every startForeground call reuses NOTIFICATION_ID, so repeated starts update one
     * notification instead of adding more. CHANNEL_ID must match the channel that
     * buildNotification creates.
     */
    companion object {
        const val ACTION_CLEAR_SOCKET = "com.talsadex.talsadex_food.action.CLEAR_SOCKET"
        private const val CHANNEL_ID = "pusher_service"
        private const val NOTIFICATION_ID = 4201
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every start came through startForegroundService, so the service goes to the foreground
        // first, whatever the action.
        startForeground(NOTIFICATION_ID, buildNotification())

        // The service disconnects before stopping, and START_NOT_STICKY keeps the system from
        // recreating it after this stop.
        if (intent?.action == ACTION_CLEAR_SOCKET) {
            PusherManager.disconnect()
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }

        val channel = intent?.getStringExtra("SOCKET_CHANNEL")
        val appKey = intent?.getStringExtra("APP_KEY")
        // Both extras must be non-null and non-blank. If either one fails, no connect call is made
        // and the earlier connection state in PusherManager is left as it was.
        if (!channel.isNullOrBlank() && !appKey.isNullOrBlank()) {
            PusherManager.connect(appKey, channel, this) { event ->
                Log.d("PusherService", "Evento recibido: $event")
            }
        }
        // If the process is killed, the system restarts the service and redelivers this intent, so
        // the connect call runs again with the same channel and key.
        return START_REDELIVER_INTENT
    }

    private fun buildNotification() = run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Impresión remota", NotificationManager.IMPORTANCE_LOW)
            )
        }
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.puntos)
            .setContentTitle("Talsadex Food")
            .setContentText("Conectado para impresión remota")
            .setOngoing(true)
            .build()
    }
}
