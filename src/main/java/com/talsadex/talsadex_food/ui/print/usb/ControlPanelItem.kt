package com.talsadex.talsadex_food.ui.print.usb

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.talsadex.talsadex_food.viewModel.UsbViewModel

/**
 * Elemento que renderiza el panel de control principal.
 *
 * @property viewModel ViewModel del módulo USB.
 * @property serviceIsConnected Estado de conexión de la impresora.
 * @constructor Crea el panel de control con botones de acción.
 */
internal class ControlPanelItem(
    private val viewModel: UsbViewModel,
    private val serviceIsConnected: State<Boolean>
) {
    /**
     * Renderiza el panel de control con todas las acciones disponibles.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The connection flag comes from the service's State, not from the ViewModel. The buttons
        // therefore reflect the printer's real state.
        val isConnected = serviceIsConnected.value
        // Only whether a device exists is passed on, not the device itself. connect() is expected
        // to use the ViewModel's current selection.
        val hasSelectedDevice = viewModel.selectedDevice.value != null
        val isScanning = viewModel.isScanning.value

        // Every action is passed as a lambda that calls the ViewModel. The panel itself holds no
        // state and does not decide what each action does.
        MainControlPanel(
            isConnected = isConnected,
            hasSelectedDevice = hasSelectedDevice,
            isScanning = isScanning,
            onScan = { viewModel.discoverDevices() },
            onConnect = { viewModel.connect() },
            onDisconnect = { viewModel.disconnect() },
            onPrintTest = { viewModel.printTest() }
        )
    }
}
