/*
 * Shows the globe drawable as a 30 dp Material 3 icon, tinted one solid color and announced as
 * "Web" by screen readers.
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
fun LoginMobilWebIcon() {
    // Because a tint is given, any colors inside the globe drawable are replaced and only its
    // shape stays visible.
    Icon(
        painter = painterResource(R.drawable.globe),
        contentDescription = "Web",
        modifier = Modifier.size(30.dp),
        tint = Color(0xFF0084C8)
    )
}
