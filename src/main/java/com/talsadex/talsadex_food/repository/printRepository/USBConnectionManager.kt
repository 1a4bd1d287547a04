/*
 * Exposes the connection state held by USBConnectionService as mutable properties and a cleanup
 * call, so any code that reads or assigns the device, connection, interface or endpoint here acts
 * on that one shared state. Each setter reads the three current values it does not change and
 * passes them, with the new one, to updateConnectionState, which replaces all of them together.
 */
package com.talsadex.talsadex_food.repository.printRepository

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface

// USBConnectionManager.kt - Wrapper para compatibilidad
object USBConnectionManager {

    /**
     * Assigning here also sets the connection status to null, because the fifth argument is always
     * null; only the usbConnection setter supplies a status text.
     */
    @Deprecated("Usar USBConnectionService en su lugar")
    var currentDevice: UsbDevice?
        get() = USBConnectionService.connectedDevice.value
        set(value) {
            // Actualizar el servicio principal manteniendo los valores existentes
            USBConnectionService.updateConnectionState(
                value,
                USBConnectionService.usbConnection,
                USBConnectionService.usbInterface,
                USBConnectionService.usbEndpoint,
                null
            )
        }

    @Deprecated("Usar USBConnectionService en su lugar")
    var usbEndpoint: UsbEndpoint?
        get() = USBConnectionService.usbEndpoint
        set(value) {
            // Solo actualizar el endpoint, mantener otros valores
            USBConnectionService.updateConnectionState(
                USBConnectionService.connectedDevice.value,
                USBConnectionService.usbConnection,
                USBConnectionService.usbInterface,
                value,
                null
            )
        }

    @Deprecated("Usar USBConnectionService en su lugar")
    var usbInterface: UsbInterface?
        get() = USBConnectionService.usbInterface
        set(value) {
            // Solo actualizar la interfaz, mantener otros valores
            USBConnectionService.updateConnectionState(
                USBConnectionService.connectedDevice.value,
                USBConnectionService.usbConnection,
                value,
                USBConnectionService.usbEndpoint,
                null
            )
        }

    @Deprecated("Usar USBConnectionService en su lugar")
    var usbConnection: UsbDeviceConnection?
        get() = USBConnectionService.usbConnection
        set(value) {
            // Solo actualizar la conexión, mantener otros valores
            if (value != USBConnectionService.usbConnection) {
                // The equality check skips the update when the same connection is assigned again,
                // so the status is not rewritten; a new non-null connection writes the connected
                // text and null writes the disconnected text.
                USBConnectionService.updateConnectionState(
                    USBConnectionService.connectedDevice.value,
                    value,
                    USBConnectionService.usbInterface,
                    USBConnectionService.usbEndpoint,
                    if (value != null) "Conectado" else "Desconectado"
                )
            }
        }

    /**
     * Snapshot of a ready connection built by USBConnectionService.getConnectionManager;
     * connection, endpoint and device are non-null there, while the interface may be null.
     */
    data class ConnectionData(
        val connection: UsbDeviceConnection,
        val usbInterface: UsbInterface?,
        val endpoint: UsbEndpoint,
        val device: UsbDevice
    )

    fun closeResources() {
        /**
         * Releases the interface, closes the shared connection and resets all state in the
         * service.
         */
        USBConnectionService.disconnect()
    }
}
