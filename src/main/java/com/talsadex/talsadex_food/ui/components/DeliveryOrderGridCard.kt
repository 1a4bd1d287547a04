/*
 * Builds a tappable card for one delivery order. It computes the order's total from its lines and
 * shows it with the order number, customer name and status. A tap passes this order to
 * onOrderClick.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.Tables

/** One delivery order of the waiter's delivery grid: number, customer, state and total. */
@Composable
fun DeliveryOrderGridCard(table: Tables, orden: OrdenT, onOrderClick: (OrdenT?) -> Unit) {
    // Each line adds price times quantity, both parsed from strings, and a factor that fails to
    // parse counts as 0. For example, price "12.5" with quantity "2" adds 25.0, while quantity
    // "abc" adds nothing.
    val total = orden.orden_items.sumOf {
        (it.price.toDoubleOrNull() ?: 0.0) * (it.quantity.toDoubleOrNull() ?: 0.0)
    }
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onOrderClick(orden) },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(Modifier.padding(12.dp)) {
            Text("Orden #${orden.id}", fontWeight = FontWeight.Bold, fontSize = 16.sp, color = Color(0xFF073F68))
            // Without a customer, the table's full name is shown.
            Text(orden.customer?.name ?: table.full_name, fontSize = 13.sp)
            Text(orden.status_orden.description, fontSize = 12.sp, color = Color.Gray)
            // The total is rounded to two decimals, so 25.0 shows as "S/ 25.00".
            Text("S/ %.2f".format(total), fontWeight = FontWeight.Bold, fontSize = 14.sp)
        }
    }
}
