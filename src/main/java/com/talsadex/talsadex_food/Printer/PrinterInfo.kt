package com.talsadex.talsadex_food.Printer

/**
 * A printer found by PrinterDiscoveryManager. type is "USB", "Bluetooth" or "Ethernet"; address
 * is the key aliases are saved under (USB "vendor:product", Bluetooth MAC, Ethernet IP[:port]);
 * alias is the name print jobs ask for.
 */
data class PrinterInfo(
    val id: String,
    val name: String,
    val address: String,
    val type: String,
    val displayName: String = name,
    val alias: String = name,
    val status: Boolean = true,
    val vendorId: Int = 0,
    val productId: Int = 0
)
