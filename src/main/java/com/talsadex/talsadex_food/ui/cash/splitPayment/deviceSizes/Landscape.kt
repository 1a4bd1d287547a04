/*
 * Builds the landscape split-payment screen, which splits one order's bill across two to five
 * accounts, and holds the helpers that divide, check and count that split. Account data is never
 * stored here: each card, button and row sends a changed copy of a SplitAccountUiState through
 * onAccountChange, and the caller feeds the updated list back in as accounts. The screen keeps
 * only local state: how many accounts are shown, whether it is in equal or manual product mode,
 * which account is active, and which product panel is open. In equal mode, applySplitEqually
 * spreads the total and the order lines over the shown accounts. In manual mode, every account is
 * cleared and then filled by hand. Confirming runs validateBeforeConfirm on the shown accounts
 * before onConfirmSplitPayment is called.
 */
package com.talsadex.talsadex_food.ui.cash.splitPayment.deviceSizes

import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.api.PaymentMethodTypes
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.models.domain.SplitAccountUiState
import com.talsadex.talsadex_food.ui.cash.splitPayment.components.cards.LandscapeSplitAccountCard
import com.talsadex.talsadex_food.ui.components.buttons.ButtonsConfirmation
import com.talsadex.talsadex_food.ui.components.header.AppHeader
import com.talsadex.talsadex_food.util.MoneySplitHelper
import com.talsadex.talsadex_food.viewModel.CashViewModel

/**
 * Every index this screen reads is below five, so accounts must hold at least five entries.
 * Otherwise, raising the count to five or removing an account reads past the end of the list.
 */
