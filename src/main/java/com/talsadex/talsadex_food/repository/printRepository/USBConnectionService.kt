/*
 * Holds a single shared USB connection state. The device, the status text and a connected flag are
 * observable StateFlows, while the raw connection, interface and endpoint are fields that only
 * this object can write. Every change goes through updateConnectionState, which overwrites all
 * values at once. disconnect tears the connection down before resetting the state, and
 * getConnectionManager returns a snapshot only while the state counts as connected.
 */
package com.talsadex.talsadex_food.repository.printRepository

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object USBConnectionService {

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    private val _connectedDevice = MutableStateFlow<UsbDevice?>(null)
    val connectedDevice: StateFlow<UsbDevice?> = _connectedDevice.asStateFlow()

    private val _connectionStatus = MutableStateFlow<String?>(null)
    val connectionStatus: StateFlow<String?> = _connectionStatus.asStateFlow()

    // Mantener las referencias directas
    var usbEndpoint: UsbEndpoint? = null
        private set
    var usbConnection: UsbDeviceConnection? = null
        private set
    var usbInterface: UsbInterface? = null
        private set

    fun updateConnectionState(
        device: UsbDevice?,
        connection: UsbDeviceConnection?,
        usbInterface: UsbInterface?,
        endpoint: UsbEndpoint?,
        status: String?
    ) {
        this._connectedDevice.value = device
        this.usbConnection = connection
        this.usbInterface = usbInterface
        this.usbEndpoint = endpoint

        // Solo considerar como conectado si tenemos TODOS los elementos necesarios
        val isFullyConnected = connection != null && device != null && endpoint != null
        // The interface is not checked, so a device, connection and endpoint with a null interface
        // still count as connected, while a missing endpoint gives false.
        this._isConnected.value = isFullyConnected

        this._connectionStatus.value = status
    }

    fun disconnect() {
        try {
            // The interface is released before the connection is closed; any exception is
            // swallowed, and the finally block still clears every field and sets the disconnected
            // status.
            usbInterface?.let { usbConnection?.releaseInterface(it) }
            usbConnection?.close()
        } catch (e: Exception) {
            // Se ignora; el estado se limpia en finally
        } finally {
            updateConnectionState(null, null, null, null, "Desconectado")
        }
    }

    fun getConnectionManager(): USBConnectionManager.ConnectionData? {
        // Because _isConnected is only true when the device was non-null at the last update, the
        // device's !! below relies on that flag being checked first.
        return if (_isConnected.value && usbConnection != null &&
            usbEndpoint != null) {
            USBConnectionManager.ConnectionData(
                connection = usbConnection!!,
                usbInterface = usbInterface,
                endpoint = usbEndpoint!!,
                device = _connectedDevice.value!!
            )
        } else {
            null
        }
    }
}
