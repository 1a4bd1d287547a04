/*
 * Shows the instagram drawable as a fixed 30 dp Material 3 icon in a single tint, with a content
 * description for accessibility services.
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
fun LoginMobilInstagramIcon() {
    // The leading FF of the tint is the alpha byte, so the color is fully opaque and replaces the
    // drawable's colors.
    Icon(
        painter = painterResource(R.drawable.instagram),
        contentDescription = "Instagram",
        modifier = Modifier.size(30.dp),
        tint = Color(0xFFCC4C4C)
    )
}
