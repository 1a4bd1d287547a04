/*
 * Draws the inside of the add button for the income or expense screen: a white 20 dp icon, an 8 dp
 * gap and a white semibold label, with the icon and label picked by isExpenses. As a RowScope
 * extension it must be called inside a Row, such as a button's content.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.AddIncomeExpenseButtonContent(isExpenses: Boolean) {
    // Expenses get the plain Add icon and incomes the AddCircle icon, while the content
    // description stays "Agregar" for both.
    Icon(
        imageVector = if (isExpenses) Icons.Default.Add else Icons.Default.AddCircle,
        contentDescription = "Agregar",
        modifier = Modifier.Companion.size(20.dp),
        tint = Color.Companion.White
    )
    Spacer(modifier = Modifier.Companion.width(8.dp))
    // Only this wording changes with isExpenses; the colour and weight are the same for both.
    Text(
        text = if (isExpenses) "Agregar Gasto" else "Agregar Ingreso",
        color = Color.Companion.White,
        fontWeight = FontWeight.Companion.SemiBold
    )
}
