/*
 * Shows a live network-latency badge. A main-thread Handler runs a runnable every 5 seconds. The
 * runnable starts a reachability check on the IO dispatcher and posts the result back into Compose
 * state. PingIndicator maps the measured milliseconds to a color, an icon and a label. A
 * DisposableEffect starts the loop on entering composition and removes pending callbacks on
 * leaving.
 */
package com.talsadex.talsadex_food.ui.components

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NetworkWifi3Bar
import androidx.compose.material.icons.filled.SignalWifi4Bar
import androidx.compose.material.icons.filled.SignalWifiBad
import androidx.compose.material.icons.filled.SignalWifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun ConnectionIndicator(modifier: Modifier = Modifier) {
    // Null until the first check finishes; first is the latency in ms, or null when unreachable,
    // and second is a status text that PingIndicator does not display.
    var ping by remember { mutableStateOf<Pair<Int?, String>?>(null) }

    // Maneja el runnable para el ping periódico
    val handler = remember { Handler(Looper.getMainLooper()) }
    // Remembering one runnable instance lets removeCallbacks in onDispose match the same object
    // that was posted.
    val pingRunnable = remember {
        object : Runnable {
            override fun run() {
                // The network call runs off the main thread, and handler.post brings the result
                // back so the state write happens on the main looper.
                CoroutineScope(Dispatchers.IO).launch {
                    val result = pingServer(System.getProperty("talsadex.ping.host") ?: "8.8.8.8")
                    handler.post { ping = result }
                }
                // Rescheduling happens at once rather than after the check, so a new check starts
                // every 5 s even while one is still waiting on its timeout.
                handler.postDelayed(this, 5000)
            }
        }
    }

    // Keyed on Unit, so the loop starts once per entry into composition.
    DisposableEffect(Unit) {
        handler.post(pingRunnable)
        onDispose { handler.removeCallbacks(pingRunnable) }
    }

    PingIndicator(ping, modifier)
}

@Composable
private fun PingIndicator(
    pair: Pair<Int?, String>?,
    modifier: Modifier = Modifier
) {
    // Before the first result, ms is null, so the badge shows the gray off icon and "Sin red",
    // just like a failed check.
    val ms = (pair ?: (null to "Verificando...")).first
    // Example: 85 ms gives green and full bars, 150 ms gives amber, and 200 ms or more gives red.
    val (color, icon) = when {
        ms == null -> Color.Gray to Icons.Default.SignalWifiOff
        ms < 100   -> Color(0xFF4CAF50) to Icons.Default.SignalWifi4Bar
        ms < 200   -> Color(0xFFFFC107) to Icons.Default.NetworkWifi3Bar
        else       -> Color(0xFFF44336) to Icons.Default.SignalWifiBad
    }
    val text = if (ms == null) "Sin red" else "$ms ms"

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = "Estado de conexión",
            modifier = Modifier.size(20.dp),
            tint = color
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(text, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

private fun pingServer(ipAddress: String): Pair<Int?, String> {
    try {
        val start = System.currentTimeMillis()
        // The elapsed time also covers name resolution in getByName, and isReachable waits up to
        // 2000 ms.
        val isReachable: Boolean = InetAddress.getByName(ipAddress).isReachable(2000)
        return if (isReachable) {
            val end = System.currentTimeMillis()
            Pair((end - start).toInt(), "Conectado")
        } else {
            Pair(null, "Sin conexión")
        }
    } catch (e: Exception) {
        // Any exception, including an unknown host, yields null latency, which shows as no
        // network.
        return Pair(null, "Error de red ${e.message}")
    }
}
