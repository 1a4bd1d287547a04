/*
 * Draws one product card for the tablet grid. Tapping anywhere on the card passes the product back
 * through onProductClick. The card shows a cropped 90 dp picture, a name cut to two lines and the
 * price in the product's own currency. A stock strip is added below only when the configuration
 * view model's current configurations enable sales_stock.
 */
package com.talsadex.talsadex_food.ui.waiter.order

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel

/** One product of the waiter's grid: picture, name, price and, when stock is shown, its stock. */
@Composable
fun ProductListItemTablet(
    foods: Foods,
    modifier: Modifier = Modifier,
    configurationViewModel: ConfigurationViewModel,
    onProductClick: (Foods) -> Unit
) {
    // The caller's modifier comes before clickable, so any padding it sets lies outside the
    // clickable area.
    Card(
        modifier = modifier.clickable { onProductClick(foods) },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column {
            AsyncImage(
                model = foods.image,
                contentDescription = foods.description,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().height(90.dp)
            )
            Column(Modifier.padding(8.dp)) {
                Text(foods.description, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall)
                // The currency text comes from the product itself: currency "S/" and price 8.5
                // give "S/ 8.50".
                Text("${foods.currency} %.2f".format(foods.price), color = Color(0xFF073F68), fontWeight = FontWeight.Bold)
            }
            // The strip appears only when sales_stock is exactly true. Null configurations, a null
            // flag or false all hide it.
            if (configurationViewModel.configurations.value?.sales_stock == true) {
                Column(Modifier.background(Color(0xFF073F68)).fillMaxWidth()) {
                    ProductListItemTabletStockLabel("Stock: ${foods.stock}")
                }
            }
        }
    }
}
