package com.talsadex.talsadex_food.ui.print.usb

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.viewModel.UsbViewModel

/**
 * Elemento que renderiza la lista de dispositivos USB.
 *
 * @property viewModel ViewModel del módulo USB.
 * @constructor Crea la lista de dispositivos.
 */
internal class DeviceListItem(
    private val viewModel: UsbViewModel
) {
    /**
     * Renderiza la lista de dispositivos disponibles.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // devices is passed as it is, without .value. Selection and scanning are read from State
        // here, so their changes trigger recomposition.
        val devices = viewModel.devices
        val selectedDevice = viewModel.selectedDevice.value
        val isScanning = viewModel.isScanning.value

        // Selecting a device only updates the ViewModel. Connecting is a separate step on the
        // control panel.
        CompactDeviceList(
            devices = devices,
            selectedDevice = selectedDevice,
            isScanning = isScanning,
            onDeviceSelect = { device -> viewModel.selectDevice(device) }
        )
    }
}
