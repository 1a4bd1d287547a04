/*
 * Holds a single fqdn string, the only value compared for equality.
 */
package com.talsadex.talsadex_food.models

data class Hostnames(
    val fqdn: String
)
