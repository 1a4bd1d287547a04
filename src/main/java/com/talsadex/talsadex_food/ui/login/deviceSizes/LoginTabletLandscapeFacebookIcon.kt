/*
 * Shows the facebook drawable as a 24 dp Material 3 icon, 6 dp smaller than the mobile variant but
 * with the same drawable, label and tint.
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
fun LoginTabletLandscapeFacebookIcon() {
    // The tint overrides the drawable's colors, so both variants look alike apart from their size.
    Icon(
        painter = painterResource(R.drawable.facebook),
        contentDescription = "Facebook",
        modifier = Modifier.size(24.dp),
        tint = Color(0xFF0266FF)
    )
}
