/*
 * Finds candidate printers over USB, paired Bluetooth and the local network, then relabels them
 * with names saved in preferences. getAllPrinters is the single entry point: ScanOptions flags
 * choose which sources run, USB and Bluetooth are read directly, then the subnet sweep and the
 * mDNS lookup each run under their own timeout. Every discoverer builds PrinterInfo entries tagged
 * "USB", "Bluetooth" or "Ethernet", and the address it sets is the key that applyAliases later
 * matches against saved configurations. The only shared state is the context. Bluetooth discovery
 * may ask the user for permissions, and in that case it returns nothing for the current call.
 */
package com.talsadex.talsadex_food.Printer

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.os.Build
import android.util.Log
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talsadex.talsadex_food.repository.printRepository.PrinterRepository
import com.talsadex.talsadex_food.repository.printRepository.getDataStore
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Collections
import javax.jmdns.JmDNS
import javax.jmdns.ServiceInfo
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The context is cast to Activity when Bluetooth permissions are missing, so callers that can
 * reach that path must pass an Activity.
 */
class PrinterDiscoveryManager(private val context: Context) {

    // En el bloque companion object de PrinterDiscoveryManager
    companion object {
        /**
         * Preference key whose value is a JSON array of saved printer configurations, read by
         * applyAliases.
         */
        private val PRINTERS = stringPreferencesKey("printers")
    }


    // =======================================================
    // BUSQUEDA GENERAL SEGÚN OPCIONES
    // =======================================================
    suspend fun getAllPrinters(options: ScanOptions = ScanOptions()): List<PrinterInfo> = coroutineScope {
        // Results keep source order: USB first, then Bluetooth, then network entries.
        val printers = mutableListOf<PrinterInfo>()

        if (options.usb) printers += getUsbPrinters()
        if (options.bluetooth) printers += getBluetoothPrinters()
        if (options.ethernet) {
            // Ejecuta ambos métodos en paralelo y combina resultados
            val ethernetResults = async {
                // If the sweep runs past networkTimeoutMs, withTimeoutOrNull cancels it and yields
                // null, so the subnet result becomes empty rather than partial.
                val networkPrinters = withTimeoutOrNull(options.networkTimeoutMs) {
                    scanNetworkPrinters(subnets = options.subnets, maxParallel = options.maxParallelRequests)
                } ?: emptyList()

                // mDNS starts only after the sweep finishes or times out, so the wait can approach
                // the sum of both timeouts.
                val mdnsPrinters = withTimeoutOrNull(options.mdnsTimeoutMs) {
                    runInterruptible(Dispatchers.IO) { discoverPrintersMdns(options.mdnsTimeoutMs) }
                } ?: emptyList()

                // Concatenation without merging: a printer seen by both paths appears twice, once
                // keyed by IP and once by service name.
                networkPrinters + mdnsPrinters
            }.await()

            printers += ethernetResults
        }


        // aplicar alias antes de retornar
        return@coroutineScope applyAliases(printers)
    }

    // =======================================================
    // BLUETOOTH
    // =======================================================
    private fun getBluetoothPrinters(): List<PrinterInfo> {
        val printers = mutableListOf<PrinterInfo>()
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        // No Bluetooth hardware or a disabled radio yields an empty list without prompting.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) return printers

        // ✅ Verificar permisos Bluetooth según versión
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ → BLUETOOTH_CONNECT
            if (androidx.core.app.ActivityCompat.checkSelfPermission(
                    context, Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The request is asynchronous and its answer goes to the Activity's callback, so
                // this call returns empty and discovery must be run again after the grant.
                androidx.core.app.ActivityCompat.requestPermissions(
                    context as Activity,
                    arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                    1001
                )
                return printers
            }
        } else {
            // Android < 12 → BLUETOOTH y BLUETOOTH_ADMIN
            val permissionsNeeded = mutableListOf<String>()
            // Before Android 12 both legacy permissions are checked, and only the missing ones are
            // requested together.
            if (androidx.core.app.ActivityCompat.checkSelfPermission(
                    context, Manifest.permission.BLUETOOTH
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH)
            }
            if (androidx.core.app.ActivityCompat.checkSelfPermission(
                    context, Manifest.permission.BLUETOOTH_ADMIN
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_ADMIN)
            }

            if (permissionsNeeded.isNotEmpty()) {
                androidx.core.app.ActivityCompat.requestPermissions(
                    context as Activity,
                    permissionsNeeded.toTypedArray(),
                    1002
                )
                return printers
            }
        }

        // Escaneo de dispositivos emparejados
        for (device: BluetoothDevice in bluetoothAdapter.bondedDevices) {
            // Devices with no cached UUIDs are skipped.
            val uuids = device.uuids ?: continue
            for (uuid in uuids) {
                // Only paired devices that advertise this service UUID are listed; the match
                // ignores case. For these entries vendorId and productId hold Bluetooth class
                // values, not USB identifiers.
                if (uuid.toString().equals("00001101-0000-1000-8000-00805F9B34FB", ignoreCase = true)) {
                    printers.add(
                        PrinterInfo(
                            id = device.address,
                            name = device.name ?: "Bluetooth ${device.address}",
                            address = device.address,
                            type = "Bluetooth",
                            displayName = device.name ?: "Bluetooth ${device.address}",
                            vendorId = device.bluetoothClass.majorDeviceClass,
                            productId = device.bluetoothClass.deviceClass,
                        )
                    )
                    // Stops at the first match so a device listing the UUID twice is added once.
                    break
                }
            }
        }

        return printers
    }


