// Stand-in for a network thermal printer: a TCP listener on a loopback address that keeps every byte it
// receives, so a test can read the ticket the app sent. onLoopback() listens on port 9100 (the port the
// app's /24 sweep probes) of a free address 127.0.0.2-254; NetworkPrinter("127.0.0.1", 0) on a free port.
package com.talsadex.stubs

import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

class NetworkPrinter(val host: String = "127.0.0.1", port: Int = 0) : AutoCloseable {
    private val server = ServerSocket(port, 50, InetAddress.getByName(host))
    private val received = ByteArrayOutputStream()
    val port: Int get() = server.localPort

    init {
        thread(isDaemon = true, name = "network-printer-$host") {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) {
                    socket.use { s ->
                        val buf = ByteArray(4096)
                        val input = s.getInputStream()
                        while (true) {
                            val n = runCatching { input.read(buf) }.getOrDefault(-1)
                            if (n < 0) break
                            synchronized(received) { received.write(buf, 0, n) }
                        }
                    }
                }
            }
        }
    }

    fun bytes(): ByteArray = synchronized(received) { received.toByteArray() }

    /** Waits up to [timeoutMs] until the received bytes satisfy [done]; returns them either way. */
    fun await(timeoutMs: Long = 15_000, done: (ByteArray) -> Boolean): ByteArray {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end && !done(bytes())) Thread.sleep(50)
        return bytes()
    }

    override fun close() = server.close()

    companion object {
        fun onLoopback(port: Int = 9100): NetworkPrinter {
            for (n in (2..254).shuffled()) runCatching { return NetworkPrinter("127.0.0.$n", port) }
            error("no free loopback address for port $port")
        }
    }
}
