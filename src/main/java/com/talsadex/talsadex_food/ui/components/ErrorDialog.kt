/*
 * Draws a raised white card holding a red error icon, a bold red title and the message, all
 * centred. The caller places and sizes it entirely through the modifier parameter.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Error card shown over a screen; the caller hides it (it has no dismiss action). */
@Composable
fun ErrorDialog(title: String, message: String, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(8.dp)
    ) {
        Column(Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The title also serves as the icon's content description.
            Icon(Icons.Default.Error, contentDescription = title, tint = Color(0xFFD32F2F))
            Text(title, fontWeight = FontWeight.Bold, color = Color(0xFFD32F2F), textAlign = TextAlign.Center)
            // The message sits 8 dp below the title and is centred, so long messages wrap into
            // centred lines.
            Text(message, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 8.dp))
        }
    }
}
