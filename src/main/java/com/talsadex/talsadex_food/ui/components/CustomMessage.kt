package com.talsadex.talsadex_food.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration

/**
 * **MessageSnackbar**
 *
 * A message snackbar component that adapts to mobile and tablet devices.
 *
 * **Features:**
 * - **Mobile**: 90% of the screen width
 * - **Tablet**: Compact size of 300-400dp width
 * - Support for multiple message types (Success, Error, Warning, Info)
 * - Automatic positioning (top or bottom)
 * - Appearance/disappearance animations
 * - Manual dismissal
 *
 * @param message The message to display (null to hide the snackbar)
 * @param onDismiss Callback executed when the message is closed
 * @param modifier Modifier for container customization
 */
@Composable
fun MessageSnackbar(
    message: AppMessage?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Get the current device configuration for responsive behavior
    val deviceConfig = rememberDeviceConfiguration()

    // AnimatedVisibility provides the appearance/disappearance animations
    // The animations vary according to the message position on the screen
    AnimatedVisibility(
        visible = message != null,
        modifier = modifier,
        enter = when (message?.position) {
            // Slide from top
            MessagePosition.Top -> slideInVertically(initialOffsetY = { -it }) + fadeIn()
            // Slide from bottom
            MessagePosition.Bottom -> slideInVertically(initialOffsetY = { it }) + fadeIn()
            // Default bottom animation
            else -> slideInVertically(initialOffsetY = { it }) + fadeIn()
        },
        exit = when (message?.position) {
            // Exit upward
            MessagePosition.Top -> slideOutVertically(targetOffsetY = { -it }) + fadeOut()
            // Exit downward
            MessagePosition.Bottom -> slideOutVertically(targetOffsetY = { it }) + fadeOut()
            // Default bottom exit
            else -> slideOutVertically(targetOffsetY = { it }) + fadeOut()
        }
    ) {
        // Only render content if the message is not null
        message?.let {

            // Differentiated layout based on the device type
            when (deviceConfig) {

                // Complete size for mobile devices
                DeviceConfiguration.Mobile -> {
                    // On mobile, fillMaxWidth(0.9f) is applied before padding, so the 10dp
                    // horizontal padding is taken from inside that 90%. On a 400dp-wide screen the
                    // Surface is 360dp wide and its painted area is 340dp.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth(0.9f)  // 90% of the screen width
                            .padding(horizontal = 10.dp),  // Lateral margins
                        shape = RoundedCornerShape(8.dp),
                        // Use the color corresponding to the message type
                        color = message.type.color,
                        shadowElevation = 8.dp  // Shadow for depth effect
                    ) {
                        // Message content
                        MessageContent(
                            message = message,
                            onDismiss = onDismiss
                        )
                    }
                }

                // Automatic size for tablet devices
                DeviceConfiguration.TabletPortrait,
                DeviceConfiguration.TabletLandscape -> {
                    // widthIn is applied before padding, so the 300–400dp bound includes the 16dp
                    // start padding. The visible card is therefore 284–384dp wide, with no end
                    // padding on the right.
                    Surface(
                        modifier = Modifier
                            .widthIn(min = 300.dp, max = 400.dp)  // Responsive width from 300 to 400dp
                            .padding(
                                start = 16.dp,   // Left margin
                                top = 16.dp,     // Top margin
                                bottom = 16.dp   // Bottom margin
                            ),
                        shape = RoundedCornerShape(8.dp),
                        // Use the color corresponding to the message type
                        color = message.type.color,
                        shadowElevation = 8.dp  // Shadow for depth effect
                    ) {
                        // Message content
                        MessageContent(
                            message = message,
                            onDismiss = onDismiss
                        )
                    }
                }
            }
        }
    }
}

/**
 * **MessageContent**
 *
 * Main content of the message snackbar.
 *
 * This composable includes:
 * - Icon corresponding to the message type
 * - Text of the message
 * - Dismiss button (X)
 *
 * @param message The message to display
 * @param onDismiss Callback for the dismiss button
 */
@Composable
private fun MessageContent(
    message: AppMessage,
    onDismiss: () -> Unit
) {
    // Main horizontal row that organizes the content
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 12.dp)  // Internal padding
            .fillMaxWidth(),  // Full width of the container
        verticalAlignment = Alignment.CenterVertically,  // Vertical center alignment
        horizontalArrangement = Arrangement.SpaceBetween  // Elements separated on the sides
    ) {
        // Left group: icon + message text
        Row(
            modifier = Modifier.weight(1f),  // Occupies all available space
            verticalAlignment = Alignment.CenterVertically  // Vertical center alignment
        ) {
            // Different icons according to the message type
            when (message.type) {
                is MessageType.Success -> {
                    // Any MessageType other than Success, Error or Warning falls through to the
                    // Info icon, so a newly added type shows the Info icon until it gets its own
                    // branch here. Only the icon is chosen here; the background comes from
                    // message.type.color in MessageSnackbar.
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = "Éxito",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White  // White icon on a colored background
                    )
                }
                is MessageType.Error -> {
                    // This uses the same Close glyph as the dismiss button. The contentDescription
                    // "Error" is what tells the two apart for accessibility services.
                    Icon(
                        imageVector = Icons.Default.Close,  // Icon of the error X.
                        contentDescription = "Error",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
                is MessageType.Warning -> {
                    // All the icons are tinted white because the Surface colour comes from the
                    // message type. Each type colour therefore needs enough contrast with white
                    // for the icon and text to stay legible.
                    Icon(
                        imageVector = Icons.Default.Warning,  // Triangle icon with exclamation point
                        contentDescription = "Advertencia",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
                else -> {
                    // The Info icon is also shown when the type matches none of the branches
                    // above, not only for an explicit Info type.
                    Icon(
                        imageVector = Icons.Default.Info,  // Information "i" icon
                        contentDescription = "Información",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
            }

            // Separation between the icon and the text
            Spacer(modifier = Modifier.width(8.dp))

            // Text of the message
            Text(
                text = message.message,   // The string to display
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium  // Medium weight to improve readability
            )
        }

        // Button to close the message
        IconButton(
            onClick = onDismiss,
            modifier = Modifier.size(24.dp)
        ) {
            // Close icon (X)
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Cerrar",
                modifier = Modifier.size(16.dp),
                tint = Color.White
            )
        }
    }
}

/**
 * **rememberMessageState**
 *
 * Remembers a MessageState so that it survives recompositions.
 *
 * @return An instance of MessageState that persists between compositions
 */
@Composable
fun rememberMessageState(): MessageState {
    // remember keeps one MessageState for as long as this call stays in the composition, so the
    // state survives recomposition. It is not saved across configuration changes or process death,
    // so a rotation that recreates the activity starts with a fresh state.
    return remember { MessageState() }
}
