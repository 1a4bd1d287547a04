package com.talsadex.talsadex_food.Printer.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.util.Log
import java.io.OutputStream
import java.util.UUID

@SuppressLint("MissingPermission")
object BluetoothPrinterManager {

    private const val TAG = "BluetoothPrinter"

    private val SPP_UUID: UUID =
        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    private var socket: BluetoothSocket? = null
    private var currentAddress: String? = null

    // Consulta si hay un socket Bluetooth activo y conectado
    fun isConnected(): Boolean {
        return socket?.isConnected == true
    }

    /**
     * Conecta a la impresora Bluetooth por dirección MAC.
     */
    @Synchronized
    fun connect(address: String) {
        if (isConnected() && currentAddress == address) {
            Log.d(TAG, "Ya existe una conexión activa.")
            return
        }

        disconnect() // Evita múltiples sockets

        val adapter = BluetoothAdapter.getDefaultAdapter()
            ?: throw IllegalStateException("Bluetooth no disponible")
        if (!adapter.isEnabled) throw IllegalStateException("Bluetooth está apagado")

        adapter.cancelDiscovery()
        val device: BluetoothDevice = adapter.getRemoteDevice(address)

        Log.d(TAG, "Conectando a $address")
        socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
        socket?.connect()

        if (socket?.isConnected == true) {
            currentAddress = address
            Log.d(TAG, "Conexión Bluetooth exitosa.")
        } else {
            throw IllegalStateException("No fue posible conectar la impresora.")
        }
    }

    /**
     * Devuelve el OutputStream del socket activo.
     */
    fun getOutputStream(): OutputStream {
        val s = socket
        if (s == null || !s.isConnected)
            throw IllegalStateException("No existe una conexión Bluetooth activa.")
        return s.outputStream
    }

    /**
     * Cierra el socket actual.
     */
    @Synchronized
    fun disconnect() {
        try {
            socket?.close()
        } catch (_: Exception) {}
        socket = null
        currentAddress = null
        Log.d(TAG, "Bluetooth desconectado.")
    }
}
