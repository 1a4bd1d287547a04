/*
 * A label-and-value row with a small icon, where the value line scrolls sideways through
 * AutoScrollingTextSimple when it is too long to fit. The highlight flag switches the icon tint
 * and the value colour to the theme's primary colour. It also makes the value bold at 16 sp
 * instead of normal weight at 14 sp.
 */
package com.talsadex.talsadex_food.ui.components.rows

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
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
import com.talsadex.talsadex_food.ui.components.textFields.AutoScrollingTextSimple

/**
 * The icon has a null content description, so accessibility services treat it as decorative and
 * read only the label and value texts.
 */
@Composable
fun InfoItem(icon: ImageVector, label: String, value: String, highlight: Boolean = false) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            icon, null,
            tint     = if (highlight) MaterialTheme.colorScheme.primary else Color(0xFF6A6A6A),
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(8.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The label keeps the fixed grey and the small label style whether or not highlight is
            // set.
            Text(label, style = MaterialTheme.typography.labelSmall, color = Color(0xFF6A6A6A))
            AutoScrollingTextSimple(
                text = value,
                color = if (highlight) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (highlight) FontWeight.Bold else FontWeight.Normal,
                fontSize = if (highlight) 16.sp else 14.sp
            )
        }
    }
}
