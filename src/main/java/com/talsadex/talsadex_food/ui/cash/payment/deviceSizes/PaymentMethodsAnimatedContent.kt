/*
 * Shows the payment method choices as a dropdown-style list, lazily built and capped at 200 dp
 * tall. Each row shows the method's description and a radio mark set when it equals
 * metodoPagoSeleccionado. The selection and the open state both belong to the caller. A click
 * reports the chosen method through onMetodoPagoSeleccionadoChange, then writes false into the
 * shared expandedMediosPago state to close the list. The mark only moves when the caller passes
 * the new selection back in.
 */
package com.talsadex.talsadex_food.ui.cash.payment.deviceSizes

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.talsadex.talsadex_food.models.api.PaymentMethodTypes

// Content shown inside the AnimatedVisibility of the payment methods list.
internal class PaymentMethodsAnimatedContent(
    private val metodosPago: List<PaymentMethodTypes>,
    private val iconoEfectivo: ImageVector,
    private val iconoYape: ImageVector,
    private val iconoPlin: ImageVector,
    private val iconoIzipay: ImageVector,
    private val iconoOpenpay: ImageVector,
    private val iconoNiubiz: ImageVector,
    private val iconoCulqui: ImageVector,
    private val onMetodoPagoSeleccionadoChange: (PaymentMethodTypes) -> Unit,
    private val metodoPagoSeleccionado: PaymentMethodTypes?,
    private val expandedMediosPago: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope
    ) {
        // The 200 dp cap means a short list wraps its content while a longer one scrolls inside
        // the box instead of growing the screen.
        Box(modifier = Modifier.heightIn(max = 200.dp)) {
            LazyColumn {
                item {
                }
                // Because the RadioButton's onClick is null it takes no clicks of its own, so the
                // whole row's onClick handles selection. A null metodoPagoSeleccionado leaves
                // every mark off.
                itemsIndexed(metodosPago) { _, metodo ->
                    DropdownMenuItem(
                        text = { Text(metodo.description) },
                        onClick = {
                            onMetodoPagoSeleccionadoChange(metodo)
                            expandedMediosPago.value = false
                        },
                        trailingIcon = {
                            RadioButton(
                                selected = metodo == metodoPagoSeleccionado,
                                onClick = null
                            )
                        }
                    )
                }
            }
        }
    }
}
