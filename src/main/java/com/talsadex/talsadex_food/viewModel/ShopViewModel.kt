package com.talsadex.talsadex_food.viewModel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import com.talsadex.talsadex_food.models.api.LocalOrden

class ShopViewModel : ViewModel() {
    // Lista de productos seleccionados
    val selectedProducts: SnapshotStateList<LocalOrden> = mutableStateListOf<LocalOrden>()

    // Función para obtener u establecer la lista de productos
    var products: List<LocalOrden>
        get() = selectedProducts
        set(value) {
            // Clear then add in place keeps the same observed list instance, so observers of
            // selectedProducts see the new contents without a new reference.
            selectedProducts.clear()
            selectedProducts.addAll(value)
        }
}
