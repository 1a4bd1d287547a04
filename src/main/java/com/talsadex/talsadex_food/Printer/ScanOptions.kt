package com.talsadex.talsadex_food.Printer

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * What PrinterDiscoveryManager.getAllPrinters looks at. subnets are the first three octets of
 * each /24 swept on port 9100 (by default the device's own network, see PrinterNetworkSettings).
 */
data class ScanOptions(
    val usb: Boolean = true,
    val bluetooth: Boolean = true,
    val ethernet: Boolean = true,
    val subnets: List<String> = PrinterNetworkSettings.subnets(),
    val maxParallelRequests: Int = 64,
    val networkTimeoutMs: Long = 8_000,
    val mdnsTimeoutMs: Long = 4_000
)

/**
 * The network addresses printing reaches on its own. Each default is the code's value: the
 * printer IP 192.168.1.100, the /24 of the device's own IPv4 address and mDNS on the default
 * interface. The system properties talsadex.printer.ip, talsadex.printer.subnet and
 * talsadex.printer.mdns override them; tests and the start command set them to 127.0.0.1 (subnet
 * 127.0.0) so that nothing leaves the machine.
 */
object PrinterNetworkSettings {
    fun defaultPrinterIp(): String = System.getProperty("talsadex.printer.ip") ?: "192.168.1.100"

    fun subnets(): List<String> {
        System.getProperty("talsadex.printer.subnet")?.let { return listOf(it) }
        val own = try {
            NetworkInterface.getNetworkInterfaces().toList()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address && it.isSiteLocalAddress }
        } catch (_: Exception) {
            null
        }
        return listOfNotNull(own?.hostAddress?.substringBeforeLast('.'))
    }

    /** Address JmDNS binds to; null means JmDNS's default interface. */
    fun mdnsHost(): String? = System.getProperty("talsadex.printer.mdns")
}
