/*
 * Shows the facebook drawable as a Material 3 icon at a fixed 30 dp, tinted one opaque color and
 * labelled for screen readers.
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
fun LoginMobilFacebookIcon() {
    // The tint paints over the drawable's own colors, so the drawable supplies only the shape.
    Icon(
        painter = painterResource(R.drawable.facebook),
        contentDescription = "Facebook",
        modifier = Modifier.size(30.dp),
        tint = Color(0xFF0266FF)
    )
}
