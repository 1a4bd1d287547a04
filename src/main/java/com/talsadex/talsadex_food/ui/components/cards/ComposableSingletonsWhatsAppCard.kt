/*
 * Top-level composable lambdas for a WhatsApp icon and two button bodies, built once as vals. The
 * two RowScope lambdas need a RowScope receiver, so they can only be invoked inside a Row-scoped
 * content slot.
 */
package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Whatsapp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A null contentDescription leaves the icon unannounced by accessibility services.
 */
val whatsAppIconContent: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Whatsapp,
        contentDescription = null,
        tint = Color(0xFF25D366)
    )
}

/**
 * The icon keeps its default content-color tint, while the text is fixed white.
 */
val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Close, contentDescription = "Cancelar", modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Cancelar", color = Color.White, fontSize = 14.sp)
}

/**
 * Uses the same 18dp icon and 8dp gap layout as the cancel content.
 */
val sendButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Filled.Whatsapp, contentDescription = "Enviar",
        modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(8.dp))
    Text("Enviar", color = Color.White, fontSize = 14.sp)
}
