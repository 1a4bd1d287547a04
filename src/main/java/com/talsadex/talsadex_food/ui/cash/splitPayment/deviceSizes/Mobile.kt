/*
 * Shows the phone layout for dividing one order's bill across two to five accounts. It works in
 * one of two modes: an equal split done by applySplitEqually, or manual assignment, where the
 * cashier taps an account and then adds order lines to it from a product pool. All account data
 * lives in the caller's accounts list and changes only through onAccountChange. This screen keeps
 * only local Compose state: the account count, the mode, the account that receives products and
 * the expanded card. MobileSplitAccountsHeader raises count and mode events, each account card
 * edits its own entry, and the bottom bar checks the first accountCount accounts before calling
 * onConfirmSplitPayment.
 */
package com.talsadex.talsadex_food.ui.cash.splitPayment.deviceSizes

import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.api.PaymentMethodTypes
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.models.domain.SplitAccountUiState
import com.talsadex.talsadex_food.ui.cash.splitPayment.components.cards.MobileSplitAccountCard
import com.talsadex.talsadex_food.ui.cash.splitPayment.components.cards.SelectedItemCard
import com.talsadex.talsadex_food.ui.components.buttons.ButtonsConfirmation
import com.talsadex.talsadex_food.ui.components.header.AppHeader
import com.talsadex.talsadex_food.util.MoneySplitHelper
import com.talsadex.talsadex_food.viewModel.CashViewModel

/**
 * Every edit builds a copy of accounts[index] and passes it to onAccountChange. The list must
 * therefore hold at least as many entries as the largest accountCount reached, up to five, or the
 * indexing below throws. Entries past accountCount stay in the list but are neither shown nor
 * checked.
 */
