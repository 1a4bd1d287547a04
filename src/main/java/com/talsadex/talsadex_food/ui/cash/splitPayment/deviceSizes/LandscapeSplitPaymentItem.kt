/*
 * Builds the per-row content for a lazy list of order lines on the landscape split-payment screen.
 * Each row takes the order at the given index and asks remainingQuantityForProduct how much of it
 * is still left across the accounts. It then shows SelectedItemCard, with a toggle only when
 * manual product mode is on and some quantity remains. Dragging a card adds up to one unit of that
 * product to the account picked by selectedAccountIndexState, merging with a line that has the
 * same productKey. The rebuilt account is passed to onAccountChange, and nothing is changed in
 * place.
 */
package com.talsadex.talsadex_food.ui.cash.splitPayment.deviceSizes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.domain.SplitAccountUiState
import com.talsadex.talsadex_food.ui.cash.splitPayment.components.cards.SelectedItemCard

@Composable
internal fun LandscapeSplitPaymentItem(
    localOrden: SnapshotStateList<LocalOrden>,
    accounts: List<SplitAccountUiState>,
    onAccountChange: (Int, SplitAccountUiState) -> Unit,
    manualProductModeState: MutableState<Boolean>,
    selectedAccountIndexState: MutableIntState
): @Composable LazyItemScope.(Int) -> Unit {
    // The lambda gets the lazy-list index, which must be inside localOrden's bounds or the lookup
    // throws.
    return { index ->
        val orden = localOrden[index]
        val quantityForProduct =
            remainingQuantityForProduct(accounts = accounts, orden = orden)
        val showToggle =
            manualProductModeState.value && quantityForProduct > 0.0

        SelectedItemCard(
            orden = orden,
            availableQuantity = quantityForProduct,
            poolManualMode = showToggle,
            onAddToAccount = remember(accounts, onAccountChange) {
                onItemDragSuccess@{ selectedItem: LocalOrden ->
                    if (!manualProductModeState.value) return@onItemDragSuccess

                    // The remaining quantity is computed again for the dragged item at drop time,
                    // so a drop never assigns more than is left.
                    val availableQuantity =
                        remainingQuantityForProduct(
                            accounts = accounts,
                            orden = selectedItem
                        )

                    if (availableQuantity <= 0.0) return@onItemDragSuccess

                    // Adds at most one unit per drag
                    val quantityToAdd =
                        if (availableQuantity >= 1.0) 1.0 else availableQuantity

                    // A price that does not parse adds 0.0 to the amount while still adding
                    // quantity. For example, price "12.50" with 0.5 left gives quantityToAdd 0.5
                    // and amountToAdd 6.25.
                    val amountToAdd =
                        selectedItem.price.toDoubleOrNull()
                            ?.times(quantityToAdd)
                            ?: 0.0

                    // The selected index must be valid for accounts, or this throws.
                    val account =
                        accounts[selectedAccountIndexState.intValue]

                    val selectedProductKey =
                        productKey(selectedItem)

                    val existingProductIndex =
                        account.products.indexOfFirst { productKey(it) == selectedProductKey }

                    val updatedProducts =
                        if (existingProductIndex >= 0) {
                            // The existing line is replaced by a copy with more quantity on a new
                            // list, so a quantity of 2.0 becomes 3.0.
                            account.products
                                .toMutableList()
                                .apply {
                                    val current =
                                        this[existingProductIndex]

                                    this[existingProductIndex] =
                                        current.copy(
                                            quantity =
                                                current.quantity + quantityToAdd
                                        )
                                }
                        } else {
                            // With no matching line, a copy of the dragged order is appended,
                            // carrying only the quantity added.
                            account.products + selectedItem.copy(
                                quantity = quantityToAdd
                            )
                        }

                    // The whole account is replaced by its index, and the caller is responsible
                    // for storing it.
                    onAccountChange(
                        selectedAccountIndexState.intValue,
                        account.copy(
                            amount = account.amount + amountToAdd,
                            products = updatedProducts
                        )
                    )
                }
            }
        )
    }
}
