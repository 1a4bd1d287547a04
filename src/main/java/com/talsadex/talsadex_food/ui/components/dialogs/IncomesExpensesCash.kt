/*
 * Shows a full-width dialog that lists the incomes or expenses of one cash register as a paged
 * list, with tabs to switch between them and a button that opens the matching add dialog. The
 * outer composable reads the token and fqdn and asks the list view model for a paging flow keyed
 * on the current tab. It then hands the collected items down to the content, which draws the
 * header, the tabs, the add button and the list. A delete view model's completion flag and the add
 * dialogs' success callbacks both end in items.refresh(), so the list reloads after each change.
 * formatDate turns dash-separated dates into day/month/two-digit-year text.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.incomesExpensesCash.ExpensesDeleteViewModel
import com.talsadex.talsadex_food.viewModel.incomesExpensesCash.IncomesExpensesCashViewModel
import kotlinx.coroutines.flow.flowOf
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.IncomesExpensesCashData
import com.talsadex.talsadex_food.ui.components.ErrorViewSin
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage
import com.talsadex.talsadex_food.ui.components.loading.AppendLoadingState
import com.talsadex.talsadex_food.ui.components.loading.LoadingState

/**
 * Hosts the dialog for cashId. onSize is the width fraction the add dialogs derive their own width
 * from, and onClose runs on dismiss or when the close button is pressed.
 */
@Composable
fun IncomesExpensesCash(
    modifier: Modifier = Modifier,
    cashId: Int,
    onSize: Float,
    onClose: () -> Unit
) {
    // usePlatformDefaultWidth = false lets the card's modifier decide the width instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true,
        )
    ) {
        val context = LocalContext.current
        // Selected tab: 0 is Ingresos and 1 is Gastos. The content changes it through its onTab
        // callback.
        var tab by remember { mutableIntStateOf(0) }
        // Recomputed from tab on every recomposition, so it always follows the selected tab.
        var isIncome = tab == 0
        // Which add dialog is open: 0 none, 1 expense, 2 income. Both dialogs set it back to 0
        // when they close or succeed.
        var cardDisplayed by remember { mutableIntStateOf(0) }
        val sharedPrefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val token = sharedPrefs.getString("token", null)
        val fqdn = getSavedFqdn(context)
        val incomesExpensesCashViewModel = viewModel<IncomesExpensesCashViewModel>()
        val deleteViewModel = viewModel<ExpensesDeleteViewModel>()
        // Keyed on fqdn, token, cashId and isIncome, so switching tabs builds a new paging flow
        // and drops the old list. While the keys stay the same, the flow is kept across
        // recompositions. The view model receives !isIncome, so the Gastos tab passes true.
        val items = remember(fqdn, token, cashId, isIncome) {
            if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
                incomesExpensesCashViewModel.recordsIncomesExpensesCash(
                    token,
                    fqdn,
                    cashId,
                    !isIncome
                )
            } else {
                // Without a token or fqdn no request is made. The empty flow reaches NotLoading
                // with no items, so the content shows the empty-list message.
                Log.d("IncomesExpensesCashCard", "Token o FQDN nulos")
                flowOf(PagingData.empty())
            }
        }.collectAsLazyPagingItems()
        //BORRADO
        val deleteState by deleteViewModel.deleteCompleted.collectAsState()
        // deleteState turns true when a delete succeeds; after a refresh it is reset through
        // resetDeleteState so the next delete changes the value again.
        LaunchedEffect(deleteState) {
            // Runs on every change of deleteState, including the change back to false after the
            // reset, when only the reset is called.
            deleteState.let { success ->
                if (success) {
                    items.refresh() // <-- solo al confirmar borrado
                }
                deleteViewModel.resetDeleteState() // avisar al ViewModel que ya se procesó
            }
        }
        val cardShape = RoundedCornerShape(12.dp)
        Card(
            modifier = modifier
                .shadow(
                    elevation = 32.dp,
                    shape = cardShape,
                    clip = true
                ),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.background
            ),
            shape = cardShape,
        ) {
            IncomesExpensesCashContent(
                isIncome,
                items,
                token,
                fqdn,
                deleteViewModel,
                onClose,
                { tab = it },
                { cardDisplayed = it })
        }
        if (cardDisplayed == 1) {
            // onSize minus 0.05 makes the add dialog a little narrower than the fraction passed
            // in, e.g. 0.9 gives 0.85 of the width. A null fqdn or token is passed as an empty
            // string.
            AddExpenseDialog(
                Modifier.fillMaxWidth(onSize - 0.05f),
                { cardDisplayed = 0 },
                cashId,
                fqdn ?: "",
                token ?: "",
                {
                    // After an expense is saved, the dialog closes and the list reloads so the new
                    // record appears.
                    cardDisplayed = 0
                    items.refresh()
                })
        }
        if (cardDisplayed == 2) {
            // Same flow as the expense dialog, but the parameter order differs: cashId, fqdn and
            // token come before the close callback.
            AddIncomeDialog(Modifier.fillMaxWidth(onSize - 0.05f), cashId, fqdn ?: "", token ?: "",
                { cardDisplayed = 0 },
                {
                    cardDisplayed = 0
                    items.refresh()
                })
        }
    }
}