@Composable
fun LandscapeSplitPaymentScreen(
    onClose: () -> Unit,
    cashViewModel: CashViewModel,
    metodosPago: List<PaymentMethodTypes>,
    accounts: List<SplitAccountUiState>,
    clientes: List<Persons>,
    isLoadingClientes: Boolean,
    onAccountChange: (Int, SplitAccountUiState) -> Unit,
    onSearchCustomer: (String) -> Unit,
    onClearClientes: () -> Unit,
    onConfirmSplitPayment: (Boolean) -> Unit,
    onValidationError: (String) -> Unit,
    isSending: Boolean,
    onAddShow: (anchoPantalla: Int, anchoDialog: Int, doc: String) -> Unit,
) {
    // The number of shown accounts starts at 2 and stays within 2..5, because both the callbacks
    // below and the header buttons check those bounds.
    var accountCount by remember { mutableIntStateOf(2) }
    // The State object is kept as well as its delegate, so that LandscapeSplitPaymentItem receives
    // the holder itself while this screen reads and writes the same value through
    // activeAccountIndex.
    val activeAccountIndexState = remember { mutableIntStateOf(0) }
    var activeAccountIndex by activeAccountIndexState
    // false = "=" reparte el total en partes iguales.
    // true  = "🛍" permite elegir productos y cantidades exactas por cada cuenta.
    val manualProductModeState = remember { mutableStateOf(false) }
    // As with the active index, the holder is passed to LandscapeSplitPaymentItem, and
    // isManualProductMode reads and writes that same state.
    var isManualProductMode by manualProductModeState
    // Controla solo qué cuenta está expandiendo su panel. Por defecto todas empiezan cerradas,
    // aunque sea una nueva división iniciada desde el botón 🛍.
    var selectedProductAccountIndex by remember { mutableIntStateOf(-1) }

    // Both are read from the view model on each recomposition, so the split always uses the order
    // and total as they are at that moment.
    val localOrden = cashViewModel.localOrden
    val total = cashViewModel.total

    // The effect runs again when the number of order lines, the account count or the mode changes.
    // It only splits in equal mode with a non-empty order, so switching to manual mode never
    // overwrites hand-picked products.
    LaunchedEffect(localOrden.size, accountCount, isManualProductMode) {
        if (!isManualProductMode && localOrden.isNotEmpty()) {
            applySplitEqually(total, localOrden, accounts, onAccountChange, accountCount)
        }
    }

    // The lower bound is 2. After the decrement, accountCount is the index of the account that has
    // just been hidden. For example, going from 3 to 2 clears accounts[2] in manual mode, while
    // equal mode re-splits and clears every hidden account.
    val onDecrease = {
        if (accountCount > 2) {
            accountCount--
            if (!isManualProductMode) {
                applySplitEqually(total, localOrden, accounts, onAccountChange, accountCount)
            } else {
                onAccountChange(
                    accountCount,
                    accounts[accountCount].copy(products = emptyList(), amount = 0.0)
                )
                // These steps run only in manual mode. They move the active account back to the
                // first one and close the product panel when either pointed at the hidden account.
                if (activeAccountIndex >= accountCount) activeAccountIndex = 0
                if (selectedProductAccountIndex >= accountCount) selectedProductAccountIndex = -1
            }
        }
    }
    // The upper bound is 5. In manual mode nothing is redistributed, so the newly shown account
    // keeps whatever it held, which the clears in onDecrease and onSelectProducts leave empty.
    val onIncrease = {
        if (accountCount < 5) {
            accountCount++
            if (!isManualProductMode) {
                applySplitEqually(total, localOrden, accounts, onAccountChange, accountCount)
            }
        }
    }
    // The split is applied here directly as well as by the effect, because pressing "=" while
    // already in equal mode changes none of the effect's keys.
    val onEqualSplit = {
        isManualProductMode = false
        selectedProductAccountIndex = -1
        applySplitEqually(total, localOrden, accounts, onAccountChange, accountCount)
    }
    // Entering manual mode resets the selection: the panel is closed, the first account becomes
    // active, and the two loops together clear products and amount on every entry in accounts,
    // shown or hidden, so that products are counted from zero.
    val onSelectProducts = {
        isManualProductMode = true
        selectedProductAccountIndex = -1
        activeAccountIndex = 0

        repeat(accountCount) { index ->
            onAccountChange(
                index,
                accounts[index].copy(
                    products = emptyList(),
                    amount = 0.0,
                )
            )
        }

        repeat(accounts.size - accountCount) { extraIndex ->
            val index = accountCount + extraIndex
            // The second loop covers indices from accountCount up to accounts.size - 1, so hidden
            // accounts cannot keep products that would count as already used.
            onAccountChange(
                index,
                accounts[index].copy(
                    products = emptyList(),
                    amount = 0.0,
                )
            )
        }
    }

    // The header sits on top, and below it a row holds the account cards on the left and the order
    // lines with the confirm button on the right.
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        AppHeader(
            title = "Pago dividido",
            icon = Icons.Default.ReceiptLong,
            onClose = onClose
        )

        // The two panels take 60% and 40% of the width left after padding and the 24 dp gap.
        Row(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Only the left panel scrolls, so a long list of cards does not push the right panel's
            // confirm button out of view.
            Column(
                modifier = Modifier
                    .weight(.6f)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState())
                    .background(Color.White, RoundedCornerShape(12.dp))
                    .border(1.dp, color = MaterialTheme.colorScheme.primary, RoundedCornerShape(12.dp)),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Column(
                    modifier = Modifier.padding(12.dp)
                ) {
                    // ===== CABECERA =====
                    // Primero se define en cuántas partes se divide la cuenta.
                    // Luego se elige el modo: "=" divide el total en partes iguales;
                    // 🛍 permite seleccionar productos y cantidades para cada cuenta.
                    SplitAccountsHeader(
                        accountCount = accountCount,
                        isManualProductMode = isManualProductMode,
                        onDecrease = onDecrease,
                        onIncrease = onIncrease,
                        onEqualSplit = onEqualSplit,
                        onSelectProducts = onSelectProducts
                    )

                    Spacer(Modifier.height(5.dp))


                    // A card is drawn only for the first accountCount entries; later entries stay
                    // in accounts but are not shown.
                    repeat(accountCount) { index ->
                        val account = accounts[index]
                        val customerText = account.customerText
                        val selectedCustomer = account.selectedCustomer

                        // Choosing FACTURA keeps the customer only if its number, trimmed, has
                        // exactly 11 characters. A customer numbered "1234567" or no chosen
                        // customer at all (null never equals 11) clears the text and the selection
                        // and empties the search results. Any other document type keeps the
                        // customer as it is.
                        val onDocumentType = { type: String ->
                            val shouldClearCustomer = type == "FACTURA" &&
                                    accounts[index].selectedCustomer?.number?.trim()?.length != 11

                            val nextCustomerText = if (shouldClearCustomer) {
                                ""
                            } else {
                                accounts[index].customerText
                            }

                            val nextSelectedCustomer = if (shouldClearCustomer) {
                                null
                            } else {
                                accounts[index].selectedCustomer
                            }

                            onAccountChange(
                                index,
                                accounts[index].copy(
                                    documentType = type,
                                    customerText = nextCustomerText,
                                    selectedCustomer = nextSelectedCustomer
                                )
                            )

                            if (shouldClearCustomer) {
                                onClearClientes()
                            }
                        }
                        // An out-of-range index returns null from getOrNull and changes nothing.
                        // The removed value is price times quantity, with an unparseable price
                        // counted as 0.0. For example, price "12.50" with quantity 2 removes 25.0,
                        // turning an amount of 30.0 into 5.0 and an amount of 20.0 into 0.0
                        // because of the clamp.
                        val onRemoveProduct = { productIndex: Int ->
                            val current = accounts[index]
                            val removed = current.products.getOrNull(productIndex)

                            if (removed != null) {
                                val removedAmount = removed.price.toDoubleOrNull().let { it ?: 0.0 } * removed.quantity
                                val newProducts = current.products.toMutableList()
                                newProducts.removeAt(productIndex)

                                onAccountChange(
                                    index,
                                    current.copy(
                                        products = newProducts,
                                        amount = (current.amount - removedAmount).coerceAtLeast(0.0)
                                    )
                                )
                            }
                        }
                        val paymentMethod = account.paymentMethod
                        // Only the descriptions are passed to the card, so the method the card
                        // sends back is a description string.
                        val paiments =
                            metodosPago.map { it.description }
                        val operationNumber = account.operationNumber
                        val document = account.documentType
                        val amount = account.amount
                        val products = account.products
                        // This is the sum of units, not of lines: lines with quantities 2.0 and
                        // 0.5 give 2.5.
                        val productsQuantity = account.products.sumOf { it.quantity }
                        // This is true only in manual mode and only for the active account, which
                        // is the same index state handed to the product list on the right.
                        val isAccountReadonly = isManualProductMode && activeAccountIndex == index
                        // The panel opens only for the account whose index matches. The value -1
                        // matches none, so every panel starts closed.
                        val isProductsPanelOpen = selectedProductAccountIndex == index

                        // Typing into the customer field drops selectedCustomer, so a FACTURA
                        // account fails the 11-character check until a person is picked again.
                        // Picking a person sets the text to "number - name".
                        LandscapeSplitAccountCard(
                            accountNumber = index + 1,
                            customerText = customerText,
                            persons = selectedCustomer,
                            clientes = clientes,
                            isLoadingClientes = isLoadingClientes,
                            onCustomerTextChange = { value ->
                                onAccountChange(
                                    index,
                                    accounts[index].copy(customerText = value, selectedCustomer = null)
                                )
                            },
                            onSearchCustomer = onSearchCustomer,
                            onCustomerSelected = { person ->
                                onAccountChange(
                                    index,
                                    accounts[index].copy(
                                        customerText = "${person.number} - ${person.name}",
                                        selectedCustomer = person
                                    )
                                )
                            },
                            onCustomerClear = {
                                onAccountChange(
                                    index,
                                    accounts[index].copy(customerText = "", selectedCustomer = null)
                                )
                                onClearClientes()
                            },
                            paymentMethod = paymentMethod,
                            paymentMethods = paiments,
                            onPaymentMethodSelected = { method ->
                                onAccountChange(
                                    index,
                                    accounts[index].copy(paymentMethod = method)
                                )
                            },
                            operationNumber = operationNumber,
                            onOperationNumberChange = { value ->
                                onAccountChange(
                                    index,
                                    accounts[index].copy(operationNumber = value)
                                )
                            },
                            documentType = document,
                            onDocumentTypeSelected = onDocumentType,
                            amount = amount,
                            products = products,
                            productsCount = productsQuantity,
                            isManualProductMode = isManualProductMode,
                            isSelectedAccount = isAccountReadonly,
                            isProductsExpanded = isProductsPanelOpen,
                            onSelectAccount = {
                                if (isManualProductMode) {
                                    // Taps count only in manual mode. Tapping the account whose
                                    // panel is open closes it (-1); tapping any other account
                                    // opens its panel and makes it active.
                                    activeAccountIndex = index
                                    selectedProductAccountIndex = if (selectedProductAccountIndex == index) -1 else index
                                }
                            },
                            onRemoveProduct = onRemoveProduct,
                            onAddShow = {
                                // Permite agregar el cliente a través de la ventana emergente
                                onAddShow(1, index, accounts[index].documentType)
                            }
                        )

                        Spacer(Modifier.height(5.dp))
                    }
                }
            }

            // The right panel fills its height, so the product list below can take the remaining
            // space through weight(1f).
            Column(
                modifier = Modifier.weight(.4f)
                    .background(Color.White, RoundedCornerShape(12.dp))
                    .border(
                        width = 1.dp,
                        color = MaterialTheme.colorScheme.primary,
                        RoundedCornerShape(12.dp)
                    )
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Column(
                    modifier = Modifier.padding(12.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            Text(
                                "Productos y servicios",
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.headlineSmall
                            )
                        }

                        Column {
                            // The total is shown as Kotlin prints a Double, with no fixed
                            // decimals: 45.5 appears as "Total: 45.5" and 40.0 as "Total: 40.0".
                            Text(
                                "Total: $total",
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.headlineSmall
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // The item content receives the two State holders rather than their current
                    // values, so rows built from it can read the current mode and active account.
                    val splitAccountItem = LandscapeSplitPaymentItem(
                        localOrden, accounts, onAccountChange, manualProductModeState, activeAccountIndexState
                    )
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .padding(vertical = 10.dp)
                            .background(color = Color.White, RoundedCornerShape(5.dp))
                    ) {
                        // Each row shows the order line at its index and what remains of it.
                        items(localOrden.size, itemContent = splitAccountItem)
                    }

                    // This repeats the three checks of validateBeforeConfirm on the shown
                    // accounts, only to enable the button. Every shown account needs non-blank
                    // customer text, an 11-character number when it is a FACTURA, and at least one
                    // product in manual mode.
                    val isReady = accounts.take(accountCount).all { account ->
                        val hasCustomer = account.customerText.trim().isNotEmpty()
                        val documentOk = if (account.documentType == "FACTURA") {
                            account.selectedCustomer?.number?.trim()?.length == 11
                        } else {
                            true
                        }
                        val productsOk = !isManualProductMode || account.products.isNotEmpty()

                        hasCustomer && documentOk && productsOk
                    }

                    // While a send is in progress, the button is disabled and its label changes,
                    // and the onConfirm guard also ignores taps.
                    val isButtonVisible = isReady && !isSending
                    val buttonText = if (isSending) "Enviando..." else "Confirmar"

                    // Botón confirmar
                    ButtonsConfirmation(
                        onConfirm = {
                            if (isSending) return@ButtonsConfirmation

                            if (!validateBeforeConfirm(
                                    accounts,
                                    onValidationError,
                                    accountCount,
                                    isManualProductMode
                                )
                            ) {
                                // validateBeforeConfirm has already reported the first failing
                                // account, so the tap stops here. Otherwise onConfirmSplitPayment
                                // receives true for an equal split and false for a manual split.
                                return@ButtonsConfirmation
                            }
                            onConfirmSplitPayment(!isManualProductMode)
                        },
                        onCancel = onClose,
                        confirmText = buttonText,
                        enabled = isButtonVisible
                    )
                }
            }
        }
    }
}

