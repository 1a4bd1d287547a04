/*
 * Shows a full-width dialog that records a cash expense for the box given by cashId, using three
 * view models obtained through viewModel(). When the dialog first enters composition, a
 * LaunchedEffect sets up both form view models for fqdn and asks the items view model for items
 * that match the concept, which is still empty at that point; the resulting list is observed from
 * LiveData and passed down. The form fields live in MutableState holders that the dialog remembers
 * and hands to the card content, which reads and writes them. Typing a concept clears any picked
 * item and reloads the matches, and clicking a match picks it. Confirmar checks the input, posts
 * the expense and calls onConfirm only when the save reports success.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.talsadex.talsadex_food.models.api.incomesExpenseCash.ItemDetail
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.ItemDetailIncome
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.ItemsDetailData
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.viewModel.incomesExpensesCash.IncomesExpensesCashFormViewModel
import com.talsadex.talsadex_food.viewModel.incomesExpensesCash.ItemIncomeExpenseFormViewModel
import com.talsadex.talsadex_food.viewModel.incomesExpensesCash.ItemsDetailViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dialog entry point; onClose runs on dismiss requests and from the cancel button, while onConfirm
 * runs only after a successful save.
 */
@Composable
fun AddExpenseDialog(
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
    cashId: Int,
    fqdn: String,
    token: String,
    onConfirm: () -> Unit,
) {
    // With usePlatformDefaultWidth = false the dialog drops the platform width limit, so the
    // card's width comes from the modifier passed by the caller.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ){
        val floatingMessageState = LocalFloatingMessageState.current
        // viewModel() returns the instance held by the current ViewModelStoreOwner, so
        // recompositions get the same view models rather than new ones.
        val incomesExpensesCashFormViewModel: IncomesExpensesCashFormViewModel = viewModel()
        val itemDetailViewModel: ItemsDetailViewModel = viewModel()
        val ItemIncomeExpenseFormViewModel: ItemIncomeExpenseFormViewModel = viewModel()
        // Remembered so the formatter is built once; it is used only for the log line, because the
        // confirm handler builds its own formatter with the same pattern.
        val dateFormat = remember { SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()) }
        val paymentMethod = remember { mutableStateOf("Efectivo") }
        val concept = remember { mutableStateOf("")}
        // Stays null until the user clicks a listed match, and the confirm handler refuses to save
        // while it is null.
        val itemDCData = remember { mutableStateOf<ItemsDetailData?>(null)}
        // The initial "0.0" parses to 0, which the amount <= 0 check rejects, so the user must
        // enter a real amount before saving.
        val total = remember { mutableStateOf("0.0")}
        val isExpanded = remember { mutableStateOf(false)}
        val additionalDetails = remember { mutableStateOf("")}
        // Keyed on Unit, so it runs once each time the dialog enters composition and not on every
        // recomposition.
        LaunchedEffect(Unit) {
            loadAddExpenseData(dateFormat,itemDetailViewModel,token,fqdn,incomesExpensesCashFormViewModel,ItemIncomeExpenseFormViewModel,concept)
        }
        // Gives an empty list until the LiveData emits, so no matches are drawn before the first
        // response arrives.
        val itemsDetail by itemDetailViewModel.itemsDetail.observeAsState(emptyList())

        Card(
            modifier = modifier,
            colors = CardDefaults.cardColors(containerColor = Color.White),
        ){
            // Passes the state holders themselves rather than their values, so the card content
            // can write the user's changes back into them.
            addExpenseCardContent(paymentMethod,concept,itemsDetail,isExpanded,additionalDetails,ItemIncomeExpenseFormViewModel,token,itemDetailViewModel,
                fqdn,itemDCData,total,onClose,floatingMessageState,incomesExpensesCashFormViewModel,cashId,onConfirm)
        }
    }

}

/** Starts the form view models' API on [fqdn] and loads the expense concepts (items) for [concept]. */
private fun loadAddExpenseData(
    dateFormat: SimpleDateFormat,
    itemDetailViewModel: ItemsDetailViewModel,
    token: String,
    fqdn: String,
    incomesExpensesCashFormViewModel: IncomesExpensesCashFormViewModel,
    itemIncomeExpenseFormViewModel: ItemIncomeExpenseFormViewModel,
    concept: MutableState<String>
) {
    Log.d("AddExpenseDialog", "Gasto del ${dateFormat.format(Date())}")
    // Both form view models are pointed at fqdn here because their later save calls receive only
    // the token and no fqdn.
    incomesExpensesCashFormViewModel.initializeApiService(fqdn)
    itemIncomeExpenseFormViewModel.initializeApiService(fqdn)
    // Uses concept.value as it is at launch, which is empty for a new dialog.
    itemDetailViewModel.recordItemsDetail(token, fqdn, concept.value)
}

/**
 * The expense form: method, concept (typed text searches the items; the + button saves the text as
 * a new item), total and details. Confirmar sends an expense of the box with the chosen item and
 * runs [onConfirm] when the server accepts it.
 */
