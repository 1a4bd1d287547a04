/*
 * Pairs a printer name with a URL; both are required, non-null strings.
 */
package com.talsadex.talsadex_food.models.api

data class RePrinter(
    val printer: String,
    val url: String
)
