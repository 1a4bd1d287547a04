/*
 * Shows the payments already added as a vertically scrollable column that fills the width and
 * takes the remaining height of the parent column. Each entry is drawn with its method, amount and
 * a colour picked from the method name, with dividers only between entries. The list is never
 * changed here. Its action lambda hands the caller a new list without that entry through
 * onPaymentBoxesChange, so the caller owns the list and must rebuild this content with it.
 */
package com.talsadex.talsadex_food.ui.cash.payment.deviceSizes

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.talsadex.talsadex_food.models.api.PaymentBox
import com.talsadex.talsadex_food.ui.components.rows.StaticPagoItem

// Content shown inside the AnimatedVisibility of the added payments list.
internal class PaymentBoxesAnimatedContent(
    private val columnScope: ColumnScope,
    private val paymentBoxes: List<PaymentBox>,
    private val onPaymentBoxesChange: (List<PaymentBox>) -> Unit
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope
    ) {
        // The modifier is built inside columnScope.run because weight is a ColumnScope extension;
        // weight(1f) claims the parent's leftover height, and verticalScroll lets entries past
        // that height scroll.
        Column(
            modifier = columnScope
                .run { Modifier.fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .weight(1f)
                }) {
            // Colours match the method string exactly and by case, so any other name, such as
            // "efectivo", gets the dark blue fallback.
            paymentBoxes.forEachIndexed { index, payment ->
                StaticPagoItem(
                    payment.method,
                    payment.amount,
                    when (payment.method) {
                        "Efectivo" -> Color(0xFF4CAF50)
                        "Yape" -> Color(0xFF7B1FA2)
                        "Plin" -> Color(0xFF00D3D3)
                        else -> Color(0xFF073F68)
                    }
                ) {
                    // Removal is by position, not by value: for [A, B, A], removing index 2 yields
                    // [A, B], keeping the first identical entry.
                    onPaymentBoxesChange(paymentBoxes.filterIndexed { i, _ -> i != index })
                }
                // With 3 entries, dividers follow indexes 0 and 1 only, so none trails the last
                // entry; 0 or 1 entry draws none.
                if (index < paymentBoxes.size - 1) {
                    Divider(
                        thickness = 1.dp,
                        color = Color(0xFFEEEEEE)
                    )
                }
            }
        }
    }
}
