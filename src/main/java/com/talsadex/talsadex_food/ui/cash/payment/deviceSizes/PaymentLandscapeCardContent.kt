/*
 * Draws a collapsible payment-method card for landscape layouts: a tappable header shows the
 * chosen method with its own icon and tint, and under it an animated section lists every method.
 * The caller owns the expanded flag as a MutableState. Tapping the header flips it, and the same
 * state object is handed to PaymentMethodsAnimatedContent. The card only reads
 * metodoPagoSeleccionado and reports picks through onMetodoPagoSeleccionadoChange, so the header
 * changes only when the caller recomposes it with a new value. Provider icons come in from
 * outside, so the header and the list show the same images.
 */
package com.talsadex.talsadex_food.ui.cash.payment.deviceSizes

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseInCubic
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.models.api.PaymentMethodTypes

/**
 * Only stores what the card needs; nothing is derived until invoke runs during composition.
 */
class PaymentLandscapeCardContent(
    private val expandedMediosPago: MutableState<Boolean>,
    private val metodoPagoSeleccionado: PaymentMethodTypes?,
    private val iconoEfectivo: ImageVector,
    private val iconoYape: ImageVector,
    private val iconoPlin: ImageVector,
    private val iconoIzipay: ImageVector,
    private val iconoOpenpay: ImageVector,
    private val iconoNiubiz: ImageVector,
    private val iconoCulqui: ImageVector,
    private val metodosPago: List<PaymentMethodTypes>,
    private val onMetodoPagoSeleccionadoChange: (PaymentMethodTypes) -> Unit
) {
    /**
     * Declared on ColumnScope, so it can only be called inside a Column's content, although the
     * body uses none of that scope's modifiers.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Stacks the header above the expandable section, both aligned top-start.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header del card (siempre visible y clickeable)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { expandedMediosPago.value = !expandedMediosPago.value }
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Groups icon and labels on the left, while the outer SpaceBetween pushes the
                // arrow to the far right.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Picks the icon and tint by exact match on the description text, not on the
                    // type itself. For example, "Tarjeta: Niubiz" gives iconoNiubiz with its own
                    // tint. Any other spelling, such as "tarjeta: niubiz", or a null selection
                    // falls to the generic Payment icon in the card's base colour.
                    val (icono, colorIcono) = when (metodoPagoSeleccionado?.description) {
                        "Yape" -> Pair(iconoYape, Color(0xFF7B1FA2))
                        "Plin" -> Pair(iconoPlin, Color(0xFF00D3D3))
                        "Efectivo" -> Pair(iconoEfectivo, Color(0xFF4CAF50))

                        "Tarjeta: IziPay" -> Pair(iconoIzipay, Color(0xFFBE0505))

                        "Tarjeta: OpenPay" -> Pair(iconoOpenpay, Color(0xFF3F51B5))

                        "Tarjeta: Niubiz" -> Pair(iconoNiubiz, Color(0xFFFFC107))
                        "Tarjeta: Culqui" -> Pair(iconoCulqui, Color(0xFFD35631))
                        else -> Pair(Icons.Default.Payment, Color(0xFF073F68))
                    }

                    // Purely decorative (no content description); the text next to it carries the
                    // meaning.
                    Icon(
                        imageVector = icono,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = colorIcono
                    )

                    // Holds the method name and, when nothing is chosen yet, a hint line under it.
                    Column {
                        // With no selection this shows a placeholder at 60% opacity and normal
                        // weight. A real description uses full colour and medium weight, so the
                        // two states look different.
                        Text(
                            text = metodoPagoSeleccionado?.description ?: "Seleccionar método de pago",
                            color = if (metodoPagoSeleccionado != null) Color(0xFF073F68) else Color(0xFF073F68).copy(alpha = 0.6f),
                            fontSize = 16.sp,
                            fontWeight = if (metodoPagoSeleccionado != null) FontWeight.Medium else FontWeight.Normal
                        )

                        // Shown only while nothing is selected; once a method is chosen the header
                        // shrinks to one line.
                        if (metodoPagoSeleccionado == null) {
                            Text(
                                text = "Toca para elegir",
                                color = Color(0xFF073F68).copy(alpha = 0.4f),
                                fontSize = 12.sp
                            )
                        }
                    }
                }

                // Reads expandedMediosPago.value, so the arrow recomposes and swaps between up and
                // down on each header tap.
                Icon(
                    imageVector = if (expandedMediosPago.value)
                        Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color(0xFF073F68).copy(alpha = 0.6f)
                )
            }

            // Contenido expandido
            AnimatedVisibility(
                visible = expandedMediosPago.value,
                enter = expandVertically(
                    animationSpec = tween(300, easing = EaseOutCubic)
                ) + fadeIn(animationSpec = tween(300)),
                exit = shrinkVertically(
                    animationSpec = tween(300, easing = EaseInCubic)
                ) + fadeOut(animationSpec = tween(300))
            ) {
                // Passes on the same expanded state and selection callback the header uses. The
                // built object is called at once with the AnimatedVisibility scope, so the list
                // appears and disappears with the 300 ms expand/fade animation.
                PaymentMethodsAnimatedContent(
                    metodosPago = metodosPago,
                    iconoEfectivo = iconoEfectivo,
                    iconoYape = iconoYape,
                    iconoPlin = iconoPlin,
                    iconoIzipay = iconoIzipay,
                    iconoOpenpay = iconoOpenpay,
                    iconoNiubiz = iconoNiubiz,
                    iconoCulqui = iconoCulqui,
                    onMetodoPagoSeleccionadoChange = onMetodoPagoSeleccionadoChange,
                    metodoPagoSeleccionado = metodoPagoSeleccionado,
                    expandedMediosPago = expandedMediosPago
                )(this)
            }
        }
    }
}