/**
 * Draws the two header controls: a stepper for the account count and a pair of buttons that pick
 * the split mode. All changes go back through the callbacks.
 */
@Composable
private fun SplitAccountsHeader(
    accountCount: Int,
    isManualProductMode: Boolean,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
    onEqualSplit: () -> Unit,
    onSelectProducts: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // Primera opción: entre tantas partes se divide la cuenta.
        Column(
            modifier = Modifier.width(220.dp)
        ) {
            Text("Entre:", color = MaterialTheme.colorScheme.primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp)
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.4f), RoundedCornerShape(8.dp)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Disabling this button at 2 mirrors the guard in onDecrease, and the grey tint
                // shows that limit.
                IconButton(
                    onClick = onDecrease,
                    modifier = Modifier.weight(1F),
                    enabled = accountCount > 2
                ) {
                    Icon(
                        Icons.Default.Remove,
                        contentDescription = "Disminuir cuentas",
                        tint = if (accountCount > 2) MaterialTheme.colorScheme.primary else Color.Gray
                    )
                }

                Box(
                    modifier = Modifier.weight(1F).fillMaxHeight().background(Color.White),
                    contentAlignment = Alignment.Center
                ) {
                    Text(accountCount.toString(), color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }

                // Disabling this button at 5 mirrors the guard in onIncrease.
                IconButton(
                    onClick = onIncrease,
                    modifier = Modifier.weight(1F),
                    enabled = accountCount < 5
                ) {
                    Icon(
                        Icons.Default.Add,
                        contentDescription = "Aumentar cuentas",
                        tint = if (accountCount < 5) MaterialTheme.colorScheme.primary else Color.Gray
                    )
                }
            }
        }

        // Segunda opción: solo cambia la forma de repartir.
        Column(
            modifier = Modifier.width(160.dp)
        ) {
            Text("Cuentas", color = MaterialTheme.colorScheme.primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The button of the current mode is drawn filled in the primary colour with white
                // content, and the other is drawn white with primary-coloured content.
                OutlinedButton(
                    onClick = onEqualSplit,
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = if (!isManualProductMode) MaterialTheme.colorScheme.primary else Color.White
                    ),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
                ) {
                    Text(
                        "=",
                        color = if (!isManualProductMode) Color.White else MaterialTheme.colorScheme.primary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                OutlinedButton(
                    onClick = onSelectProducts,
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = if (isManualProductMode) MaterialTheme.colorScheme.primary else Color.White
                    ),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
                ) {
                    Icon(
                        Icons.Default.ShoppingBag,
                        contentDescription = "Seleccionar productos por cuenta",
                        tint = if (isManualProductMode) Color.White else MaterialTheme.colorScheme.primary
                    )
                }
            }
        }
    }
}

