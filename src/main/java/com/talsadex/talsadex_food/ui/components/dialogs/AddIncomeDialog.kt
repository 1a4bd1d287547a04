package com.talsadex.talsadex_food.ui.components.dialogs

import android.util.Log
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.viewModel.incomesExpensesCash.IncomesExpensesCashFormViewModel
import java.text.SimpleDateFormat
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
    // Platform default width is off so the card's modifier sets the dialog width, not the system's
    // narrow default.
    val properties = DialogProperties(
        usePlatformDefaultWidth = false,
        decorFitsSystemWindows = true
    )
   // Tapping outside or pressing back closes the dialog through onClose.
   Dialog(
       onDismissRequest = onClose,
       properties = properties
   ) {
       val showMessage = LocalFloatingMessageState.current
       val obj = LocalViewModelStoreOwner.current
       // Without a store owner the ViewModel cannot be scoped, so the dialog fails fast with an
       // error instead of building one.
       if (obj == null) {
           error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
       }
       // Scoped to the nearest store owner, so the form ViewModel outlives recompositions and is
       // shared with other screens under the same owner. With no factory given, the owner's
       // default creation extras are passed when it has them; otherwise empty extras are used.
       val incomesExpensesCashFormViewModel: IncomesExpensesCashFormViewModel =
           viewModel(obj, factory = null, extras =  if (obj is HasDefaultViewModelProviderFactory) obj.defaultViewModelCreationExtras else CreationExtras.Empty
           )


       // Remembered so the formatter is built once per dialog rather than on every recomposition.
       val dateFormatter = remember {
           SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
       }
       // ===== ESTADO LOCAL =====
       var paymentMethod = remember { mutableStateOf("Efectivo") }
       // The form fields start empty on each opening and are handed as state holders so the
       // content can edit them in place.
       var amountText = remember { mutableStateOf("") }
       var notes = remember { mutableStateOf("") }
       var description = remember { mutableStateOf("") }
       LaunchedEffect(Unit) {
           if (amountText.value == "") {
           }
       }

       Log.d("AddIncomeDialogCash", "fqdn: $fqdn, cashId: $cashId")
       // ===== LAYOUT =====




       Card(
           modifier = modifier,
           colors = CardDefaults.cardColors(Color.White)
       ) {
           addIncomeDialogContent(
               paymentMethod, amountText, notes, description, onClose, incomesExpensesCashFormViewModel, token, cashId, showMessage, onConfirm
           )
       }
   }
}
