/*
 * Renders a Bluetooth printer row's action label as a small body-style Text inside a row.
 */
package com.talsadex.talsadex_food.ui.print.bluetooth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.talsadex.talsadex_food.viewModel.PrinterDevice

class BluetoothDeviceItemButtonLabel(private val device: PrinterDevice) {
    @Composable
    operator fun RowScope.invoke() {
        // isConnected is checked before isPaired, so a device that is both connected and paired
        // shows the disconnect label.
        Text(text = if (device.isConnected) "Desconectar" else if (device.isPaired) "Conectar" else "Emparejar", style = MaterialTheme.typography.bodySmall)
    }
}