@Composable
private fun addExpenseCardContent(
    paymentMethod: MutableState<String>,
    concept: MutableState<String>,
    itemsDetail: List<ItemsDetailData>,
    isExpanded: MutableState<Boolean>,
    additionalDetails: MutableState<String>,
    itemIncomeExpenseFormViewModel: ItemIncomeExpenseFormViewModel,
    token: String,
    itemDetailViewModel: ItemsDetailViewModel,
    fqdn: String,
    itemDCData: MutableState<ItemsDetailData?>,
    total: MutableState<String>,
    onClose: () -> Unit,
    floatingMessageState: FloatingMessageState,
    incomesExpensesCashFormViewModel: IncomesExpensesCashFormViewModel,
    cashId: Int,
    onConfirm: () -> Unit
) {
    // Local guard against double submission: it is set before the save starts and cleared in the
    // save callback, and it also disables the confirm button.
    val isSaving = remember { mutableStateOf(false) }
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Nuevo Gasto", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        SelectorTarjeta("Método de pago", paymentMethod.value, incomeExpenseMethods, { paymentMethod.value = it }, Modifier.fillMaxWidth())
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextFieldTarjeta(
                concept.value,
                {
                    // Every keystroke clears the picked item so that edited text is never sent
                    // with an earlier choice, reopens the list and sends a new search request.
                    concept.value = it
                    itemDCData.value = null
                    isExpanded.value = true
                    itemDetailViewModel.recordItemsDetail(token, fqdn, it)
                },
                "Concepto", Modifier.weight(1f), required = true
            )
            IconButton(
                onClick = {
                    if (concept.value.isNotBlank()) {
                        // Runs only for non-blank text; on success it reloads the matches for the
                        // same text so the new item shows up, but it does not pick it, so the user
                        // still has to click it.
                        itemIncomeExpenseFormViewModel.saveItemIncomeExpense(token, concept.value) { ok ->
                            if (ok) {
                                itemDetailViewModel.recordItemsDetail(token, fqdn, concept.value)
                                isExpanded.value = true
                                floatingMessageState.show("Concepto agregado", FloatingMessageType.Success)
                            } else {
                                floatingMessageState.show("No se pudo agregar el concepto", FloatingMessageType.Error)
                            }
                        }
                    }
                },
                modifier = Modifier.background(Color(0xFFC62828), CircleShape),
                content = AddExpenseDialogButtonContents.addIcon
            )
        }
        // Matches are drawn only while the list is expanded, as plain clickable rows in the Column
        // rather than in a lazy list.
        if (isExpanded.value) {
            itemsDetail.forEach { item ->
                Text(
                    item.detail,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Sets the text directly instead of going through the field's change
                            // handler, so the item picked on this line is not cleared again.
                            itemDCData.value = item
                            concept.value = item.detail
                            isExpanded.value = false
                        }
                        .padding(8.dp)
                )
            }
        }
        // Holds the raw text; it is parsed only when Confirmar is pressed.
        TextFieldTarjeta(
            total.value, { total.value = it }, "Total", Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), required = true
        )
        TextFieldTarjeta(additionalDetails.value, { additionalDetails.value = it }, "Detalle adicional", Modifier.fillMaxWidth(), singleLine = false)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Cancel closes the dialog without saving.
            Button(
                onClick = onClose, modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Gray),
                content = AddExpenseDialogButtonContents.cancelLabel
            )
            // Checks run in order: missing item, then a bad amount, then a save already in
            // progress. A comma becomes a dot before parsing, so "12,50" gives 12.5, while "abc"
            // gives null and shows the amount error.
            Button(
                onClick = {
                    val amount = total.value.replace(',', '.').toDoubleOrNull()
                    val item = itemDCData.value
                    when {
                        item == null -> floatingMessageState.show("Seleccione un concepto", FloatingMessageType.Error)
                        amount == null || amount <= 0 -> floatingMessageState.show("Ingrese un monto válido", FloatingMessageType.Error)
                        // A second press during a save does nothing.
                        isSaving.value -> Unit
                        else -> {
                            isSaving.value = true
                            // The description joins the item text and any non-blank details with "
                            // - ": the item "Pan" with details "extra" gives "Pan - extra", and
                            // with empty details it gives just "Pan". Items holds a single
                            // ItemDetail built from the picked item and the amount.
                            incomesExpensesCashFormViewModel.saveIncomesExpenses(
                            token = token, amount = amount, cashid = cashId,
                            date = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date()),
                            description = listOf(item.detail, additionalDetails.value).filter { it.isNotBlank() }.joinToString(" - "),
                            expenseKind = null, expenseStatus = "", expenseType = null, expenses = true, incomes = false,
                            items = listOf(ItemDetail(0.0, ItemDetailIncome(item.detail, item.id, item.medida, item.unit_id), item.id, amount, 1)),
                            methop = paymentMethod.value, responsibleArea = "", soapTypeId = "01", state = 1, type = 2
                        ) { ok, message ->
                            isSaving.value = false
                            // The server's message is shown whatever the outcome, but onConfirm
                            // runs only on success, and this handler never calls onClose.
                            floatingMessageState.show(message, if (ok) FloatingMessageType.Success else FloatingMessageType.Error)
                            if (ok) onConfirm()
                        }
                        }
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = !isSaving.value,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFC62828)),
                content = AddExpenseDialogButtonContents.confirmLabel
            )
        }
    }
}
