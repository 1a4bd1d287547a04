package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.IncomesExpensesCashData
import com.talsadex.talsadex_food.viewModel.incomesExpensesCash.ExpensesDeleteViewModel

/**
 * This renders one row of a paged list. The index refers to the LazyPagingItems list, not to a
 * plain list of loaded data.
 */
@Composable
private fun LazyItemScope.IncomesExpensesItemContent(
    incomesExpensesList: LazyPagingItems<IncomesExpensesCashData>,
    index: Int,
    isExpenses: Boolean,
    token: String,
    fqdn: String,
    expensesDeleteViewModel: ExpensesDeleteViewModel
) {
    // Reading by index from LazyPagingItems can trigger loading of further pages. It returns null
    // for a placeholder that has not loaded yet.
    val incomeExpense = incomesExpensesList[index]
    // A null item renders nothing, so a row stays empty until its data arrives instead of showing
    // a blank card.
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
            // The token, fqdn and delete view model are passed through unchanged so the card
            // content can issue its own delete request.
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
