/*
 * Draws a two-segment switch that chooses between an amount charge and a percentage charge. The
 * caller passes in the current mode and receives taps through the callback. The component keeps no
 * state of its own, so the highlight only moves once the caller supplies the new mode on
 * recomposition.
 */
package com.talsadex.talsadex_food.ui.components.toggleButton

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.ui.cash.payment.ChargeMode

/**
 * Each tap reports its segment's mode even when that segment is already selected, so the callback
 * should tolerate repeated values.
 */
@Composable
fun ChargeToggle(
    mode: ChargeMode,
    onModeChange: (ChargeMode) -> Unit,
    modifier: Modifier = Modifier
) {

    // Clipping comes before the border so each segment's fill is cut to the same 14dp rounded
    // corners the border outlines; both segments use weight 1f and so split the width equally.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, Color(0xFF073F68).copy(alpha = 0.35f), RoundedCornerShape(14.dp)),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // botón izquierdo (S/)
        Box(
            modifier = Modifier
                .weight(1f)
                .background(if (mode == ChargeMode.AMOUNT) Color(0xFF073F68) else Color.White)
                .clickable { onModeChange(ChargeMode.AMOUNT) }
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            // The label color is the inverse of the segment fill, keeping it readable: white on
            // the dark selected fill, dark on white otherwise.
            Text(
                "S/",
                color = if (mode == ChargeMode.AMOUNT) Color.White else Color(0xFF073F68),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // botón derecho (%)
        Box(
            modifier = Modifier
                .weight(1f)
                .background(if (mode == ChargeMode.PERCENT) Color(0xFF073F68) else Color.White)
                .clickable { onModeChange(ChargeMode.PERCENT) }
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            // This uses the same inversion as the left label, keyed on PERCENT instead of AMOUNT.
            Text(
                "%",
                color = if (mode == ChargeMode.PERCENT) Color.White else Color(0xFF073F68),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
