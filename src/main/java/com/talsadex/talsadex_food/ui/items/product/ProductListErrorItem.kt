/*
 * Renders a product-list failure by passing the message unchanged to ErrorViewSin.
 */
package com.talsadex.talsadex_food.ui.items.product

import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.ErrorViewSin

@Composable
internal fun ProductListErrorItem(
    errorMessage: String
) {
    ErrorViewSin(
        message = errorMessage
    )
}
