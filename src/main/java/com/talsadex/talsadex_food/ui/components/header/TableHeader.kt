/*
 * Draws the top bar of the table screens on the primary color. A back arrow sits on the left, the
 * title takes the free width, and the user's role appears at the right as an icon above its text.
 */
package com.talsadex.talsadex_food.ui.components.header

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.ui.unit.sp

/** Header of the table screens: back arrow, title and the user's role with its icon. */
@Composable
fun TableHeader(
    userRole: String,
    profileImage: ImageVector,
    title: String,
    onProfileClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primary)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The arrow, described as "Volver", triggers onProfileClick and is the only clickable
        // element in the bar.
        IconButton(onClick = onProfileClick) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Color.White)
        }
        // weight(1f) gives the title all the space between the arrow and the role column. A long
        // title wraps within that space rather than pushing the role column off the bar.
        Text(title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp, modifier = Modifier.weight(1f))
        Column(horizontalAlignment = Alignment.End) {
            // The role string doubles as the icon's content description, so screen readers
            // announce the role.
            Icon(profileImage, contentDescription = userRole, tint = Color.White)
            Text(userRole, color = Color.White, fontSize = 12.sp)
        }
        // This adds 8 dp after the role column, on top of the Row's own 8 dp end padding.
        Spacer(Modifier.width(8.dp))
    }
}
