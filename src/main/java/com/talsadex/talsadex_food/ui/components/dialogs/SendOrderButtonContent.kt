/*
 * Fills the send-order button with a busy look or an idle look, switched by isSendingOrder. While
 * sending it shows a white spinner and "Enviando orden..."; otherwise it shows a Send icon and the
 * send label. Both branches use a 20 dp leading element, a 12 dp gap and 16 sp semibold text, so
 * the button keeps its layout when the state flips.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Contenido del botón de enviar orden
 */
@Composable
private fun RowScope.SendOrderButtonContent(isSendingOrder: State<Boolean>) {
    // Reading isSendingOrder.value here makes this content recompose each time the state changes.
    if (isSendingOrder.value) {
        // Only the spinner sets its colour; the idle icon and both texts take the content colour
        // given by the enclosing button.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = "Enviando orden...",
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    } else {
        Icon(
            imageVector = Icons.Default.Send,
            contentDescription = "Enviar",
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = "Enviar Orden de Delivery",
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
