/*
 * Shows the instagram drawable as a 24 dp Material 3 icon, 6 dp smaller than the mobile one but
 * with the same drawable, tint and label.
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
fun LoginTabletLandscapeInstagramIcon() {
    // The size modifier pins width and height to 24 dp, and the opaque tint replaces the
    // drawable's own colors.
    Icon(
        painter = painterResource(R.drawable.instagram),
        contentDescription = "Instagram",
        modifier = Modifier.size(24.dp),
        tint = Color(0xFFCC4C4C)
    )
}
