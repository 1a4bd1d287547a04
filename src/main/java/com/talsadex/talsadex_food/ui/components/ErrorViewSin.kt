/*
 * The error state of a list: a warning icon over the message, centred in the width it is given.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Takes the full width with 24 dp of padding on every side, while the height follows the content.
 */
@Composable
fun ErrorViewSin(message: String) {
    // Arrangement.Center has a visible effect only when the column is given more height than its
    // icon, spacer and text need.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The icon and the message share the same red, with an 8 dp spacer between them.
        Icon(
            imageVector = Icons.Default.ErrorOutline,
            contentDescription = "Error",
            modifier = Modifier.size(40.dp),
            tint = Color(0xFFD32F2F)
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The message uses the theme's bodyMedium style but keeps the fixed red colour, and is
        // centred so that it wraps evenly.
        Text(
            text = message,
            color = Color(0xFFD32F2F),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
    }
}
