/*
 * Groups three optional strings, printer, area and print_url; any of them may be null.
 */
package com.talsadex.talsadex_food.models.api

data class Impresion(
    val printer: String?,
    val area: String?,
    val print_url : String?
)
