/*
 * Shows a full-width dialog that collects an income for one cash box and sends it through
 * IncomesExpensesCashFormViewModel. AddIncomeDialog gets the floating message state and the view
 * model from the composition, points the view model's API service at fqdn once, and holds the four
 * form values as MutableState holders. addIncomeDialogContent edits those same holders, checks
 * them when Confirmar is clicked, and starts the save. The save callback clears the saving flag,
 * shows the result message and calls onConfirm only when the save succeeds.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.viewModel.incomesExpensesCash.IncomesExpensesCashFormViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dialog para agregar un nuevo ingreso desde Efectivo
 *
 * @param cashId ID de la caja desde la cual se agregará el ingreso
 * @param fqdn FQDN del servidor
 * @param token Token de autenticación
 * @param onClose Callback cuando se cierra el diálogo
 * @param onConfirm Callback al confirmar el ingreso
 */
@Composable
fun AddIncomeDialog(
    modifier: Modifier = Modifier,
    cashId: Int,
    fqdn: String,
    token: String,
    onClose: () -> Unit,
    onConfirm: () -> Unit
) {
    // With usePlatformDefaultWidth off, the platform width limit no longer applies, so the Card's
    // modifier decides how wide the dialog is.
    val properties = DialogProperties(
        usePlatformDefaultWidth = false,
        decorFitsSystemWindows = true
    )
   // A back press or a tap outside the dialog calls onClose, the same callback the gray cancel
   // button uses.
   Dialog(
       onDismissRequest = onClose,
       properties = properties
   ) {
       // This message state is passed down so that both validation errors and the server's reply
       // are shown through it.
       val showMessage = LocalFloatingMessageState.current
       // error() throws IllegalStateException, so the dialog cannot be opened without a
       // ViewModelStoreOwner to scope the view model to.
       val obj = LocalViewModelStoreOwner.current
       if (obj == null) {
           error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
       }
       // The view model is scoped to the owner, so opening the dialog again under the same owner
       // returns the same instance; the creation extras come from the owner when it has default
       // ones, and are empty otherwise.
       val incomesExpensesCashFormViewModel: IncomesExpensesCashFormViewModel =
           viewModel(obj, factory = null, extras =  if (obj is HasDefaultViewModelProviderFactory) obj.defaultViewModelCreationExtras else CreationExtras.Empty
           )


       val dateFormatter = remember {
           SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
       }
       // ===== ESTADO LOCAL =====
       var paymentMethod = remember { mutableStateOf("Efectivo") }
       // These holders are remembered inside the dialog content, so they last only while the
       // dialog is shown. Reopening the dialog starts with an empty form and "Efectivo", the first
       // entry of incomeExpenseMethods.
       var amountText = remember { mutableStateOf("") }
       var notes = remember { mutableStateOf("") }
       var description = remember { mutableStateOf("") }
       // The Unit key makes this effect run once when the dialog enters composition, so an fqdn
       // that changes while the dialog is open is not applied again.
       LaunchedEffect(Unit) {
           incomesExpensesCashFormViewModel.initializeApiService(fqdn)
           if (amountText.value == "") {
           }
       }

       Log.d("AddIncomeDialogCash", "fqdn: $fqdn, cashId: $cashId")
       // ===== LAYOUT =====




       Card(
           modifier = modifier,
           colors = CardDefaults.cardColors(Color.White)
       ) {
           // The holders themselves are passed, not their values, so edits made in the content
           // update the state this dialog owns.
           addIncomeDialogContent(
               paymentMethod, amountText, notes, description, onClose, incomesExpensesCashFormViewModel, token, cashId, showMessage, onConfirm
           )
       }
   }
}

/** Payment methods an income or expense can be recorded with. */
internal val incomeExpenseMethods = listOf("Efectivo", "Yape", "Plin")

/**
 * The income form: method, description, amount and notes; Confirmar sends it as an income of the
 * box (description and notes joined) and runs [onConfirm] when the server accepts it.
 */
@Composable
private fun addIncomeDialogContent(
    paymentMethod: MutableState<String>,
    amountText: MutableState<String>,
    notes: MutableState<String>,
    description: MutableState<String>,
    onClose: () -> Unit,
    incomesExpensesCashFormViewModel: IncomesExpensesCashFormViewModel,
    token: String,
    cashId: Int,
    showMessage: FloatingMessageState,
    onConfirm: () -> Unit
) {
    // This flag blocks double submission: it disables the confirm button, and the click handler
    // ignores clicks while it is true.
    val isSaving = remember { mutableStateOf(false) }
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Nuevo Ingreso", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        SelectorTarjeta("Método de pago", paymentMethod.value, incomeExpenseMethods, { paymentMethod.value = it }, Modifier.fillMaxWidth())
        TextFieldTarjeta(description.value, { description.value = it }, "Descripción", Modifier.fillMaxWidth(), required = true)
        TextFieldTarjeta(
            amountText.value, { amountText.value = it }, "Monto", Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), required = true
        )
        TextFieldTarjeta(notes.value, { notes.value = it }, "Notas", Modifier.fillMaxWidth(), singleLine = false)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = onClose, modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Gray),
                content = AddIncomeDialogButtonContents.cancelLabel
            )
            // Before parsing, a decimal comma is turned into a dot. For example, "12,50" becomes
            // 12.5, while "1,234.5" becomes "1.234.5", which does not parse and is rejected.
            Button(
                onClick = {
                    val amount = amountText.value.replace(',', '.').toDoubleOrNull()
                    when {
                        // The checks run in order, so only the first failure is shown: a blank
                        // description wins over a bad amount.
                        description.value.isBlank() -> showMessage.show("Ingrese una descripción", FloatingMessageType.Error)
                        // An amount of 0, a negative amount or text that does not parse gets the
                        // same error, so only amounts above zero are saved.
                        amount == null || amount <= 0 -> showMessage.show("Ingrese un monto válido", FloatingMessageType.Error)
                        isSaving.value -> Unit
                        else -> {
                            isSaving.value = true
                            // Description and notes are joined with " - " after dropping blank
                            // parts, so "Almuerzo" with empty notes stays "Almuerzo", and
                            // "Almuerzo" with "mesa 3" becomes "Almuerzo - mesa 3". incomes=true
                            // with expenses=false marks the record as an income, and the date is
                            // today in dd-MM-yyyy format.
                            incomesExpensesCashFormViewModel.saveIncomesExpenses(
                            token = token, amount = amount, cashid = cashId,
                            date = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date()),
                            description = listOf(description.value, notes.value).filter { it.isNotBlank() }.joinToString(" - "),
                            expenseKind = null, expenseStatus = "", expenseType = null,
                            expenses = false, incomes = true, items = emptyList(), methop = paymentMethod.value,
                            responsibleArea = "", soapTypeId = "01", state = 1, type = 1
                        ) { ok, message ->
                            isSaving.value = false
                            // The saving flag is cleared on both outcomes, so after a failure the
                            // user can change the form and try again. The server's message is
                            // shown either way.
                            showMessage.show(message, if (ok) FloatingMessageType.Success else FloatingMessageType.Error)
                            // On success this code does not call onClose itself; whether the
                            // dialog closes is left to the onConfirm callback.
                            if (ok) onConfirm()
                        }
                        }
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = !isSaving.value,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32)),
                content = AddIncomeDialogButtonContents.confirmLabel
            )
        }
    }
}
