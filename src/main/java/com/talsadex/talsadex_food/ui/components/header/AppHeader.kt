/*
 * Draws a full-width title bar on the theme's primary color, with a white icon and title on the
 * left and a white close button on the right.
 */
package com.talsadex.talsadex_food.ui.components.header

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Screen title bar: icon and title on the left, a close button on the right.
 */
@Composable
fun AppHeader(
    title: String,
    icon: ImageVector,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first. Background comes before padding in the chain, so the
    // color also fills the padded area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primary)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative and has no description; the title beside it carries the meaning
        // for screen readers.
        Icon(icon, contentDescription = null, tint = Color.White)
        Spacer(Modifier.width(8.dp))
        Text(title, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        // The weighted spacer takes all the remaining width, which pushes the close button to the
        // far right however short the title is.
        Spacer(Modifier.weight(1f))
        // This is the bar's only clickable element. Its "Cerrar" description is what accessibility
        // services announce for it.
        IconButton(onClick = onClose) {
            Icon(Icons.Default.Close, contentDescription = "Cerrar", tint = Color.White)
        }
    }
}
