/*
 * Groups printer, area and print_url strings, each nullable and possibly absent.
 */
package com.talsadex.talsadex_food.models

data class Impresion(
    val printer: String?,
    val area: String?,
    val print_url: String?
)
