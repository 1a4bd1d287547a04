/*
 * Builds the lazy-list content for one printer device: it looks the device up by index and hands
 * BluetoothDeviceItem its selection state and callbacks bound to that device.
 */
package com.talsadex.talsadex_food.ui.print.bluetooth

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.talsadex.talsadex_food.viewModel.PrinterDevice

class DevicesListItemContent(
    private val items: List<PrinterDevice>,
    private val selectedDevice: PrinterDevice?,
    private val onDeviceSelect: (PrinterDevice) -> Unit,
    private val onDeviceConnect: (PrinterDevice) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val device = items[index]
        // Selection is an equality test against selectedDevice, so a null selection never marks a
        // row.
        BluetoothDeviceItem(device, selectedDevice == device, { onDeviceSelect(device) }, { onDeviceConnect(device) })
    }
}
