/*
 * Draws a round keypad button that shows either text or an icon. A tap sets a pressed flag, which
 * shrinks the button to 0.85 scale, and then calls the callback. A coroutine clears the flag 100
 * ms later so the button grows back. The large flag picks a bigger set of sizes.
 */
package com.talsadex.talsadex_food.ui.components.buttons

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun PinButton(
    text: String? = null,
    icon: Int? = null,
    backgroundColor: Color,
    contentColor: Color,
    onPinButtonClick: () -> Unit,
    large: Boolean = false,
    enabled: Boolean = true,
){
    val scope = rememberCoroutineScope()
    // Only the click handler and its coroutine write this flag, and the scale animation reads it
    // as its target.
    var isPressed by remember { mutableStateOf(false) }

    val scale by animateFloatAsState (
        targetValue = if (isPressed) 0.85f else 1f,
        label = "buttonScaleAnimation",
    )

    val interactionSource = remember { MutableInteractionSource() }
    // Any icon other than ic_backspace, including no icon, gets "Confirmar".
    val contentDescription = if (icon == R.drawable.ic_backspace) "Borrar" else "Confirmar"

    // Large gives an 80 dp circle, 28 sp text and a 36 dp icon; otherwise 65, 24 and 30.
    val size = if (large) 80.dp else 65.dp
    val fontSize = if (large) 28.sp else 24.sp
    val iconSize = if (large) 36.dp else 30.dp

    Box(
        modifier = Modifier
            .size(size)
            .graphicsLayer {
                // Scaling in the graphics layer changes only drawing, so the measured size and
                // nearby keys stay put.
                scaleX = scale
                scaleY = scale
            }
            .clip(CircleShape)
            .background(backgroundColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
            ) {
                // With enabled false, taps are ignored and the button never shrinks.
                isPressed = true
                onPinButtonClick()
                scope.launch {
                    // Each tap starts its own reset, so taps at 0 and 60 ms both end at 100 ms.
                    delay(100)
                    isPressed = false
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // Text takes priority over the icon; with neither set, only the colored circle is drawn.
        if (text != null){
            Text(
                text = text,
                style = TextStyle(
                    color = contentColor,
                    fontSize = fontSize,
                    fontWeight = FontWeight.Bold
                ),
            )
        } else if (icon != null) {
            Icon(
                painter = painterResource(icon),
                contentDescription = contentDescription,
                modifier = Modifier.size(iconSize),
                tint = contentColor,
            )
        }
    }
}