    // =======================================================
    // USB
    // =======================================================
    private fun getUsbPrinters(): List<PrinterInfo> {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

        val deviceList = usbManager.deviceList

        Log.d("PrinterDiscovery", "Dispositivos USB encontrados: ${deviceList.size}")
        // Every attached USB device is listed without filtering. For example, vendor 1208 and
        // product 514 give id "1208:514:" and address "1208:514".
        val usbPrinters = deviceList.values.map { device ->
            PrinterInfo(
                id = "${device.vendorId}:${device.productId}:",
                name = device.deviceName,
                address = "${device.vendorId}:${device.productId}",
                type = "USB",
                displayName = device.deviceName,
                vendorId = device.vendorId,
                productId = device.productId
            )
        }

        return usbPrinters
    }

    // =======================================================
    // RED (Ethernet)
    // =======================================================
    private suspend fun scanNetworkPrinters(
        subnets: List<String>,
        maxParallel: Int
    ): List<PrinterInfo> {
        // Synchronized because many coroutines on IO threads add to it concurrently.
        val printers = Collections.synchronizedList(mutableListOf<PrinterInfo>())

        return withContext(Dispatchers.IO) {
            // All probe coroutines are created up front, but the semaphore lets at most
            // maxParallel of them hold a connection attempt at once.
            val semaphore = Semaphore(maxParallel)
            val jobs = mutableListOf<Deferred<Unit>>()

            for (subnet in subnets) {
                for (i in 1..254) {
                    val job = async {
                        semaphore.acquire()
                        try {
                            val ip = "$subnet.$i"
                            if (checkPrinterAt(ip)) {
                                printers.add(
                                    PrinterInfo(
                                        ip,
                                        "Printer $ip",
                                        ip,
                                        type = "Ethernet",
                                        displayName = "Printer $ip"
                                    )
                                )
                            }
                        } finally {
                            // Released in finally so that a failed or cancelled probe never keeps
                            // a permit.
                            semaphore.release()
                        }
                    }
                    jobs.add(job)
                }
            }

            jobs.awaitAll()
            // Snapshot copy whose order follows probe completion, not IP order.
            printers.toList()
        }
    }

    // =======================================================
    // mDNS
    // =======================================================
    private fun discoverPrintersMdns(timeoutMs: Long): List<PrinterInfo> {
        val printers = mutableListOf<PrinterInfo>()
        try {
            val jmdns: JmDNS = PrinterNetworkSettings.mdnsHost()
                ?.let { JmDNS.create(java.net.InetAddress.getByName(it)) } ?: JmDNS.create()
            // list waits for responses before it returns and gives one ServiceInfo per advertised
            // printer service.
            val serviceInfos = jmdns.list("_printer._tcp.local.", timeoutMs)
            for (info: ServiceInfo in serviceInfos) {
                // Services without an IPv4 address are skipped; the service name becomes id, name
                // and display name.
                val ip = info.inet4Addresses.firstOrNull()?.hostAddress ?: continue
                printers.add(
                    PrinterInfo(
                        id = info.name,
                        name = info.name,
                        address = ip,
                        type = "Ethernet",
                        displayName = info.name
                    )
                )
            }
            jmdns.close()
        } catch (e: Exception) {
            // On any failure the error is logged and the services collected so far are still
            // returned.
            Log.d("PrinterDiscovery", "Error mDNS: ${e.message}")
        }
        return printers
    }

    // =======================================================
    // VERIFICACIÓN IP
    // =======================================================
    private fun checkPrinterAt(ip: String, port: Int = 9100, timeoutMs: Int = 700): Boolean {
        return try {
            // A host counts as a printer when it accepts a TCP connection within timeoutMs; use
            // closes the socket right away. Refusal, timeout or an unresolvable address all give
            // false.
            Socket().use { socket -> socket.connect(InetSocketAddress(ip, port), timeoutMs) }
            true
        } catch (_: Exception) {
            false
        }
    }

    private suspend fun applyAliases(printers: List<PrinterInfo>): List<PrinterInfo>{
        val dataStore = getDataStore(context)
        // first() takes a single snapshot of the current preferences instead of observing changes.
        val prefs = dataStore.data.first() // <-- suspend, dentro de corrutina
        // A missing key is treated as an empty array.
        val json = prefs[PRINTERS] ?: "[]"
        val type = object : TypeToken<List<PrinterRepository.PrinterConfig>>() {}.type
        // Gson returns null for JSON "null", which also maps to an empty list.
        val savedPrinters: List<PrinterRepository.PrinterConfig> = Gson().fromJson(json, type) ?: emptyList()

        return printers.map { printer ->
            val name = savedPrinters.find { it.ip == printer.address }?.name ?: printer.name
            printer.copy(displayName = name, alias = name)
        }
    }


}
