/*
 * Shows one row of a paged income or expense list as a white card and lets the user delete it
 * after confirming. IncomesExpensesItemContent reads the item at index from LazyPagingItems and,
 * once it is loaded, passes it with the token, fqdn and view model to IncomesExpensesCardContent.
 * The card keeps a local confirmDelete flag: the delete button sets it, the dialog shows while it
 * is true, and confirming clears it and then asks the view model to delete the entry by id.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.IncomesExpensesCashData
import com.talsadex.talsadex_food.ui.components.cards.AlertDialogCards
import com.talsadex.talsadex_food.viewModel.incomesExpensesCash.ExpensesDeleteViewModel

/**
 * It extends LazyItemScope, so it is called from a lazy list item block, with index inside the
 * paged list's item range.
 */
@Composable
internal fun LazyItemScope.IncomesExpensesItemContent(
    incomesExpensesList: LazyPagingItems<IncomesExpensesCashData>,
    index: Int,
    isExpenses: Boolean,
    token: String,
    fqdn: String,
    expensesDeleteViewModel: ExpensesDeleteViewModel
) {
    // Indexing LazyPagingItems gives null for a placeholder that has not loaded yet, and the
    // access also tells paging this position was reached, which can start loading more pages.
    val incomeExpense = incomesExpensesList[index]
    // A null item draws nothing, so an unloaded placeholder takes no space until its data arrives.
    incomeExpense?.let { data ->
        Card(
            modifier = Modifier.Companion.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.Companion.White
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 2.dp
            )
        ) {
            IncomesExpensesCardContent(
                isExpenses,
                data,
                token,
                fqdn,
                expensesDeleteViewModel
            )
        }
    }
}

/**
 * One income or expense: description, date, method and who recorded it, the amount, and delete
 * after a confirmation (the income or expense route by [isExpenses]).
 */
@Composable
private fun IncomesExpensesCardContent(
    isExpenses: Boolean,
    data: IncomesExpensesCashData,
    token: String,
    fqdn: String,
    expensesDeleteViewModel: ExpensesDeleteViewModel
) {
    // remember keeps one flag per card, so each item opens its own dialog; the flag is not kept
    // across configuration changes.
    var confirmDelete by remember { mutableStateOf(false) }
    // Red marks expenses and green marks incomes; the same red also tints the delete icon and the
    // dialog.
    val color = if (isExpenses) Color(0xFFC62828) else Color(0xFF2E7D32)
    Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the texts all the width left after the amount and the delete button.
        Column(modifier = Modifier.weight(1f)) {
            Text(data.description, fontWeight = FontWeight.SemiBold)
            Text("${formatDate(data.date)} · ${data.method} · ${data.user}", fontSize = 12.sp, color = Color.Gray)
        }
        // The amount goes in as its string form after "S/ ", with no rounding or padding done
        // here.
        Text("S/ ${data.amount}", color = color, fontWeight = FontWeight.Bold)
        // Tapping only opens the confirmation; nothing is deleted until onConfirm runs.
        IconButton(onClick = { confirmDelete = true }) {
            Icon(Icons.Default.Delete, contentDescription = "Eliminar", tint = Color(0xFFC62828))
        }
    }
    if (confirmDelete) {
        // The dialog hides before the request is sent; the id travels as a string, and isExpenses
        // picks the expense or the income delete method on the same view model.
        AlertDialogCards(
            onDismissRequest = { confirmDelete = false },
            title = if (isExpenses) "Eliminar gasto" else "Eliminar ingreso",
            text = "¿Desea eliminar \"${data.description}\"?",
            onConfirm = {
                confirmDelete = false
                if (isExpenses) expensesDeleteViewModel.deleteExpensesCash(token, fqdn, data.id.toString())
                else expensesDeleteViewModel.deleteIncomeCash(token, fqdn, data.id.toString())
            },
            onDismiss = { confirmDelete = false },
            icon = Icons.Default.Delete,
            containerColor = Color(0xFFC62828)
        )
    }
}
