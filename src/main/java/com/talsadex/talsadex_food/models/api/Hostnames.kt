/*
 * Holds a single non-null String under the field fqdn, nothing else.
 */
package com.talsadex.talsadex_food.models.api

data class Hostnames(
    val fqdn: String
)
