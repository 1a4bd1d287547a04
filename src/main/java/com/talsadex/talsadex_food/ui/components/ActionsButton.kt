/*
 * Draws a fixed-size button, filled with the caller's colour, with a small white icon above a
 * white label.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A card's small action button: icon over a label, in [color]. */
@Composable
fun ActionsButton(icon: ImageVector, text: String, color: Color, onClick: () -> Unit) {
    // The 86 by 46 dp size does not follow the label, and the 2 dp content padding leaves almost
    // the whole area for the 18 dp icon and the 11 sp text.
    Button(
        onClick = onClick,
        modifier = Modifier.width(86.dp).height(46.dp),
        shape = RoundedCornerShape(10.dp),
        contentPadding = PaddingValues(2.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color)
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The text also serves as the icon's content description.
            Icon(icon, contentDescription = text, tint = Color.White, modifier = Modifier.size(18.dp))
            Text(text, color = Color.White, fontSize = 11.sp, modifier = Modifier.padding(top = 1.dp))
        }
    }
}
