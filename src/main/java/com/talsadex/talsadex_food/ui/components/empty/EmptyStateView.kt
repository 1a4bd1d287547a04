/*
 * Renders a centered placeholder with a circular icon badge, a title and a message, for when a
 * list has nothing to show. Every size, color and text is a parameter with a default, so callers
 * override only what differs. When animated is true, an infinite transition drives one alpha value
 * that pulses the whole column; otherwise the content is drawn fully opaque.
 */
package com.talsadex.talsadex_food.ui.components.empty

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The title is also used as the icon's content description, so accessibility services announce the
 * icon with the same text shown below it.
 */
@Composable
fun EmptyStateView(
    modifier: Modifier = Modifier,
    icon: ImageVector = Icons.Default.ShoppingBag,
    title: String = "Lista vacía",
    message: String = "Toca el carrito para agregar productos",
    height: Dp = 180.dp,
    iconContainerSize: Dp = 64.dp,
    iconSize: Dp = 28.dp,
    iconBackgroundColor: Color = Color(0xFF073F68).copy(alpha = 0.1f),
    iconColor: Color = Color(0xFF073F68).copy(alpha = 0.6f),
    titleColor: Color = Color(0xFF1A1A1A),
    messageColor: Color = Color.Gray,
    animated: Boolean = true
) {
    // Animación de pulso
    val pulseAlpha = if (animated) {
        // Loops from 0.3 to 0.7 and back, each leg taking 2000 ms with ease-in-out, so one full
        // pulse lasts 4 seconds and the content is never fully transparent or fully opaque.
        val animatedAlpha by rememberInfiniteTransition(label = "empty_animation").animateFloat(
            initialValue = 0.3f,
            targetValue = 0.7f,
            animationSpec = infiniteRepeatable(
                animation = tween(2000, easing = EaseInOut),
                repeatMode = RepeatMode.Reverse
            ),
            label = "alpha_animation"
        )
        // Reading the delegated value here makes this composable recompose on every animation
        // frame.
        animatedAlpha
    } else {
        // Static content uses alpha 1, brighter than the animated peak of 0.7.
        1f
    }

    // Padding is applied after height, so the 20 dp on each side comes out of the given height:
    // with the default 180 dp, the column gets at most 140 dp.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .padding(20.dp),
        contentAlignment = Alignment.Center
    ) {
        // Alpha on the column fades the badge, icon, title and message together, on top of the
        // alpha already in the default icon colors.
        Column(
            modifier = Modifier.alpha(pulseAlpha),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Icono
            Box(
                modifier = Modifier
                    .size(iconContainerSize)
                    .background(iconBackgroundColor, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = title,
                    modifier = Modifier.size(iconSize),
                    tint = iconColor
                )
            }

            Spacer(modifier = Modifier.height(12.dp))


            // The explicit color and weight override those from titleMedium.
            Text(
                text = title,
                color = titleColor,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )


            Spacer(modifier = Modifier.height(4.dp))

            // Mensaje
            Text(
                text = message,
                color = messageColor,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
