package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fastfood
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.models.api.Foods

/**
 * Shown when a product's image fails: the first failure asks for it once more past any cache
 * (a fresh query string), after that a plain food icon stays.
 */
@Composable
fun ProductListItemImage(
    savedFqdn: String?,
    product: Foods,
    useCacheBypass: MutableState<Boolean>,
    imageUrl: MutableState<String>
) {
    LaunchedEffect(product.id) {
        if (!useCacheBypass.value) {
            useCacheBypass.value = true
            imageUrl.value = "https://$savedFqdn/storage/uploads/items/${product.image}?t=${System.currentTimeMillis()}"
        }
    }
    Icon(Icons.Default.Fastfood, contentDescription = product.description, tint = Color.Gray, modifier = Modifier.size(40.dp))
}

/** The stock label inside the product's coloured badge. */
@Composable
fun StockBadgeContent(text: String) {
    Text(text, color = Color.White, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
}
