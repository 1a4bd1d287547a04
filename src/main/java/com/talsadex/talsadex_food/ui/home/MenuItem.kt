/*
 * Describes one menu entry; the init block enforces exactly one icon source, so passing both or
 * neither of iconVector and iconType throws IllegalArgumentException.
 */
package com.talsadex.talsadex_food.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

data class MenuItem(
    val title: String,
    val iconVector: ImageVector? = null,
    val iconType: IconType? = null,
    val isLogout: Boolean = false
) {
    init {
        require(!(iconVector != null && iconType != null)) { "MenuItem solo puede tener un tipo de icono: vector o drawable" }
        require(!(iconVector == null && iconType == null)) { "MenuItem debe tener al menos un tipo de icono" }
    }
}