/**
 * The card's content: title and close, the Ingresos/Gastos tabs, the add button of the current tab
 * (1 opens the expense dialog, 2 the income dialog) and the paged list of the tab's records.
 */
@Composable
private fun IncomesExpensesCashContent(
    isIncome: Boolean,
    items: LazyPagingItems<IncomesExpensesCashData>,
    token: String?,
    fqdn: String?,
    deleteViewModel: ExpensesDeleteViewModel,
    onClose: () -> Unit,
    onTab: (Int) -> Unit,
    onCardDisplayed: (Int) -> Unit
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Ingresos y Gastos", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = "Cerrar") }
        }
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            TabItem("Ingresos", Icons.Default.ArrowUpward, isIncome, { onTab(0) }, Color(0xFF2E7D32), Modifier.weight(1f))
            TabItem("Gastos", Icons.Default.ArrowDownward, !isIncome, { onTab(1) }, Color(0xFFC62828), Modifier.weight(1f))
        }
        Button(
            onClick = { onCardDisplayed(if (isIncome) 2 else 1) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = if (isIncome) Color(0xFF2E7D32) else Color(0xFFC62828))
        ) { AddIncomeExpenseButtonContent(!isIncome) }
        LazyColumn(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The refresh state only decides the header item. Records that are already loaded are
            // still drawn below it during a refresh or after an error.
            when (val refresh = items.loadState.refresh) {
                is LoadState.Loading -> item { LoadingState() }
                is LoadState.Error -> item { ErrorViewSin(refresh.error.localizedMessage ?: "Error") }
                is LoadState.NotLoading -> if (items.itemCount == 0) item { EmptyListMessage(if (isIncome) "ingresos" else "gastos") }
            }
            // Each row gets the whole LazyPagingItems and its index, together with !isIncome and
            // empty-string fallbacks for token and fqdn. It also gets the shared deleteViewModel,
            // whose completion flag triggers the refresh in the outer composable.
            items(items.itemCount) { index ->
                IncomesExpensesItemContent(items, index, !isIncome, token.orEmpty(), fqdn.orEmpty(), deleteViewModel)
            }
            // A footer spinner appears only while the next page is loading.
            if (items.loadState.append is LoadState.Loading) item { AppendLoadingState() }
        }
    }
}

@Composable
private fun TabItem(
    text: String,
    icon: ImageVector,
    selected: Boolean,
    onClick: () -> Unit,
    color: Color,
    modifier: Modifier = Modifier
) {
    // A selected tab takes its accent color, with the background at 10% alpha. An unselected tab
    // uses onSurface at 60% alpha for both text and icon.
    val bgColor = if (selected) color.copy(alpha = 0.1f) else Color.Transparent
    val textColor = if (selected) color else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    val iconTint = if (selected) color else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)

    // Modifier order matters here. The outer horizontal padding sits outside the clip and the
    // click area, which leaves a gap between the two tabs. Clip comes before clickable so the
    // ripple keeps the rounded corners. The vertical padding sits inside the background.
    Box(
        modifier = modifier
            .padding(horizontal = 8.dp, vertical = 0.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .background(bgColor)
            .padding(horizontal = 0.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
        ) {
            Icon(
                imageVector = icon,
                contentDescription = text,
                tint = iconTint,
                modifier = Modifier.size(20.dp)
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = text,
                color = textColor,
                fontSize = 12.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}

/**
 * Rewrites a dash-separated year-month-day string as day/month/year, with the year cut to its last
 * two characters, e.g. abcd-ef-gh gives gh/ef/cd.
 */
fun formatDate(dateString: String): String {
    return try {
        val parts = dateString.split("-")
        // Input that does not split into exactly three parts, or that throws, is returned
        // unchanged. Anything after the day, such as a time, stays attached to the day part.
        if (parts.size == 3) {
            val year = parts[0].takeLast(2)
            val month = parts[1]
            val day = parts[2]
            "$day/$month/$year"
        } else {
            dateString
        }
    } catch (_: Exception) {
        dateString
    }
}
