/*
 * Printer paper widths, each with a label and a stored key; fromKey turns unknown keys into 80mm.
 */
package com.talsadex.talsadex_food.viewModel

enum class PaperWidth(val displayName: String, val key: String) {
    WIDTH_80MM("80mm", "80mm"),
    WIDTH_57MM("57mm", "57mm");

    companion object {
        fun fromKey(key: String): PaperWidth {
            return values().firstOrNull { it.key == key } ?: WIDTH_80MM
        }
    }
}
