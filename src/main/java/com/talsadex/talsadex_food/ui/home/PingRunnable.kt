/*
 * Repeating task that pings a host on an IO coroutine, posts the result back through the handler
 * into the state, and reschedules itself.
 */
package com.talsadex.talsadex_food.ui.home

import android.os.Handler
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PingRunnable(
    private val handler: Handler,
    private val pingResult: MutableState<Pair<Int?, String>>
) : Runnable {

    override fun run() {
        CoroutineScope(Dispatchers.IO).launch {
            // The host comes from a system property, falling back to a fixed default.
            val latencyPair = pingServer(System.getProperty("talsadex.ping.host") ?: "8.8.8.8")
            handler.post {
                pingResult.value = latencyPair
            }
        }
        // Programar la siguiente actualización en 5 segundos
        handler.postDelayed(this, 5000)
    }
}