@Composable
fun MobileSplitPaymentScreen(
    onClose:()->Unit,
    cashViewModel: CashViewModel,
    metodosPago: List<PaymentMethodTypes>,
    accounts: List<SplitAccountUiState>,
    clientes: List<Persons>,
    isReadOnly:Boolean,
    onAccountChange: (Int, SplitAccountUiState) -> Unit,
    onSearchCustomer: (String) -> Unit,
    onClearClientes: () -> Unit,
    onConfirmSplitPayment: (applyEqually:Boolean) -> Unit,
    onValidationError: (String) -> Unit,
    isSending:Boolean,
    onAddShow:(Int,Int,String)->Unit

){

    // Number of accounts in use, kept between 2 and 5 by the header callbacks. Only accounts[0
    // until accountCount] are shown and checked.
    var accountCount by remember { mutableIntStateOf(2) }

    // Account that receives products added from the pool in manual mode. It is reset to 0 on
    // entering that mode and whenever a decrease leaves it out of range.
    var activeAccountIndex by remember {
        mutableIntStateOf(0)
    }

    // false means the total is split equally; true means products are assigned to accounts by
    // hand.
    var manualProductMode by remember {
        mutableStateOf(false)
    }
    // Index of the card whose product list is expanded, or -1 when none is.
    var selectedProductAccount by remember {
        mutableIntStateOf(-1)
    }

    // Both are read from the view model on each recomposition; localOrden.size is a LaunchedEffect
    // key, so adding or removing order lines triggers a new equal split.
    val localOrden = cashViewModel.localOrden
    val total = cashViewModel.total

    // Runs again when the order gains or loses lines, the count changes or the mode changes. In
    // manual mode, or with an empty order, it does nothing, so hand assignments are not
    // overwritten here.
    LaunchedEffect(localOrden.size, accountCount, manualProductMode) {
        if (!manualProductMode && localOrden.isNotEmpty()) {
            applySplitEqually(total,localOrden,accounts,onAccountChange,accountCount)
        }
    }

    // Only sets whether the confirm button is enabled; validateBeforeConfirm still runs on tap.
    val canConfirm = accounts
        .take(accountCount)
        .all { account ->
            val hasCustomer = account.customerText.trim().isNotEmpty()
            // FACTURA needs a selected customer whose number is exactly 11 characters after
            // trimming; an 11-character number with surrounding spaces passes, a 7-character one
            // fails, and typed text with no selected customer fails.
            val validFactura = if (account.documentType == "FACTURA") {
                account.selectedCustomer?.number?.trim()?.length == 11
            } else {
                true
            }
            // An empty product list blocks confirmation only in manual mode; in equal mode an
            // account may hold none.
            val hasProducts = !(manualProductMode && account.products.isEmpty())
            hasCustomer && validFactura && hasProducts
        }

    Column (
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        AppHeader(
            title = "Pago dividido",
            icon = Icons.Default.ReceiptLong,
            onClose =onClose
        )

        // Weighted scroll area that fills the space between the header and the fixed confirm bar,
        // so the bar stays visible however many account cards are shown.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Accounts panel: the count and mode controls, then one card per active account.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(12.dp))
                    .border(1.dp, MaterialTheme.colorScheme.primary,RoundedCornerShape(12.dp))
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The header only raises events; these callbacks repeat the 2-to-5 bounds that its
                // disabled buttons show. Choosing "=" leaves manual mode, collapses any product
                // list and splits again. Choosing products enters manual mode, makes account 0 the
                // target and zeroes the products and amount of every account.
                MobileSplitAccountsHeader(
                    accountCount = accountCount,
                    isManualProductMode = manualProductMode,
                    onDecrease = {
                        if (accountCount > 2) {
                            accountCount -= 1
                            // In equal mode the accounts still shown are split again over the new
                            // count.
                            if (!manualProductMode) {
                                applySplitEqually(total,localOrden,accounts,onAccountChange,accountCount)
                            } else {
                                // After the decrement, accountCount equals the index of the
                                // account that just dropped out; going from 3 to 2 clears
                                // accounts[2], so its products cannot come back on a later
                                // increase.
                                onAccountChange(
                                    accountCount,
                                    accounts[accountCount].copy(products = emptyList(), amount = 0.0)
                                )
                                // Keeps the add target and the expanded card pointing at visible
                                // accounts.
                                if (activeAccountIndex >= accountCount) activeAccountIndex = 0
                                if (selectedProductAccount >= accountCount) selectedProductAccount = -1
                            }
                        }
                    },
                    onIncrease = {
                        if (accountCount < 5) {
                            accountCount += 1
                            // In manual mode nothing is reassigned: the newly shown account is
                            // empty, because entering the mode clears every account and each
                            // decrease clears the account it hides.
                            if (!manualProductMode) {
                                applySplitEqually(total,localOrden,accounts,onAccountChange,accountCount)
                            }
                        }
                    },
                    onSplitEqually = {
                        manualProductMode = false
                        selectedProductAccount = -1
                        applySplitEqually(total, localOrden, accounts, onAccountChange, accountCount)
                    },
                    onSelectProducts = {
                        manualProductMode = true
                        selectedProductAccount = -1
                        activeAccountIndex = 0
                        repeat(accountCount) { index ->
                            onAccountChange(
                                index,
                                accounts[index].copy(products = emptyList(), amount = 0.0)
                            )
                        }
                        repeat(accounts.size - accountCount) { offset ->
                            val index = accountCount + offset
                            // Together with the loop above, this clears every entry, hidden ones
                            // included. With five entries and three in use, the first loop clears
                            // 0 to 2 and this one clears 3 and 4, so no equal-split amount carries
                            // into manual mode.
                            onAccountChange(
                                index,
                                accounts[index].copy(products = emptyList(), amount = 0.0)
                            )
                        }
                    }
                )

                // One card per active account. onRemoveProduct removes the whole line, whatever
                // its quantity, and subtracts quantity times parsed price from the amount, floored
                // at 0. Quantity 2 at price "12.50" lowers 40.0 to 15.0, an unparsable price
                // subtracts nothing, and an index with no product is ignored. productsCount is the
                // sum of line quantities, not the number of lines.
                repeat(accountCount) { index ->
                    val account = accounts[index]

                    // Typing clears selectedCustomer, so the text and the chosen customer never
                    // disagree. Picking a customer writes "number - name" as the text. Clearing
                    // blanks both and also empties the search results through onClearClientes.
                    MobileSplitAccountCard(
                        accountNumber = index + 1,
                        customerText = account.customerText,
                        persons = account.selectedCustomer,
                        clientes = clientes,
                        isLoadingClientes = isReadOnly,
                        onCustomerTextChange = { text ->
                            onAccountChange(
                                index,
                                accounts[index].copy(customerText = text, selectedCustomer = null)
                            )
                        },
                        onSearchCustomer = onSearchCustomer,
                        onCustomerSelected = { customer ->
                            onAccountChange(
                                index,
                                accounts[index].copy(
                                    customerText = "${customer.number} - ${customer.name}",
                                    selectedCustomer = customer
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
                        paymentMethod = account.paymentMethod,
                        paymentMethods = metodosPago.map { it.description },
                        onPaymentMethodSelected = { paymentMethod ->
                            onAccountChange(
                                index,
                                accounts[index].copy(paymentMethod = paymentMethod)
                            )
                        },
                        operationNumber = account.operationNumber,
                        onOperationNumberChange = { operationNumber ->
                            onAccountChange(
                                index,
                                accounts[index].copy(operationNumber = operationNumber)
                            )
                        },
                        documentType = account.documentType,
                        onDocumentTypeSelected = { newDocumentType ->
                            val customerMissingOrInvalid =
                                if (newDocumentType == "FACTURA") {
                                    // Switching to FACTURA keeps the customer only if its number
                                    // is exactly 11 characters after trimming; a missing customer
                                    // or a 7-character number counts as invalid, and both text and
                                    // selection are cleared.
                                    val ruc = accounts[index].selectedCustomer?.number?.trim()
                                    ruc.isNullOrEmpty() || ruc.length != 11
                                } else {
                                    // Any other document type keeps the current customer as it is.
                                    false
                                }

                            onAccountChange(
                                index,
                                accounts[index].copy(
                                    documentType = newDocumentType,
                                    customerText = if (customerMissingOrInvalid) {
                                        ""
                                    } else {
                                        accounts[index].customerText
                                    },
                                    selectedCustomer = if (customerMissingOrInvalid) {
                                        null
                                    } else {
                                        accounts[index].selectedCustomer
                                    }
                                )
                            )

                            if (customerMissingOrInvalid) {
                                // Search results are cleared only when the customer was dropped.
                                onClearClientes()
                            }
                        },
                        amount = account.amount,
                        products = account.products,
                        productsCount = account.products.sumOf { it.quantity },
                        isManualProductMode = manualProductMode,
                        isSelectedAccount = manualProductMode && activeAccountIndex == index,
                        isProductsExpanded = selectedProductAccount == index,
                        onSelectAccount = {
                            if (manualProductMode) {
                                // In manual mode a tap makes this card the add target and toggles
                                // its product list. A second tap on the expanded card collapses it
                                // but leaves it as the target. In equal mode taps do nothing.
                                activeAccountIndex = index
                                selectedProductAccount = if (selectedProductAccount == index) -1 else index
                            }
                        },
                        onRemoveProduct = { productIndex ->
                            val product = accounts[index].products.getOrNull(productIndex) ?: return@MobileSplitAccountCard
                            val productAmount = product.quantity * (product.price.toDoubleOrNull() ?: 0.0)

                            val updatedProducts = accounts[index].products.toMutableList()
                            updatedProducts.removeAt(productIndex)

                            onAccountChange(
                                index,
                                accounts[index].copy(
                                    amount = (accounts[index].amount - productAmount).coerceAtLeast(0.0),
                                    products = updatedProducts
                                )
                            )
                        },
                        onAddShow = {
                            onAddShow(1,index,accounts[index].documentType)

                        }
                    )
                }


            }

            // Product pool: lists each order line with the quantity still unassigned and, in
            // manual mode, lets it be added to the active account.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(12.dp))
                    .border(1.dp, MaterialTheme.colorScheme.primary,RoundedCornerShape(12.dp))
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Productos y servicios",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
                // The shown total comes from the view model, not from the sum of the account
                // amounts.
                Text(
                    text = "Total: S/ ${MoneySplitHelper.formatMoney(total)}",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )

                // Shown only in manual mode, where adding needs a chosen account first.
                if (manualProductMode) {
                    Text(
                        text = "Selecciona una cuenta y luego agrega productos.",
                        color = Color.Gray,
                        fontSize = 13.sp
                    )
                }

                if (localOrden.isEmpty()) {
                    Text(
                        text = "No hay productos seleccionados",
                        color = Color.Gray,
                        fontSize = 13.sp
                    )
                } else {
                    // remaining is computed on each render from the current accounts. The add
                    // action is offered only in manual mode while some quantity is still
                    // unassigned.
                    localOrden.forEach { orden ->
                        val remaining = remainingQuantityForProduct(accounts, orden)
                        // Each tap moves at most one unit to the active account. The remaining
                        // quantity is read again at tap time, and if less than one unit is left
                        // only that fraction moves: 0.5 left at price "10" adds quantity 0.5 and
                        // amount 5.0. The amount grows by quantity times price, the same product
                        // removal subtracts.
                        SelectedItemCard(
                            orden = orden,
                            availableQuantity = remaining,
                            poolManualMode = manualProductMode && remaining > 0.0,
                            onAddToAccount = { ordenSeleccionada ->
                                if (!manualProductMode) return@SelectedItemCard

                                val remainingNow =
                                    remainingQuantityForProduct(accounts, ordenSeleccionada)
                                if (remainingNow <= 0.0) return@SelectedItemCard

                                val quantityToAdd = if (remainingNow >= 1.0) 1.0 else remainingNow
                                val priceUnit =
                                    ordenSeleccionada.price.toDoubleOrNull() ?: 0.0
                                val amountToAdd = quantityToAdd * priceUnit

                                val currentAccount = accounts[activeAccountIndex]
                                val updatedProducts = currentAccount.products.toMutableList()
                                val key = productKey(ordenSeleccionada)
                                val currentIndex =
                                    updatedProducts.indexOfFirst { productKey(it) == key }

                                if (currentIndex >= 0) {
                                    // A line with the same productKey is merged by raising its
                                    // quantity, so repeated taps grow one line instead of adding
                                    // duplicates.
                                    val currentOrden = updatedProducts[currentIndex]
                                    updatedProducts[currentIndex] =
                                        currentOrden.copy(quantity = currentOrden.quantity + quantityToAdd)
                                } else {
                                    // Otherwise a copy of the order line is added that carries
                                    // only the moved quantity.
                                    updatedProducts.add(
                                        ordenSeleccionada.copy(quantity = quantityToAdd)
                                    )
                                }

                                onAccountChange(
                                    activeAccountIndex,
                                    currentAccount.copy(
                                        amount = currentAccount.amount + amountToAdd,
                                        products = updatedProducts
                                    )
                                )
                            }
                        )
                    }
                }
            }
        }
        // Confirm bar sits outside the scroll area, so it stays fixed at the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Disabled while a send is running or while any active account fails canConfirm.
            val confirmEnabled = canConfirm && !isSending
            val confirmText = if (isSending) "Enviando..." else "Confirmar"
            // onConfirm checks isSending again first, then runs validateBeforeConfirm, which
            // reports problems through onValidationError. onConfirmSplitPayment is called only
            // when that check passes.
            ButtonsConfirmation(
                onConfirm = {
                    if (isSending) return@ButtonsConfirmation

                    val isValid = validateBeforeConfirm(
                        accounts,
                        onValidationError,
                        accountCount,
                        manualProductMode
                    )

                    if (isValid) {
                        // true tells the caller the split was equal; false tells it products were
                        // assigned by hand.
                        onConfirmSplitPayment(!manualProductMode)
                    }
                },
                onCancel = onClose,
                confirmText = confirmText,
                enabled = confirmEnabled
            )
        }
    }
}