/**
 * Gives each of the first accountCount accounts its share of the total and a copy of every order
 * line with its quantity divided by the count. For example, quantity 3.0 over 2 accounts gives 1.5
 * in each account. Accounts past the count are emptied.
 */
internal fun applySplitEqually(
    total: Double,
    localOrden: List<LocalOrden>,
    accounts: List<SplitAccountUiState>,
    onAccountChange: (Int, SplitAccountUiState) -> Unit,
    accountCount: Int
) {
    // A count of zero or less returns before anything is divided or changed.
    if (accountCount <= 0) return

    // La división por montos se calcula con helper centralizado con distribución de décimos
    // sin alterar manualProductMode.
    val amounts = MoneySplitHelper.splitAmountInTenths(total, accountCount)
    // The same list of divided lines is given to every shown account.
    val splitProducts = localOrden.map { it.copy(quantity = it.quantity / accountCount) }

    repeat(accountCount) { index ->
        val current = accounts[index]
        // If the helper returns fewer amounts than accounts, the missing entries become 0.0
        // instead of failing.
        onAccountChange(
            index,
            current.copy(amount = amounts.getOrNull(index) ?: 0.0, products = splitProducts)
        )
    }

    // Hidden accounts are reset to 0.0 with no products, so they do not count toward
    // usedQuantityForProduct.
    repeat(accounts.size - accountCount) { extraIndex ->
        val index = accountCount + extraIndex
        val current = accounts[index]
        onAccountChange(index, current.copy(amount = 0.0, products = emptyList()))
    }
}

