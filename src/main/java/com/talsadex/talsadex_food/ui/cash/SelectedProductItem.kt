/*
 * Derives the base, final and subtotal prices from the LocalOrden and keeps the editing state in
 * remembered values. It passes all of these to SelectedProductItemContent, which does the drawing
 * and calls the change callbacks. The price and quantity states reset whenever producto changes.
 * The edit flags and the sheet request do not reset.
 */
package com.talsadex.talsadex_food.ui.cash

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.ui.components.cards.SelectedProductItemContent
import com.talsadex.talsadex_food.viewModel.CashViewModel

/**
 * One cart line to be sent: holds the edit states of price and quantity and draws
 * SelectedProductItemContent with them. Tapping the price opens its editor.
 */
@Composable
fun SelectedProductItem(
    producto: LocalOrden,
    onQuantityChange: (Double) -> Unit,
    onPriceChange: (Double) -> Unit,
    onParaLlevarChange: (Boolean) -> Unit,
    onObservationClick: () -> Unit,
    cajaViewModel: CashViewModel
) {
    // finalPrice parses the line's price string and falls back to the catalog price when it is not
    // a number. For example, "12.5" gives 12.5, and "abc" gives basePrice.
    val basePrice = producto.product.price
    val finalPrice = producto.price.toDoubleOrNull() ?: basePrice
    // The editable text starts from basePrice, not finalPrice. String.format follows the default
    // locale, so the decimal separator may be a comma.
    val priceText = remember(producto) { mutableStateOf(String.format("%.2f", basePrice)) }
    val isEditingPrice = remember { mutableStateOf(false) }
    val showBottomSheet = remember { mutableIntStateOf(0) }
    val isEditingQuantity = remember { mutableStateOf(false) }
    val quantity = remember(producto) { mutableStateOf(producto.quantity) }
    val quantityText = remember(producto) { mutableStateOf(String.format("%.2f", producto.quantity)) }

    // showBottomSheet works as a one-shot request: content sets it to 1, and this effect opens the
    // price editor and puts it back to 0. That reset lets the next request change the key again
    // and re-run the effect.
    LaunchedEffect(showBottomSheet.intValue) {
        if (showBottomSheet.intValue == 1) {
            isEditingPrice.value = true
            showBottomSheet.intValue = 0
        }
    }

    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column {
            // The call returns a content lambda, which is invoked at once with this Column's
            // scope. The subtotal is finalPrice times quantity, for example 12.5 × 2.0 = 25.0.
            SelectedProductItemContent(
                selectedProduct = producto,
                product = producto.product,
                onObservationClick = onObservationClick,
                paraLlevar = producto.paraLlevar,
                onParaLlevarChange = onParaLlevarChange,
                onQuantityChange = onQuantityChange,
                priceText = priceText,
                isEditingPrice = isEditingPrice,
                basePrice = basePrice,
                onPriceChange = onPriceChange,
                showBottomSheet = showBottomSheet,
                finalPrice = finalPrice,
                isEditingQuantity = isEditingQuantity,
                quantityText = quantityText,
                quantity = quantity,
                subtotal = finalPrice * producto.quantity
            )(this)
        }
    }
}
