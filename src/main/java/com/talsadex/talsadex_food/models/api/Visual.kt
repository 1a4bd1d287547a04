/*
 * Groups five required strings for background, header, navbar, sidebars and sidebar theme.
 */
package com.talsadex.talsadex_food.models.api

data class Visual(
    val bg: String,
    val header: String,
    val navbar: String,
    val sidebars: String,
    val sidebar_theme: String
)
