/*
 * Draws one clickable row of a payment-method dropdown shown in a lazy list, using the row's
 * index. The class holds the items, one icon per known method, the selection callback, the shared
 * expanded flag and the current selection. invoke reads items[index] and picks an icon and tint
 * from the method's description text. It then draws the icon, the label and, for the selected row,
 * a check mark. A click reports the method and closes the dropdown, and a divider follows every
 * row except the last one of metodosPago.
 */
package com.talsadex.talsadex_food.ui.cash.payment.deviceSizes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material3.Divider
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

// Fila de un método de pago dentro del listado desplegable
class PaymentItemContent(
    private val items: List<PaymentMethodTypes>,
    private val iconoEfectivo: ImageVector,
    private val iconoYape: ImageVector,
    private val iconoPlin: ImageVector,
    private val iconoIzipay: ImageVector,
    private val iconoOpenpay: ImageVector,
    private val iconoNiubiz: ImageVector,
    private val iconoCulqui: ImageVector,
    private val onMetodoPagoSeleccionadoChange: (PaymentMethodTypes) -> Unit,
    private val metodosPago: List<PaymentMethodTypes>,
    private val expandedMediosPago: MutableState<Boolean>,
    private val metodoPagoSeleccionado: PaymentMethodTypes?
) {
@Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val metodo = items[index]

        // Matching is exact string equality, including case and spacing; for example "Tarjeta:
        // Izipay" fails to match "Tarjeta: IziPay", so it falls to else and gets the generic
        // Payment icon with the dark blue tint.
        val (icon, color) = when (metodo.description) {
            "Efectivo"  -> Pair(iconoEfectivo, Color(0xFF4CAF50))
            "Yape"      -> Pair(iconoYape,     Color(0xFF7B1FA2))
            "Plin"      -> Pair(iconoPlin,      Color(0xFF00D3D3))
            "Tarjeta: OpenPay"   -> Pair(iconoOpenpay,       Color(0xFF3F51B5))
            "Tarjeta: IziPay"   -> Pair(iconoIzipay,       Color(0xFFBE0505))
            "Tarjeta: Niubiz"   -> Pair(iconoNiubiz,       Color(0xFFFFC107))
            "Tarjeta: Culqui"   -> Pair(iconoCulqui,       Color(0xFFD35631))
            else        -> Pair(Icons.Default.Payment, Color(0xFF073F68))
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // The callback gets the method before the shared flag hides the dropdown.
                    onMetodoPagoSeleccionadoChange(metodo)
                    expandedMediosPago.value = false
                }
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(icon, null, Modifier.size(20.dp), tint = color)
            Text(
                metodo.description,
                Modifier.weight(1f),
                color = Color(0xFF073F68),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal
            )
            // Rows are compared by id, not by instance; with no selection the left side is null,
            // so only a row whose own id is null would match.
            if (metodoPagoSeleccionado?.id == metodo.id) {
                // The check mark uses the same tint as the row's icon.
                Icon(Icons.Default.Check, null, Modifier.size(18.dp), tint = color)
            }
        }

        // The last index comes from metodosPago, not items; with three methods, rows 0 and 1 get
        // dividers.
        if (index != metodosPago.lastIndex) {
            Divider(
                Modifier.padding(horizontal = 16.dp),
                thickness = 0.5.dp,
                color = Color(0xFF073F68).copy(alpha = 0.05f)
            )
        }
    }
}
