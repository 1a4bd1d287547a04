/*
 * Draws the floating message held in a FloatingMessageState, with enter and exit animations chosen
 * from its position. rememberFloatingMessageState builds the state once, tied to the composition's
 * coroutine scope. FloatingMessageHost picks colors and icon from the type and pads away from the
 * top or bottom edge. It then renders either a width-limited rounded banner with icon, text and
 * close icon, or, for CenterFull, a full-width band drawn by CenterFullFloatingMessage. The host
 * only reads the state; showing and hiding go through the state's methods.
 */
package com.talsadex.talsadex_food.ui.components.floating.floatingMessage

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.rememberCoroutineScope
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration

enum class FloatingMessageType { Success, Error, Info }

@Composable
fun rememberFloatingMessageState(): FloatingMessageState {
    val scope = rememberCoroutineScope()
    // remember has no keys, so the state and the scope it captured stay the same while this call
    // stays in the composition. Leaving the composition cancels the scope, and with it any pending
    // hide.
    return remember { FloatingMessageState(scope) }
}

@Composable
fun FloatingMessageHost(
    state: FloatingMessageState,
    modifier: Modifier = Modifier,
    topPadding: Dp = 12.dp,
    bottomPadding: Dp = 12.dp,
    visible: Boolean? = null // Si quieres forzar visibilidad manualmente
) {
    // A non-null visible argument overrides the state, so a caller can keep the message shown or
    // hidden regardless of show and dismiss.
    val isVisible = visible ?: state.visible
    val (bgColor, contentColor, icon) = when (state.type) {
        FloatingMessageType.Success -> Triple(
            Color(0xFFDFF6E5),
            Color(0xFF1B5E20),
            Icons.Default.CheckCircle
        )
        FloatingMessageType.Error -> Triple(
            Color(0xFFFFE1E1),
            Color(0xFFB71C1C),
            Icons.Default.Error
        )
        FloatingMessageType.Info -> Triple(
            Color(0xFFE3F2FD),
            Color(0xFF0D47A1),
            Icons.Default.CheckCircle
        )
    }

    // Padding goes on the outer modifier, outside the animation, so the banner keeps its gap from
    // the edge it is aligned to; CenterFull sits in the middle and gets none.
    val alignmentMod = when (state.position) {
        FloatingMessagePosition.Top -> modifier.padding(top = topPadding)
        FloatingMessagePosition.Bottom -> modifier.padding(bottom = bottomPadding)
        FloatingMessagePosition.CenterFull -> modifier // sin padding
    }

    AnimatedVisibility(
        visible = isVisible,
        enter = when (state.position) {
            // The lambda receives the content's full height, and negating it starts the banner one
            // full height above its place, so it slides down from the top edge.
            FloatingMessagePosition.Top -> slideInVertically { -it } + fadeIn()
            // A positive offset starts the banner one height below its place, so it rises from the
            // bottom.
            FloatingMessagePosition.Bottom -> slideInVertically { it } + fadeIn()
            FloatingMessagePosition.CenterFull -> fadeIn()
        },
        exit = when (state.position) {
            FloatingMessagePosition.Top -> slideOutVertically { -it } + fadeOut()
            FloatingMessagePosition.Bottom -> slideOutVertically { it } + fadeOut()
            FloatingMessagePosition.CenterFull -> fadeOut()
        },
        modifier = alignmentMod
    ) {
        if (state.position == FloatingMessagePosition.CenterFull) {
            CenterFullFloatingMessage(
                message = state.message,
                type = state.type
            )
        } else {
            val deviceConfig = rememberDeviceConfiguration()

            // Fraction of the available width that the banner fills. For example, on a device that
            // is neither Mobile nor TabletLandscape, with size 0f, the banner takes 0.7 of the
            // width.
            val width = when (deviceConfig) {
                DeviceConfiguration.Mobile -> 0.94f
                DeviceConfiguration.TabletLandscape -> 0.45f
                else -> if (state.size > 0f) state.size else 0.7f // usa el tamaño del estado si es positivo
            }

            // The first padding lies outside clip and background, leaving a 16 dp margin on each
            // side. The second lies inside, spacing the content 14 dp by 10 dp from the rounded
            // edges.
            Row(
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .fillMaxWidth(width)
                    .padding(horizontal = 16.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(bgColor)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    icon,
                    contentDescription = null,
                    tint = contentColor
                )
                Spacer(modifier = Modifier.width(10.dp))
                // weight(1f) gives the text all the width left after the icons and spacers, so
                // long messages wrap inside the banner and the close icon stays at the right end.
                Text(
                    text = state.message,
                    color = contentColor,
                    softWrap = true,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.width(6.dp))
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = contentColor
                )
            }
        }
    }
}

@Composable
fun CenterFullFloatingMessage(
    message: String,
    type: FloatingMessageType
) {
    // Fondo semitransparente
    val (bgColor, contentColor, icon) = when(type) {
        // For Success and Error, the band swaps the banner's colors: the banner's text color at
        // 0.88 alpha becomes the background, and the banner's background color becomes the text
        // color, so content behind stays faintly visible.
        FloatingMessageType.Success -> Triple(
            Color(0xFF1B5E20).copy(alpha = 0.88f),
            Color(0xFFDFF6E5),
            Icons.Default.CheckCircle
        )
        FloatingMessageType.Error -> Triple(
            Color(0xFFB71C1C).copy(alpha = 0.88f),
            Color(0xFFFFE1E1),
            Icons.Default.Error
        )
        FloatingMessageType.Info -> Triple(
            Color(0xFF073F68).copy(alpha = 0.88f),
            Color(0xFFE3F2FD),
            Icons.Default.CheckCircle
        )
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(bgColor)
            .padding(horizontal = 16.dp, vertical = 18.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier.fillMaxWidth()
        ) {
            Icon(icon, null, tint = contentColor, modifier = Modifier.size(28.dp))
            Spacer(modifier = Modifier.width(10.dp))
            // At most two lines are shown; longer messages end in an ellipsis.
            Text(
                text = message,
                color = contentColor,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}