/**
 * Checks only the first accountCount accounts, in a fixed order: customer text, then the FACTURA
 * number, then products in manual mode. Only the first failure found is reported, with a one-based
 * account number, and the function then returns false.
 */
internal fun validateBeforeConfirm(
    accounts: List<SplitAccountUiState>,
    onValidationError: (String) -> Unit,
    accountCount: Int,
    manualProductMode: Boolean
): Boolean {
    val activeAccounts = accounts.take(accountCount)

    // Blank or whitespace-only customer text fails. If accounts 2 and 3 are both empty, only
    // "Cuenta #2" is reported.
    val index = activeAccounts.indexOfFirst { it.customerText.trim().isEmpty() }
    if (index >= 0) {
        onValidationError("Debe seleccionar un cliente en la Cuenta #${index + 1}")
        return false
    }

    // A FACTURA account fails when no customer is chosen or when the chosen number, trimmed, does
    // not have exactly 11 characters.
    val invoiceWithoutValidRuc = activeAccounts.indexOfFirst { it.documentType == "FACTURA" && it.selectedCustomer?.number?.trim()?.length != 11 }
    if (invoiceWithoutValidRuc >= 0) {
        onValidationError("La Cuenta #${invoiceWithoutValidRuc + 1} tiene factura, debe seleccionar un cliente con RUC de 11 dígitos")
        return false
    }

    // Products are checked only in manual mode, because in equal mode every shown account gets all
    // order lines from applySplitEqually.
    if (manualProductMode) {
        val missingProducts = activeAccounts.indexOfFirst { it.products.isEmpty() }
        if (missingProducts >= 0) {
            onValidationError("La Cuenta #${missingProducts + 1} no tiene productos seleccionados")
            return false
        }
    }

    return true
}

