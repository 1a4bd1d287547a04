/*
 * Shows the whatsapp drawable as a 24 dp Material 3 icon, 6 dp smaller than the mobile variant but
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
fun LoginTabletLandscapeWhatsappIcon() {
    // The leading FF of the tint is the alpha byte, so the icon is fully opaque in that single
    // color.
    Icon(
        painter = painterResource(R.drawable.whatsapp),
        contentDescription = "WhatsApp",
        modifier = Modifier.size(24.dp),
        tint = Color(0xFF49C958)
    )
}
