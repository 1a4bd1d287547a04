/*
 * Bundles paper, density, orientation and scaling settings as immutable values, with margins
 * nested.
 */
package com.talsadex.talsadex_food.models

data class EtiquetaConfig(
    val density: Int,
    val margins: Margins,
    val QSticker: Int,
    val modelType: Int,
    val paperType: Int,
    val orientation: String,
    val scaleContent: Boolean
)
