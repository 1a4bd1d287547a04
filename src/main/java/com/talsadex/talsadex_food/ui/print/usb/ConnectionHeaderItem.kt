package com.talsadex.talsadex_food.ui.print.usb

import android.hardware.usb.UsbDevice
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.talsadex.talsadex_food.viewModel.UsbViewModel

/**
 * Elemento de encabezado que muestra el estado de conexión del dispositivo.
 *
 * @property viewModel ViewModel del módulo USB.
 * @property serviceIsConnected Estado de conexión de la impresora.
 * @property serviceConnectedDevice Dispositivo conectado actualmente.
 * @constructor Crea el encabezado de conexión.
 */
internal class ConnectionHeaderItem(
    private val viewModel: UsbViewModel,
    private val serviceIsConnected: State<Boolean>,
    private val serviceConnectedDevice: State<UsbDevice?>
) {
    /**
     * Renderiza el encabezado con la información de conexión.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading both State values here subscribes this item to them. The header recomposes
        // whenever the service's connection or device changes.
        val isConnected = serviceIsConnected.value
        val device = serviceConnectedDevice.value
        // The service's device takes priority. When it is null, the name falls back to the device
        // selected in the ViewModel, so the name can show even while disconnected. If both are
        // null, the header receives a null name.
        val deviceName = device?.deviceName ?: viewModel.selectedDevice.value?.deviceName
        CompactHeader(
            isConnected = isConnected,
            deviceName = deviceName
        )
    }
}
