/*
 * Stand-in for com.dantsu.escposprinter.connection.tcp.TcpConnection (DantSu ESCPOS-ThermalPrinter,
 * published on JitPack only, not on Maven Central). Only the members the app calls: a plain TCP
 * socket to a network printer that buffers written bytes and sends them on send().
 */
package com.dantsu.escposprinter.connection.tcp

import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.Socket

class TcpConnection(
    private val address: String,
    private val port: Int,
    private val timeout: Int = 30
) {
    private var socket: Socket? = null
    private val buffer = ByteArrayOutputStream()

    fun isConnected(): Boolean = socket?.isConnected == true && socket?.isClosed == false

    fun connect(): TcpConnection {
        if (isConnected()) return this
        socket = Socket().also { it.connect(InetSocketAddress(address, port), timeout * 1000) }
        return this
    }

    fun write(bytes: ByteArray) {
        buffer.write(bytes)
    }

    fun send() {
        val out = socket?.getOutputStream() ?: throw IllegalStateException("Impresora no conectada")
        out.write(buffer.toByteArray())
        out.flush()
        buffer.reset()
    }

    fun disconnect(): TcpConnection {
        try {
            socket?.close()
        } finally {
            socket = null
        }
        return this
    }
}
