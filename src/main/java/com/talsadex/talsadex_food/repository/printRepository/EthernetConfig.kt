/*
 * Holds a printer's IP address and port, both as strings.
 */
package com.talsadex.talsadex_food.repository.printRepository

    data class EthernetConfig(
        val ip: String,
        val port: String
    )
