/*
 * Shows a shopping-cart floating button that slides in from the right and fades in when `visible`
 * turns true, and slides back out and fades when it turns false. The user can drag the button
 * vertically. The offset is kept in pixels, clamped to a symmetric range, and applied as a dp
 * offset on the animated container. A shared `isDragging` flag, set by the drag callbacks, blocks
 * the click and switches the button's colour and elevation while a drag is in progress.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.R

/**
 * The caller owns visibility and the click action, while the drag position lives only inside this
 * composable.
 */
@Composable
fun DraggableFloatingCartButton(
    visible: Boolean,
    onCartClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Vertical displacement in pixels from the laid-out position, where 0 means not moved; it
    // stays at zero until the first drag.
    var offsetY by remember { mutableStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) } // Estado para controlar drag

    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val screenHeight = configuration.screenHeightDp.dp
    val buttonSize = 56.dp
    // The border is sized from 1sp, so its width follows the user's font scale.
    val borderWidth = with(density) { 1.sp.toDp() }

    // For an 800dp-tall screen this is 400 - 28 - 16 = 356dp, converted to pixels for comparison
    // with drag deltas.
    val maxOffset = with(density) {
        ((screenHeight / 2) - buttonSize / 2 - 16.dp).toPx()
    }

    // This mirrors `maxOffset`, so the same 800dp screen gives -356dp and the drag range is
    // symmetric around the resting position.
    val minOffset = with(density) {
        (-(screenHeight / 2) + buttonSize / 2 + 16.dp).toPx()
    }

    // `initialOffsetX = { it }` starts the content one full width to the right, so it enters from
    // the right edge.
    val slideInTransition = slideInHorizontally(
        animationSpec = tween(300, easing = EaseInOut),
        initialOffsetX = { it }
    ) + fadeIn(tween(300, easing = EaseInOut))

    val slideOutTransition = slideOutHorizontally(
        animationSpec = tween(300, easing = EaseInOut),
        targetOffsetX = { it }
    ) + fadeOut(tween(300, easing = EaseInOut))

    AnimatedVisibility(
        visible = visible,
        modifier = modifier
            .offset(y = with(density) { offsetY.toDp() })
            .pointerInput(Unit) {
                // Each drag event adds only the vertical component of the movement. The result is
                // clamped, so the button can never leave the computed band. Consuming the event
                // keeps it from also being treated by other pointer handlers.
                detectDragGestures(
                    onDragStart = {
                        isDragging = true // Activar estado de drag
                    },
                    onDragEnd = {
                        isDragging = false // Desactivar estado de drag
                    },
                    onDragCancel = {
                        isDragging = false
                    },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        offsetY = (offsetY + dragAmount.y).coerceIn(minOffset, maxOffset)
                    }
                )
            },
        enter = slideInTransition,
        exit = slideOutTransition
    ) {
        FloatingActionButton(
            onClick = { 
                if (!isDragging) { // Solo ejecutar onCartClick si no se está arrastrando
                    onCartClick()
                }
            },
            modifier = Modifier
                .size(56.dp)
                .border(
                    border = BorderStroke(borderWidth, Color.White),
                    RoundedCornerShape(12.dp)
                )
                .background(
                    if (isDragging) Color(0xFF002244) else MaterialTheme.colorScheme.primary, 
                    CircleShape
                ),
            containerColor = if (isDragging) Color(0xFF002244) else MaterialTheme.colorScheme.primary,
            elevation = FloatingActionButtonDefaults.elevation(
                defaultElevation = if (isDragging) 12.dp else 8.dp, // Elevación adicional durante drag
                pressedElevation = 12.dp
            )
        ) {
            // The icon is always white, giving it contrast on both the primary colour and the dark
            // dragging colour.
            Icon(
                painter = painterResource(id = R.drawable.shopping_cart),
                contentDescription = "Carrito de compras",
                tint = Color.White
            )
        }
    }
}
