/*
 * Immutable settings holder; every field is required, so callers must supply all seven.
 */
package com.talsadex.talsadex_food.models.api

data class EtiquetaConfig(
    val density: Int,
    val margins: Margins,
    val QSticker: Int,
    val modelType: Int,
    val paperType: Int,
    val orientation: String,
    val scaleContent: Boolean
)
