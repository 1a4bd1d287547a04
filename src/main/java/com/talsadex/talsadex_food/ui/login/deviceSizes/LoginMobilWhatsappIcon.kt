/*
 * Shows the whatsapp drawable as a 30 dp Material 3 icon in one opaque tint, with a content
 * description for screen readers.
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
fun LoginMobilWhatsappIcon() {
    // The size modifier fixes both width and height at 30 dp, whatever the drawable's own
    // dimensions are.
    Icon(
        painter = painterResource(R.drawable.whatsapp),
        contentDescription = "WhatsApp",
        modifier = Modifier.size(30.dp),
        tint = Color(0xFF49C958)
    )
}
