/*
 * Holds a reusable composable lambda that shows the "Conceder permisos" label inside a row-scoped
 * content slot.
 */
package com.talsadex.talsadex_food.ui.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsPrintKt {
    // Contenido del botón para conceder permisos
    internal val lambda1: @Composable RowScope.() -> Unit = {
        Text("Conceder permisos")
    }
}
