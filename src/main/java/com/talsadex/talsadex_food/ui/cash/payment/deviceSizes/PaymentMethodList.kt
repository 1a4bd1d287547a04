/*
 * Renders a column of payment-method rows, each with an icon and tint chosen by the method's
 * description text, its label, and a check mark when its id matches the selected method. Tapping a
 * row passes that method to the caller's callback and then sets the shared expandedMediosPago
 * state to false, which collapses the list. The selection is not stored here, so the caller must
 * pass the new choice back through metodoPagoSeleccionado for the check mark to move.
 */
package com.talsadex.talsadex_food.ui.cash.payment.deviceSizes

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.models.api.PaymentMethodTypes

/**
 * ✅ LISTA DE MÉTODOS DE PAGO
 */
@Composable
internal fun AnimatedVisibilityScope.PaymentMethodList(
    metodosPago: List<PaymentMethodTypes>,
    iconoEfectivo: ImageVector,
    iconoYape: ImageVector,
    iconoPlin: ImageVector,
    iconIzipay: ImageVector,
    iconOpenPay: ImageVector,
    iconNiubiz: ImageVector,
    iconCulqui: ImageVector,
    onMetodoPagoSeleccionadoChange: (PaymentMethodTypes) -> Unit,
    expandedMediosPago: MutableState<Boolean>,
    metodoPagoSeleccionado: PaymentMethodTypes?
) {
    Column(
        modifier = Modifier
    ) {
        Divider(
            color = Color(0xFF073F68).copy(alpha = 0.1f),
            thickness = 1.dp
        )

        // Descriptions must match these strings exactly. Any other text, including a change in
        // letter case, falls back to the generic payment icon and the default tint. For example,
        // "Yape" gets iconoYape, while "yape" gets Icons.Default.Payment. An empty list draws only
        // the top divider.
        metodosPago.forEach { metodo ->
            val (icon, color) = when (metodo.description) {
                "Tarjeta: Culqui" -> iconCulqui to Color(0xFFD35631)
                "Tarjeta: IziPay" -> iconIzipay to Color(0xFFBE0505)
                "Tarjeta: Niubiz" -> iconNiubiz to Color(0xFFFFC107)
                "Efectivo" -> iconoEfectivo to Color(0xFF4CAF50)
                "Plin" -> iconoPlin to Color(0xFF00D3D3)
                "Yape" -> iconoYape to Color(0xFF7B1FA2)
                "Tarjeta: OpenPay" -> iconOpenPay to Color(0xFF3F51B5)
                else -> Icons.Default.Payment to Color(0xFF073F68)
            }

            // The lambda is kept across recompositions until the callback or method changes. The
            // selection is reported before the list is collapsed.
            val onClick = remember(onMetodoPagoSeleccionadoChange, metodo) {
                {
                    onMetodoPagoSeleccionadoChange(metodo)
                    expandedMediosPago.value = false
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick)
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The icon is decorative; the label next to it carries the meaning.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = color
                )

                // Weight 1f gives the label the leftover width, which pushes the check mark to the
                // row's end.
                Text(
                    text = metodo.description,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF073F68),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal
                )

                // Matching is by id, not by object equality, so a separate copy of the same method
                // still shows the check. A null selection shows none.
                if (metodoPagoSeleccionado?.id == metodo.id) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = color
                    )
                }
            }

            // No divider is drawn after any row equal to the last element, so the final row has no
            // trailing separator.
            if (metodo != metodosPago.last()) {
                Divider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = Color(0xFF073F68).copy(alpha = 0.05f),
                    thickness = 0.5.dp
                )
            }
        }
    }
}
