/*
 * Shows the globe drawable as a 24 dp Material 3 icon, 6 dp smaller than the mobile variant but
 * with the same tint and "Web" label.
 */
package com.talsadex.talsadex_food.ui.login.deviceSizes

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.R

@Composable
fun LoginTabletLandscapeWebIcon() {
    // The size modifier sets both sides to 24 dp, and the tint makes the drawable a single-color
    // shape.
    Icon(
        painter = painterResource(R.drawable.globe),
        contentDescription = "Web",
        modifier = Modifier.size(24.dp),
        tint = Color(0xFF0084C8)
    )
}
