/*
 * Renders one product as a clickable card with a colored header holding the scrolling description
 * and the price, and a body row holding the image, code, location and an optional stock badge. The
 * image URL is built from the saved FQDN and the food's image name. If loading fails,
 * ProductListItemImage takes over and receives the same URL and cache-bypass state objects, so it
 * can swap the URL that the request reads. The badge's text and color come from the item's unit
 * type, set flag and stock, checked in that order.
 */
package com.talsadex.talsadex_food.ui.components.cards

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.components.textFields.AutoScrollingTextSimple
import com.talsadex.talsadex_food.util.getSavedFqdn

/**
 * The card only reports taps through onClick, passing back the same food it was given. When
 * configurations is null, which is the default, the stock badge stays hidden.
 */
@SuppressLint("UseKtx")
@Composable
fun ProductListItem(
    food: Foods,
    modifier: Modifier = Modifier,
    onClick: (Foods) -> Unit,
    configurations: Configurations? = null
) {

    val context = LocalContext.current
    // Read from the context on every composition. It is used only as the host part of the image
    // URL, so changing it also resets the remembered image state below.
    val savedFqdn = getSavedFqdn(context)

    // A unit type of "ZZ" marks a service, and in the badge selection this wins over both the set
    // flag and the stock.
    val isService = food.item.unit_type_id == "ZZ"
    // Only an is_set value of exactly 1 counts as a set. Zero or any other value falls through to
    // the stock check.
    val isSet = food.item.is_set == 1

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 2.dp, vertical = 2.dp)
            .clickable { onClick(food) },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F5F5)),
        elevation = CardDefaults.cardElevation(4.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // The description takes weight 1f, so it gets whatever width the price does not use
            // and scrolls when it is too long, while the price keeps its full width.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary)
                    .padding(4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AutoScrollingTextSimple(
                    text  = food.description,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(Modifier.width(6.dp))

                // String.format without a locale uses the device default, so 12.5 shows as "S/
                // 12.50" or, in a locale that uses comma decimals, "S/ 12,50".
                Text(
                    text = "S/ ${String.format("%.2f", food.price)}",
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A fixed 75dp white square clipped to rounded corners. With Crop scaling, any
                // image shape fills the square without distortion.
                Box(
                    modifier = Modifier
                        .size(75.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFFFFFFFF)),
                    contentAlignment = Alignment.Center
                ) {
                    // Remembered per saved FQDN and food image, so the URL is rebuilt when either
                    // changes for this slot. The error fallback receives this state and can
                    // replace it.
                    val imageUrl = remember(savedFqdn, food.image) { mutableStateOf("https://$savedFqdn/storage/uploads/items/${food.image}") }
                    // Starts false and is handed to the error fallback, which can change it. Like
                    // imageUrl, it is reset whenever the FQDN or image name changes.
                    val useCacheBypass = remember(savedFqdn, food.image) { mutableStateOf(false) }
                    // The request is rebuilt on every recomposition from imageUrl.value, so when
                    // the fallback writes a new URL, the next composition requests that URL.
                    // Memory and disk caching are disabled, so each composition that builds a new
                    // request loads the image again instead of reusing a locally cached copy.
                    val imageRequest = ImageRequest.Builder(LocalContext.current)
                        .data(imageUrl.value)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .diskCachePolicy(CachePolicy.DISABLED)
                        .networkCachePolicy(CachePolicy.ENABLED)
                        .crossfade(true)
                        .build()

                    // Loading shows a small spinner, success draws the fetched image, and any
                    // error hands the slot to ProductListItemImage together with the shared state
                    // holders.
                    SubcomposeAsyncImage(
                        model = imageRequest,
                        contentDescription = "Imagen de ${food.description}",
                        modifier = Modifier.fillMaxSize(),
                        loading = {
                            CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(24.dp))
                        },
                        success = { success ->
                            SubcomposeAsyncImageContent()
                        },
                        error = {
                            ProductListItemImage(
                                savedFqdn = savedFqdn,
                                product = food,
                                useCacheBypass = useCacheBypass,
                                imageUrl = imageUrl
                            )
                        },
                        contentScale = ContentScale.Crop
                    )
                }

                Spacer(Modifier.width(8.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                )  { 
                    Column(
                        modifier = Modifier.weight(1f)
                    ) {
                        // The product code, prefixed with "#", in small gray text above the
                        // location.
                        Text(
                            text = "# ${food.code}",
                            color = Color.Gray,
                            fontWeight = FontWeight.Medium,
                            fontSize = 11.sp,
                            modifier = Modifier.padding(bottom = 4.dp)
                        )

                        // When the item has no location, "S-U" is shown in its place.
                        Text(
                            text = "Ubc: ${food.item.location ?: "S-U"}",
                            style = MaterialTheme.typography.labelMedium,
                            color = Color(0xFF073F68),
                            fontWeight = FontWeight.Bold,
                            fontSize = 17.sp
                        )
                    }

                    // This column has the same weight as the left one, so the two split the space
                    // left after the image equally, and the badge is right-aligned in its half.
                    Column(
                        modifier = Modifier
                            .weight(1f),
                        horizontalAlignment = Alignment.End
                    ) {
                        // The badge appears only when configurations is present and
                        // show_stock_cash is true. A null configuration or a false flag leaves
                        // this column empty.
                        if( configurations?.show_stock_cash == true) {

                            // Branches are tried top to bottom, so a service or set never shows
                            // stock. For example, an item with is_set 1 and stock 0 shows
                            // "Receta", not "Agotado", and a non-set item with stock 3 shows "3.0
                            // UND".
                            val (stockStatus, stockColor, vectorIcon) = when {
                                isService -> Triple(
                                    "Servicio",
                                    Color(0xFF1976D2),
                                    Icons.Filled.Build
                                )
                                isSet -> Triple(
                                    "Receta",
                                    Color(0xFF6F42C1),
                                    Icons.Filled.Build
                                )
                                // Compares the full double, so a fractional stock such as 0.5
                                // still counts as available. The label also prints the full
                                // double, so 2.5 shows "2.5 UND".
                                food.stock.toDouble() > 0 -> Triple(
                                    "${food.stock.toDouble()} UND",
                                    Color(0xFF073F68),
                                    Icons.Filled.Inventory
                                )
                                else -> Triple(
                                    "Agotado",
                                    Color(0xFFDC3545),
                                    Icons.Filled.Warning
                                )
                            }
                            
                            // The badge's background takes the color chosen for the status, and
                            // StockBadgeContent draws only the status text inside it.
                            Card(
                                shape = RoundedCornerShape(8.dp),
                                colors = CardDefaults.cardColors(containerColor = stockColor)
                            ) {
                                StockBadgeContent(
                                    text = stockStatus
                                )
                            }


                        }

                    }
                }

            }
        }

    }
}
