/*
 * Draws the waiter's totals bar as three labelled amounts, spread evenly across a dark rounded
 * row. A private helper formats each amount as soles with two decimals.
 */
package com.talsadex.talsadex_food.ui.waiter.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Totals bar of the waiter's order: what is still unsent, what the orders already sent add up to,
 * and both together.
 */
@Composable
fun OrderStatusBar(
    unpaidAmount: Double,
    totalOnlyMozo: Double,
    totalForAll: Double,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFF073F68), RoundedCornerShape(8.dp))
            .padding(8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        // The caller computes all three amounts. The bar only formats them and does not add the
        // first two to get the total.
        OrderStatusAmount("Por enviar", unpaidAmount)
        OrderStatusAmount("Atendido", totalOnlyMozo)
        OrderStatusAmount("Total", totalForAll)
    }
}

@Composable
private fun OrderStatusAmount(label: String, amount: Double) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
        // %.2f rounds to two decimals in the default locale. For example, 12.5 prints "S/ 12.50",
        // and a locale with a comma separator prints "S/ 12,50".
        Text("S/ %.2f".format(amount), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
    }
}
