/*
 * Immutable description of a Bluetooth printer, with connection and pairing flags defaulting to
 * false.
 */
package com.talsadex.talsadex_food.viewModel

import android.bluetooth.BluetoothDevice

data class PrinterDevice(
    val name: String,
    val address: String,
    val isConnected: Boolean = false,
    val isPaired: Boolean = false,
    val bluetoothDevice: BluetoothDevice? = null
)
