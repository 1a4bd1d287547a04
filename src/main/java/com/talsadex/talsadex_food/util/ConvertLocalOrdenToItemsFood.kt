/*
 * Maps each locally stored order line to the ItemsFood shape, copying product, note, quantity,
 * takeaway flag and prices, and filling the remaining fields with fixed defaults.
 */
package com.talsadex.talsadex_food.util

import com.talsadex.talsadex_food.models.api.ItemsFood
import com.talsadex.talsadex_food.models.api.LocalOrden

fun convertLocalOrdenToItemsFood(localOrdenList: List<LocalOrden>): List<ItemsFood> {
    // A null or non-numeric price becomes 0.0, so "12.50" gives 12.5 and "abc" gives 0.0; a
    // missing unit type falls back to NIU and UNIDAD.
    return localOrdenList.map { localOrden ->
        ItemsFood(
            id = localOrden.product.id,
            food = localOrden.product,
            observation = localOrden.observation,
            price = localOrden.price?.toDoubleOrNull() ?: 0.0,
            quantity = localOrden.quantity,
            will_be_divided = false,
            to_carry = localOrden.paraLlevar,
            change_subtotal = false,
            series = emptyList(),
            color_size = emptyList(),
            lotes = emptyList(),
            type_id = localOrden.product.item.unit_type_id ?: "NIU",
            type_description = localOrden.product.item.unit_type?.description ?: "UNIDAD",
            type_quantity = 1,
            original_price = localOrden.original_price
        )
    }
}
