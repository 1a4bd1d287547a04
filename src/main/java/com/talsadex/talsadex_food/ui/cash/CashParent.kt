/*
 * Draws the cash area from one composable. It reads the saved token and server name and creates
 * the view models that the child screens share. It starts their loading calls once, then switches
 * between child screens using a local integer. The cash screen's payment callback stores the
 * order, cash, variation and customer values before it picks single or split payment, so those
 * screens read whatever that callback last stored. The payment, split payment, attention area and
 * records screens go back to screen 1 through their callbacks, while the print screen only
 * receives the navigation controller.
 */
package com.talsadex.talsadex_food.ui.cash

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.talsadex.talsadex_food.models.api.CustomerVariation
import com.talsadex.talsadex_food.models.api.VariationRequest
import com.talsadex.talsadex_food.models.domain.TableInfo
import com.talsadex.talsadex_food.ui.cash.attentionArea.AttentionArea
import com.talsadex.talsadex_food.ui.cash.cashes.CajaScreen
import com.talsadex.talsadex_food.ui.cash.payment.PaymentScreen
import com.talsadex.talsadex_food.ui.cash.record.RecordsScreen
import com.talsadex.talsadex_food.ui.cash.splitPayment.SplitPaymentScreen
import com.talsadex.talsadex_food.ui.print.PrintScreen
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.CompaniesViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.PosTablesViewModel
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

@Composable
fun CashParent(navController: NavHostController) {
    val context = LocalContext.current
    // Missing values become empty strings, so the loading calls below still run with an empty
    // token or server name.
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val token = prefs.getString("token", "") ?: ""
    val fqdn  = getSavedFqdn(context) ?: ""

    // viewModel() returns the same instance across recompositions for the same owner, so every
    // child screen that gets one of these works on shared state.
    val cashViewModel: CashViewModel = viewModel()
    val tableViewModel: TableViewModel = viewModel()
    val tableOrderViewModel: TableOrderViewModel = viewModel()
    val configurationViewModel: ConfigurationViewModel = viewModel()
    val posTablesViewModel: PosTablesViewModel = viewModel()
    val companiesViewModel: CompaniesViewModel = viewModel()

    // Keyed on Unit, this block runs once when the composable enters composition and is not
    // repeated on recomposition or on screen switches.
    LaunchedEffect(Unit) {
        posTablesViewModel.recordsPosTables(token, fqdn)
        configurationViewModel.fetchConfigurations(token, fqdn)
        cashViewModel.initializeApiService(fqdn)
        companiesViewModel.recordCompanies(token, fqdn)
    }
    // Observa company y guarda soap_type_id en SharedPreferences
    val company by companiesViewModel.company.observeAsState()
    // Keyed on company, this reruns whenever a new value is observed, and a null value skips the
    // write. apply() stores the value asynchronously.
    LaunchedEffect(company) {
        company?.let {
            prefs.edit().putString("soap_type_id", it.soap_type_id).apply()
            Log.d("HomeScreen", "soap_type_id guardado: ${it.soap_type_id}")
        }
    }

    // Estado de navegación local
    var currentScreen by remember { mutableIntStateOf(1) } // 1=CajaScreen,2=PaymentScreen,3=AttentionArea,4=RecordsScreen,5=PrintScreen,6=SplitPaymentScreen
    // Plain remember keeps these values across recompositions but not across activity recreation,
    // so a configuration change resets the screen to 1 and clears the selected order data.
    var selectedTableInfo by remember { mutableStateOf<TableInfo?>(null) }
    var orderId by remember { mutableStateOf<String?>(null) }
    var cashId by remember { mutableStateOf<String?>(null) }
    var hasVariations by remember { mutableStateOf(false) }
    var hasPayment by remember { mutableStateOf(false) }
    var customers by remember { mutableStateOf<List<CustomerVariation>>(emptyList()) }
    var variation by remember { mutableStateOf<VariationRequest?>(null) }
    var references by remember { mutableStateOf("") }
    var isParaLlevar by remember { mutableStateOf(false) }

    // There is no else branch, so any currentScreen value outside 1 to 6 draws nothing and leaves
    // no callback to recover.
    when (currentScreen) {
        // onShowClick passes the child's integer straight into currentScreen, so the cash screen
        // must use the same numbering as the comment above.
        1 -> CajaScreen(
            navController = navController,
            onShowClick = { currentScreen = it },
            cajaViewModel = cashViewModel,
            selectedTableInfo = selectedTableInfo,
            onTableIdCleared = { selectedTableInfo = null },
            onPaymentSelect = { orderId1, cashId1, hasVariations1, hasPayment1, variation1, customers1, isSinglePayment, references1, isParaLlevar1 ->
                orderId = orderId1
                cashId = cashId1
                hasVariations = hasVariations1
                hasPayment = hasPayment1
                variation = variation1
                customers = customers1
                references = references1
                isParaLlevar = isParaLlevar1
                if (isSinglePayment) currentScreen = 2
                else currentScreen = 6
            }
        )

        // The payment screen receives whatever order and variation state was last set by onPaymentSelect.
        // They stay null only if this screen is reached without a payment click.
        2 -> PaymentScreen(
            posTablesViewModel = posTablesViewModel,
            cashViewModel = cashViewModel,
            orderId = orderId,
            isEditing = hasPayment,
            cashId = cashId,
            isVariation = hasVariations,
            allowCredit = isParaLlevar,
            references = references,
            customerVariations = customers,
            variationRequest = variation,
            configurationsViewModel = configurationViewModel,
            onNavigateToCash = { currentScreen = 1 },
            onTableIdCleared = { selectedTableInfo = null })

        // Picking a table stores it and returns to screen 1, where the cash screen receives it as
        // selectedTableInfo. For example, id, number and stateId from a tap become TableInfo(id,
        // number, stateId) until a child calls onTableIdCleared.
        3 -> AttentionArea(
            onBack = { currentScreen = 1 },
            onTableSelected = { id, number, stateId ->
                selectedTableInfo = TableInfo(id, number, stateId)
                currentScreen = 1
            },
            tablesViewModel = tableViewModel,
            tableOrderViewModel = tableOrderViewModel
        )

        // The records screen only gets a close callback, which returns to the cash screen without
        // touching the stored order or table state.
        4 -> RecordsScreen(
            onClose = { currentScreen = 1 }
        )

        // No callback here changes currentScreen, so leaving this screen depends on navController.
        5 -> PrintScreen(
            navController = navController
        )
        // Split payment only receives the order and cash ids. Customers, variation and
        // references set by onPaymentSelect are not passed here.
        6 -> SplitPaymentScreen(
            cashViewModel = cashViewModel,
            configurationsViewModel = configurationViewModel,
            ordenId = orderId,
            cashId = cashId,
            onNavigateToCash = { currentScreen = 1 },
            onTableIdCleared = { selectedTableInfo = null }
        )
    }
}
