/*
 * Manages a USB printer. discoverDevices fills a Compose state list from UsbManager, selectDevice
 * stores the pick, and connect either asks for permission or opens the device and registers the
 * connection with USBConnectionService. printTest then takes the connection from
 * USBConnectionService.getConnectionManager(), not from selectedDevice. Failures are reported
 * through errorMessage rather than thrown. The order matters: connect returns without a selection,
 * and printTest reports an error when no connection is registered.
 */
package com.talsadex.talsadex_food.viewModel

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.repository.printRepository.USBConnectionService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * USB tab: lists attached USB devices, opens the chosen one (bulk OUT endpoint of its first
 * interface) into USBConnectionService and prints a test ticket on it.
 */
class UsbViewModel(application: Application) : AndroidViewModel(application) {

    private val usbManager = application.getSystemService(Context.USB_SERVICE) as UsbManager

    /**
     * A Compose snapshot list, so screens that read it recompose when discoverDevices replaces its
     * contents.
     */
    val devices = mutableStateListOf<UsbDevice>()

    private val _selectedDevice = mutableStateOf<UsbDevice?>(null)
    val selectedDevice: State<UsbDevice?> = _selectedDevice

    private val _isScanning = mutableStateOf(false)
    val isScanning: State<Boolean> = _isScanning

    private val _errorMessage = mutableStateOf<String?>(null)
    val errorMessage: State<String?> = _errorMessage

    fun discoverDevices() {
        // The scan runs synchronously on the calling thread and resets the flag before returning,
        // so isScanning is true only inside this call.
        _isScanning.value = true
        _errorMessage.value = null
        // Cleared first so that devices detached since the last scan drop out.
        devices.clear()
        devices.addAll(usbManager.deviceList.values)
        // An empty result is reported as an error message rather than leaving the screen blank.
        if (devices.isEmpty()) _errorMessage.value = "No se encontraron dispositivos USB"
        _isScanning.value = false
    }

    fun selectDevice(device: UsbDevice) {
        _selectedDevice.value = device
        _errorMessage.value = null
    }

    fun connect() {
        // With no selection, connect returns silently and sets no error.
        val device = _selectedDevice.value ?: return
        // Without permission, connect only sends the request and returns. Once permission is
        // granted, connect has to be called again, as the message tells the user.
        if (!usbManager.hasPermission(device)) {
            val intent = Intent(USB_PERMISSION).setPackage(getApplication<Application>().packageName)
            usbManager.requestPermission(
                device,
                PendingIntent.getBroadcast(getApplication(), 0, intent, PendingIntent.FLAG_MUTABLE)
            )
            _errorMessage.value = "Conceda el permiso USB y vuelva a conectar"
            return
        }
        val connection = usbManager.openDevice(device)
        // Only interface 0 is searched. A device whose bulk OUT endpoint sits on interface 1 is
        // reported as unable to open.
        val usbInterface = if (device.interfaceCount > 0) device.getInterface(0) else null
        val endpoint = usbInterface?.let { i ->
            (0 until i.endpointCount).map { i.getEndpoint(it) }.firstOrNull {
                it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_OUT
            }
        }
        // Any missing piece fails the whole connect. A connection that did open is closed rather
        // than left open.
        if (connection == null || usbInterface == null || endpoint == null) {
            connection?.close()
            _errorMessage.value = "No se pudo abrir la impresora USB"
            return
        }
        // force = true claims the interface even if a kernel driver holds it.
        connection.claimInterface(usbInterface, true)
        // From here USBConnectionService holds the connection, and disconnect goes through it as
        // well.
        USBConnectionService.updateConnectionState(device, connection, usbInterface, endpoint, "Conectado")
        _errorMessage.value = null
    }

    fun disconnect() {
        USBConnectionService.disconnect()
    }

    fun printTest() {
        val data = USBConnectionService.getConnectionManager()
        if (data == null) {
            _errorMessage.value = "Impresora USB no conectada"
            return
        }
        // The text sits between two fixed byte sequences. toByteArray uses UTF-8, so an accented
        // character in the device name takes two bytes.
        val ticket = byteArrayOf(0x1B, 0x40, 0x1B, 0x61, 0x01) +
            "TICKET DE PRUEBA\nImpresora USB\n${data.device.deviceName}\n".toByteArray() +
            byteArrayOf(0x1B, 0x64, 0x03, 0x1D, 0x56, 0x42, 0x00)
        // bulkTransfer blocks, so sending runs on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            var offset = 0
            while (offset < ticket.size) {
                // Each chunk is at most one packet. With a 64-byte packet size, a 150-byte ticket
                // goes out as 64, 64, then 22 bytes. coerceAtLeast(1) stops a reported packet size
                // of 0 from making a zero-size chunk that never advances.
                val size = minOf(data.endpoint.maxPacketSize.coerceAtLeast(1), ticket.size - offset)
                // Each chunk has a 5000 ms timeout, and a negative result stops sending.
                val sent = data.connection.bulkTransfer(data.endpoint, ticket, offset, size, 5000)
                if (sent < 0) {
                    _errorMessage.value = "Error enviando datos a la impresora USB"
                    return@launch
                }
                offset += size
            }
        }
    }

    companion object {
        /**
         * Action of the permission broadcast. connect sets the app's own package on the intent
         * that carries it.
         */
        const val USB_PERMISSION = "com.talsadex.talsadex_food.USB_PERMISSION"
    }
}
