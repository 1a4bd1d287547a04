/*
 * Renders a horizontally scrollable row of quick-action buttons for a cash register, with buttons
 * and labels that depend on cashStatus. A nonzero cashStatus adds the table, orders and expenses
 * buttons and turns the register button into a close action. A zero cashStatus turns that button
 * into an open action. Each action is reported as an onItemClick code, an onAddClick code plus a
 * float, or a navigation. When order checking is configured, closing first asks CashCheckViewModel
 * for pending orders; the LiveData result feeds a LaunchedEffect that either shows a dialog or
 * finishes the close.
 */
package com.talsadex.talsadex_food.ui.components.toggleButton

import androidx.compose.material.icons.filled.Payments
import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTimeFilled
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material.icons.outlined.RemoveShoppingCart
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.ui.components.QuickActionButton
import com.talsadex.talsadex_food.ui.components.cards.AlertDialogCards
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.CashCheckViewModel
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel

@Composable
fun CategoryToggleRow(
    navController: NavController,
    configurationViewModel: ConfigurationViewModel,
    cashViewModel: CashViewModel,
    cashStatus: Int? = 0,
    modifier: Modifier = Modifier,
    onItemClick: (Int) -> Unit = {},
    onAddClick: (Int, Float) -> Unit = { _, _ -> }
) {
    val context    = LocalContext.current
    // The token and FQDN are reread on every recomposition, and a missing value becomes an empty
    // string.
    val prefs      = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val token      = prefs.getString("token", "") ?: ""
    val fqdn       = getSavedFqdn(context) ?: ""

    val config = configurationViewModel.configurations

    // Obtained with viewModel(), so the same instance and its cash-check state are returned across
    // recompositions for the enclosing store owner.
    val cashCheckViewModel: CashCheckViewModel = viewModel()
    val cashCheckState by cashCheckViewModel.cashCheck.observeAsState()

    // Holds 1 while the pending-orders dialog is visible and 0 otherwise.
    var showDialog by remember { mutableIntStateOf(0) }

    // 3. Reaccionar a cambios de estado
    LaunchedEffect(cashCheckState) {
        // The effect restarts whenever the observed state object changes, and a null state does
        // nothing. The check is cleared in this branch and in each dialog outcome.
        cashCheckState?.let {
            // A successful check opens the dialog. Any other result finishes the close directly
            // with code 3 at 0.8 and updateAllOrden(false).
            if (it.success) {
                // Si debe mostrarse el diálogo
                showDialog = 1
            } else {
                // Si no debe mostrarse, continúa con el cierre de caja
                onAddClick(3, 0.8f)
                cashCheckViewModel.clearCashCheck()
                cashViewModel.updateAllOrden(false)
            }
        }
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
    ) {
        // Because this compares a nullable Int, a null cashStatus also counts as nonzero. For
        // example, null shows the "Mesa" and "Ver Ordenes" buttons and the "Cerrar caja" label.
        if (cashStatus != 0) {
            QuickActionButton(Icons.Filled.TableRestaurant, "Mesa") {
                onItemClick(3)
            }

            QuickActionButton(Icons.Filled.Assignment, "Ver Ordenes") {
                onAddClick(5, 0.4f)
            }
        }

        // The check result is not handled here; it arrives later through cashCheckState and the
        // LaunchedEffect. If configurations have no value yet, ordens_cash is not true, so the
        // close goes straight to code 3.
        val handleClick = {
            if (cashStatus != 0) {
                if (config.value?.ordens_cash == true) {
                    cashCheckViewModel.recordCashCheck(token, fqdn)
                } else {
                    onAddClick(3, 0.8f)
                }
                println("Cerrar clicked")
            } else {
                onAddClick(4, 0.4f)
                println("Abrir clicked")
            }
        }

        // Uses the primary color when the register reads as open and red when it reads as closed.
        QuickActionButton(
            Icons.Filled.PointOfSale,
            if (cashStatus != 0) "Cerrar caja" else "Abrir caja",
            if (cashStatus != 0) {
                MaterialTheme.colorScheme.primary
            } else {
                Color.Red
            }
        ) {
            handleClick()
        }

        if (cashStatus != 0) {
            QuickActionButton(
                Icons.Default.Payments, "Gastos/Ingresos",
            ) {
                onAddClick(6, 0.4f)
            }
        }
        // History, printer and documents buttons are shown whatever cashStatus is.
        QuickActionButton(Icons.Filled.AccessTimeFilled, "Historial") {
            onItemClick(4)
        }
        QuickActionButton(Icons.Filled.Print, "Impresora") {
            onItemClick(5)
        }
        QuickActionButton(Icons.Filled.Description, "documentos") {
            navController.navigate("invoices")
        }
    }

    // 4. Mostrar el diálogo según el estado
    if (showDialog == 1) {
        // The message interpolates ordenes and total from the nullable state. onConfirm and
        // onDismissRequest both hide the dialog, clear the check and pass false to updateAllOrden.
        // The onDismiss path instead clears the local orders, adds the check's non-null items and
        // then passes true.
        AlertDialogCards(
            modifier = Modifier.fillMaxWidth(0.45f),
            onConfirm = {
                showDialog = 0
                cashCheckViewModel.clearCashCheck()
                cashViewModel.updateAllOrden(false)
            },
            title = "Órdenes pendientes",
            text = "Existen ${cashCheckState?.ordenes} orden(es) pendiente(s), con un total de ${cashCheckState?.total}. ¿Desea emitir una comprobante por el total?",
            onDismiss = {
                // Limpiar las ordenes
                cashViewModel.clearOnlyLocalOrden()
                // Añadir el CashCheck al estado del CashViewModel
                cashViewModel.addCashCheckItems(cashCheckState?.items?.filterNotNull())
                // Marcar todas las ordenes como pago y emitir factura
                cashViewModel.updateAllOrden(true)
                showDialog = 0
                cashCheckViewModel.clearCashCheck()
            },
            onDismissRequest = {
                showDialog = 0
                cashCheckViewModel.clearCashCheck()
                cashViewModel.updateAllOrden(false)
            },
            icon = Icons.Outlined.RemoveShoppingCart,
            containerColor = Color(0xFF3B82F6)
        )
    }
}
