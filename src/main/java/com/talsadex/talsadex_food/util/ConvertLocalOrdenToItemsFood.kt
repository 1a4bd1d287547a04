package com.talsadex.talsadex_food.util

import com.talsadex.talsadex_food.models.api.ItemsFood
import com.talsadex.talsadex_food.models.api.LocalOrden

/**
 * Rebuilds cart items from stored order lines with selection, status and category lists reset.
 */
fun convertLocalOrdenToItemsFood(localOrdenList: List<LocalOrden>): List<ItemsFood> {
    return localOrdenList.map { localOrden ->
        ItemsFood(
            id = localOrden.product.id,
            product = localOrden.product,
            observation = localOrden.observation,
            price = localOrden.price?.toDoubleOrNull() ?: 0.0,
            quantity = localOrden.quantity,
            select = false,
            paraLlevar = localOrden.paraLlevar,
            estado = false,
            preparationCategories = emptyList(),
            allergenCategories = emptyList(),
            flavorCategories = emptyList(),
            unitTypeId = localOrden.product.item.unit_type_id ?: "NIU",
            unitTypeName = localOrden.product.item.unit_type_id ?: "UNIDAD",
            factor = 1,
            original_price = localOrden.original_price
        )
    }
}
