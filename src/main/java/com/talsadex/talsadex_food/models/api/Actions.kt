/*
 * Carries format_pdf, which defaults to "a4" when no value is supplied.
 */
package com.talsadex.talsadex_food.models.api

data class Actions(
    val format_pdf: String = "a4"
)
