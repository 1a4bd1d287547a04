/*
 * Renders one paged food row and decides whether a tapped product may be added to the order. Item
 * looks up the row by index and passes taps to selectProduct. selectProduct either asks
 * RecetaStockViewModel to check recipe stock and waits for its callback, or checks the row's own
 * stock fields directly. When the add is allowed, it calls onProductSelected and shows a success
 * floating message. Otherwise it shows an error message on the shared FloatingMessageState.
 */
package com.talsadex.talsadex_food.ui.cash.cardPanel

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.components.cards.ProductListItem
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.viewModel.RecetaStockViewModel

/**
 * Handles rendering of a single product item in the cart list.
 */
internal class CartItemContent(
    private val foodsPagingData: LazyPagingItems<Foods>,
    private val recetasStockViewModel: RecetaStockViewModel,
    private val token: String?,
    private val fqdn: String?,
    private val onProductSelected: (Foods) -> Unit,
    private val msg: FloatingMessageState,
    private val configuration: Configurations?
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // Indexing the paging items can return null for a row that has not loaded yet, and such a
        // row renders nothing.
        val foods = foodsPagingData[index]
        foods?.let {
            // Stock checks use the row's own food (it), while onProductSelected receives the
            // product that ProductListItem passes to onClick.
            ProductListItem(
                food = it,
                modifier = Modifier.fillMaxSize(),
                onClick = { product ->
                    selectProduct(
                        foods = it,
                        model = recetasStockViewModel,
                        token = token,
                        fqdn = fqdn,
                        state = msg,
                        configurations = configuration,
                        onProductSelected = onProductSelected,
                        product = product
                    )
                },
                configurations = configuration
            )
        }
    }

    /**
     * Adds the product to the order after checking stock:
     * - If is_set: validates the recipe stock through the view model
     * - If unit type is ZZ, no configurations, sales_stock disabled or stock above zero: allow
     * - Otherwise: reports insufficient stock
     */
    private fun selectProduct(
        foods: Foods,
        model: RecetaStockViewModel,
        token: String?,
        fqdn: String?,
        state: FloatingMessageState,
        configurations: Configurations?,
        onProductSelected: (Foods) -> Unit,
        product: Foods
    ) {
        val unitType = foods.item.unit_type_id == "ZZ"
        // Only is_set equal to 1 takes the recipe path, and on that path the ZZ unit type and the
        // local stock value are not consulted.
        if(foods.item.is_set == 1) {
            try {
                model.recetaStock(
                    token.toString(),
                    fqdn.toString(),
                    foods.item.id.toString(),
                ) { res, msg ->
                    if(res){
                        onProductSelected(product)
                        state.show("Producto agregado al pedido", FloatingMessageType.Success)
                    }else{
                        // If the check fails and the view model gives no message, a generic error
                        // text is shown instead.
                        state.show(msg ?: "Error desconocido")
                    }
                }
            }catch (e: Exception) {
                state.show("Error al verificar stock: ${e.message}")
            }
        } else {
            // Any one of these conditions allows the add. For example, with sales_stock true and
            // stock 0, 0.0 > 0.0 is false, so unless the unit type is ZZ the row reports
            // insufficient stock. A stock of 2.5 is added.
            if (unitType || configurations == null || !configurations.sales_stock || foods.stock.toDouble() > 0.0){
                onProductSelected(product)
                state.show("Producto agregado al pedido", FloatingMessageType.Success)
            } else {
                state.show("No hay stock suficiente", FloatingMessageType.Error)
            }
        }
    }
}
