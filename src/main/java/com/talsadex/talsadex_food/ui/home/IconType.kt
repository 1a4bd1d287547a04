package com.talsadex.talsadex_food.ui.home

import androidx.annotation.DrawableRes

// Clase sellada para los iconos que no son ImageVector
sealed class IconType {
    /**
     * Holds a drawable resource id, used when an item has no ImageVector.
     */
    data class DrawableResource(@DrawableRes val resId: Int) : IconType()
}
