/*
 * Shows a PIN-style delete dialog for an order and provides the circular animated keypad button it
 * uses. OrdenDelete opens a FloatingMessageDialog, reads the saved token and server name, keeps
 * two PIN string states and hands all of them with the callbacks to OrdenDeleteContent inside a
 * white card. PinButton gets its pressed state from its own interaction source, and that one flag
 * drives its colour, scale, elevation and glow overlay together.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import android.content.Context
import android.util.Log
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageDialog
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.util.getSavedFqdn

/**
 * The dato value only picks the title text here and is then forwarded unchanged, as is ordenId,
 * which may be null.
 */
@Composable
fun OrdenDelete(
    onDismiss: () -> Unit,
    onOrderDeleted: () -> Unit,
    ordenId: Int?, // Parámetro que acepta un número o null
    dato: String,
    modifier: Modifier = Modifier
) {
    // Turning off the platform default width lets the caller's modifier on the card decide how
    // wide the dialog is.
    FloatingMessageDialog(
        onDismiss = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ) {
        val context = LocalContext.current
        val floatingMessageState = LocalFloatingMessageState.current
        // The token is read from the private "app_prefs" file; when no token is stored, the
        // default and the elvis fallback both give an empty string.
        val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val token = sharedPreferences.getString("token", "") ?: ""
        // A missing saved server name also becomes an empty string, so the content always receives
        // non-null values.
        val fqdn = getSavedFqdn(context) ?: ""

        // Estado interno para el pin
        val pinState = remember { mutableStateOf("") }
        // Both PIN states start empty and survive recomposition, but are created fresh each time
        // the dialog enters composition.
        val rememberedPin = remember { mutableStateOf("") }

        // Determinar el título según el parámetro dato
        val titleText = if (dato == "2") "Eliminar Pedido" else "Eliminar Orden"

        // This runs on every recomposition of the dialog content, so the same message can appear
        // several times for one dialog.
        Log.d("OrdenDelete", "Mostrando diálogo de eliminación para dato: $dato y ordenId: $ordenId")

        Card(
            modifier = modifier,
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 16.dp)
        ) {
            OrdenDeleteContent(
                titleText = titleText,
                onDismiss = onDismiss,
                pinState = pinState,
                rememberedPin = rememberedPin,
                context = context,
                ordenId = ordenId, // Pasamos ordenId que puede ser número o null
                dato = dato,
                fqdn = fqdn,
                token = token,
                onOrderDeleted = onOrderDeleted,
                floatingMessageState = floatingMessageState
            )
        }
    }
}

/**
 * Shows a number when given one, otherwise an icon; all visuals follow the pressed state of the
 * shared interaction source.
 */
@Composable
fun PinButton(
    number: String? = null,
    icon: androidx.compose.ui.graphics.vector.ImageVector? = null,
    onPinButtonClick: () -> Unit,
    isDeleteButton: Boolean = false,
    isAlternate: Boolean = false,
    isEnabled: Boolean = true
) {
    // Remembered so the same source is passed to clickable below; without that, isPressed would
    // never see the Box's touches.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // Order sets precedence: disabled beats delete, delete beats alternate, and the theme primary
    // colour is the fallback.
    val backgroundColor = when {
        !isEnabled -> Color(0xFFCCCCCC) // Gris cuando está deshabilitado
        isDeleteButton -> if (isPressed) Color(0xFFD32F2F) else Color(0xFFFF5252)
        isAlternate -> if (isPressed) Color(0xFF388E3C) else Color(0xFF4CAF50)
        else -> if (isPressed) Color(0xFF002244) else MaterialTheme.colorScheme.primary
    }

    // Animación de color
    val animatedBackgroundColor by animateColorAsState(
        targetValue = backgroundColor,
        label = "buttonColor"
    )

    // Animación de escala
    val animatedScale by animateFloatAsState(
        targetValue = if (isPressed) 0.85f else 1f,
        animationSpec = spring(
            dampingRatio = 0.6f,
            stiffness = 800f
        ),
        label = "buttonScale"
    )

    // Animación de elevación
    val animatedElevation by animateDpAsState(
        targetValue = if (isPressed) 2.dp else 6.dp,
        label = "buttonElevation"
    )

    // Layout size stays 64dp while scale only changes drawing, so at 0.85 the button looks about
    // 54.4dp without moving its neighbours.
    Card(
        modifier = Modifier
            .size(64.dp)
            .scale(animatedScale),
        shape = CircleShape,
        colors = CardDefaults.cardColors(
            containerColor = animatedBackgroundColor
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = animatedElevation
        )
    ) {
        // The ripple is turned off, so pressing shows only the glow, colour and scale changes;
        // with isEnabled false, clicks are ignored and the button keeps the disabled colour.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = isEnabled,
                    onClick = onPinButtonClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // Efecto de brillo al presionar
            if (isPressed) {
                // This glow is drawn only while pressed; its radius of 50 is in pixels, not dp.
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
                            shape = CircleShape
                        )
                )
            }

            when {
                // A number takes priority over an icon; if both are null, only the coloured circle
                // is drawn.
                number != null -> Text(
                    text = number,
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                // The spoken description depends only on isDeleteButton, so every non-delete icon
                // is announced as confirm.
                icon != null -> Icon(
                    imageVector = icon,
                    contentDescription = if (isDeleteButton) "Borrar" else "Confirmar",
                    modifier = Modifier.size(24.dp),
                    tint = Color.White
                )
            }
        }
    }
}
