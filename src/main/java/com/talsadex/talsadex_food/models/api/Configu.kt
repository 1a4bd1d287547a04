/*
 * Holds a single non-null health_network flag.
 */
package com.talsadex.talsadex_food.models.api

data class Configu (
    val health_network :Boolean,
)
