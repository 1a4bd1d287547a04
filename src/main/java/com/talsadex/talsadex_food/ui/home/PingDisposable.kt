package com.talsadex.talsadex_food.ui.home

import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult

class PingDisposable(private val handler: Handler,
                     private val runnable: PingRunnable) : DisposableEffectResult {
    /**
     * Removes only pending posts of this runnable; a ping already running on IO still posts its
     * result afterwards.
     */
    override fun dispose() {
        // Cancelar las actualizaciones cuando el componente se destruya
        handler.removeCallbacks(runnable)
    }
}