/**
 * Order lines that share a description, a price and an original price give the same key, joined by
 * "_". Such lines are counted as one product when usage is totalled.
 */
internal fun productKey(orden: LocalOrden): String {
    return "${orden.product.description}_${orden.price}_${orden.original_price}"
}

/**
 * Adds up the quantity of every product matching this line's key across all accounts in the list,
 * including hidden ones.
 */
private fun usedQuantityForProduct(
    accounts: List<SplitAccountUiState>,
    orden: LocalOrden
): Double {
    val key = productKey(orden)

    return accounts.sumOf { account ->
        account.products
            .filter { productKey(it) == key }
            .sumOf { it.quantity }
    }
}

/**
 * The remainder is the order quantity minus what the accounts already use, floored at zero. For
 * example, 3.0 ordered with 2.0 and 1.5 used gives -0.5, which is returned as 0.0.
 */
internal fun remainingQuantityForProduct(
    accounts: List<SplitAccountUiState>,
    orden: LocalOrden
): Double {
    val remaining = orden.quantity - usedQuantityForProduct(accounts, orden)
    return if (remaining < 0.0) 0.0 else remaining
}

/**
 * Whole values print with no decimals (2.0 becomes "2"), and others print with three decimals (1.5
 * becomes "1.500"). String.format follows the default locale, so the decimal separator may be a
 * comma.
 */
fun formatQuantity(value: Double): String {
    return if (value % 1.0 == 0.0) value.toInt().toString() else "%.3f".format(value)
}