/**
 * Stateless control row: a 2-to-5 account stepper plus two mode buttons. All state changes happen
 * in the caller's callbacks; the enabled flags here only mirror the same bounds.
 */
@Composable
private fun MobileSplitAccountsHeader(
    accountCount: Int,
    isManualProductMode: Boolean,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
    onSplitEqually: () -> Unit,
    onSelectProducts: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Dividir cuenta",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(44.dp)
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.4f), RoundedCornerShape(8.dp)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Disabled and greyed at the lower bound of 2.
                IconButton(
                    onClick = onDecrease,
                    modifier = Modifier.weight(1f),
                    enabled = accountCount > 2
                ) {
                    Icon(
                        Icons.Default.Remove,
                        contentDescription = "Disminuir cuentas",
                        tint = if (accountCount > 2) MaterialTheme.colorScheme.primary else Color.Gray
                    )
                }

                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = accountCount.toString(),
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Disabled and greyed at the upper bound of 5.
                IconButton(
                    onClick = onIncrease,
                    modifier = Modifier.weight(1f),
                    enabled = accountCount < 5
                ) {
                    Icon(
                        Icons.Default.Add,
                        contentDescription = "Aumentar cuentas",
                        tint = if (accountCount < 5) MaterialTheme.colorScheme.primary else Color.Gray
                    )
                }
            }

            // The two mode buttons work as a pair: the active mode's button is filled with the
            // primary color and shows white content, while the other is white with primary-colored
            // content.
            OutlinedButton(
                onClick = onSplitEqually,
                modifier = Modifier.height(44.dp),
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = if (!isManualProductMode) MaterialTheme.colorScheme.primary else Color.White
                ),
                border = androidx.compose.foundation.BorderStroke(1.dp, MaterialTheme.colorScheme.primary),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
            ) {
                Text(
                    text = "=",
                    color = if (!isManualProductMode) Color.White else MaterialTheme.colorScheme.primary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            OutlinedButton(
                onClick = onSelectProducts,
                modifier = Modifier.height(44.dp),
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = if (isManualProductMode) MaterialTheme.colorScheme.primary else Color.White
                ),
                border = androidx.compose.foundation.BorderStroke(1.dp, MaterialTheme.colorScheme.primary),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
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

/**
 * Whole values print with no decimals, so 2.0 becomes "2"; others print with three decimals, so
 * 0.5 becomes "0.500".
 */
fun mobileFormatQuantity(value: Double): String{
    return if (value % 1.0 == 0.0) {
        value.toInt().toString()
    } else {
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        String.format("%.3f", value)
    }
}

