/*
 * Fills a PIN pad key with a full-size clickable box that shows a bold number or an icon. A radial
 * highlight appears behind it while pressed. The caller supplies interactionSource, which is wired
 * into clickable, and isPressed, which alone decides whether the highlight shows. Taps reach
 * onPinButtonClick only while isEnabled is true.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class PinButtonContent(
    private val interactionSource: MutableInteractionSource,
    private val isEnabled: Boolean,
    private val onPinButtonClick: () -> Unit,
    private val number: String?,
    private val icon: ImageVector?,
    private val isDeleteButton: Boolean,
    private val isPressed: State<Boolean>,
) {
    @Composable
    operator fun invoke(column: ColumnScope) {
        // With indication set to null, the default ripple is off, so pressed feedback comes only
        // from the gradient box. When enabled is false, taps are ignored but the content still
        // draws.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null, // Custom indication via background
                    enabled = isEnabled,
                    onClick = onPinButtonClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // Subtle inner glow for pressed state
            if (isPressed.value) {
                // The gradient fades from 30% white at the centre to transparent over a 50-pixel
                // radius, clipped to a circle. It is drawn before the label so the text or icon
                // stays on top.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    Color.White.copy(alpha = 0.3f),
                                    Color.Transparent
                                ),
                                radius = 50f
                            ),
                            CircleShape
                        )
                )
            }

            // A non-null number wins, so any icon is then ignored. When both are null, only the
            // highlight can show.
            if (number != null) {
                Text(
                    text = number,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                )
            } else if (icon != null) {
                // isDeleteButton changes only the accessibility description, "Borrar" versus
                // "Confirmar". The drawn vector always comes from icon, so the caller must pass an
                // icon that matches the flag.
                Icon(
                    imageVector = icon,
                    contentDescription = if (isDeleteButton) "Borrar" else "Confirmar",
                    modifier = Modifier.size(24.dp),
                    tint = Color.White
                )
            }
        }
    }
}
