package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.talsadex.talsadex_food.models.api.incomesExpenseCash.ItemsDetailData
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.viewModel.incomesExpensesCash.IncomesExpensesCashFormViewModel
import com.talsadex.talsadex_food.viewModel.incomesExpensesCash.ItemIncomeExpenseFormViewModel
import com.talsadex.talsadex_food.viewModel.incomesExpensesCash.ItemsDetailViewModel

import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun AddExpenseDialog(
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
    cashId: Int,
    fqdn: String,
    token: String,
    onConfirm: () -> Unit,
) {
    // Platform default width is turned off so the card's modifier, not the dialog, sets the width.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ){
        val floatingMessageState = LocalFloatingMessageState.current
        // viewModel() here is scoped to the owner the dialog resolves, so these instances may be
        // shared with other screens using the same types.
        val incomesExpensesCashFormViewModel: IncomesExpensesCashFormViewModel = viewModel()
        val itemDetailViewModel: ItemsDetailViewModel = viewModel()
        val ItemIncomeExpenseFormViewModel: ItemIncomeExpenseFormViewModel = viewModel()
        // Remembered so the formatter is built once per dialog; it fixes day-month-year order and
        // uses the device locale.
        val dateFormat = remember { SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()) }
        val paymentMethod = remember { mutableStateOf("Efectivo") }
        val concept = remember { mutableStateOf("")}
        val itemDCData = remember { mutableStateOf<ItemsDetailData?>(null)}
        // Kept as text so the field can hold partial input; it starts at "0.0".
        val total = remember { mutableStateOf("0.0")}
        val isExpanded = remember { mutableStateOf(false)}
        val additionalDetails = remember { mutableStateOf("")}
        // Keyed on Unit, so the load runs once when the dialog enters composition, not on each
        // recomposition; reopening the dialog runs it again.
        LaunchedEffect(Unit) {
            loadAddExpenseData(dateFormat,itemDetailViewModel,token,fqdn,incomesExpensesCashFormViewModel,ItemIncomeExpenseFormViewModel,concept)
        }
        // Starts as an empty list until the view model's LiveData emits, so the card can draw
        // before the items arrive.
        val itemsDetail by itemDetailViewModel.itemsDetail.observeAsState(emptyList())

        Card(
            modifier = modifier,
            colors = CardDefaults.cardColors(containerColor = Color.White),
        ){
            addExpenseCardContent(paymentMethod,concept,itemsDetail,isExpanded,additionalDetails,ItemIncomeExpenseFormViewModel,token,itemDetailViewModel,
                fqdn,itemDCData,total,onClose,floatingMessageState,incomesExpensesCashFormViewModel,cashId,onConfirm)
        }
    }

}
