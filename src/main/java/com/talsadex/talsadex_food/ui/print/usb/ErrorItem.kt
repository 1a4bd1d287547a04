package com.talsadex.talsadex_food.ui.print.usb

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.viewModel.UsbViewModel

/**
 * Elemento que muestra un mensaje de error.
 *
 * @property viewModel ViewModel del módulo USB.
 * @constructor Crea el componente de visualización de errores.
 */
internal class ErrorItem(
    private val viewModel: UsbViewModel
) {
    /**
     * Renderiza el mensaje de error si existe.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        val errorMessage = viewModel.errorMessage.value
        // When there is no message, nothing is rendered, so the item takes up no space in the
        // list.
        errorMessage?.let { error ->
            CompactErrorCard(message = error)
        }
    }
}
