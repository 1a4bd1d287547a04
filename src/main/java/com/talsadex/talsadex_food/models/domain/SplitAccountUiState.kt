/*
 * Holds immutable split-account form state. Defaults start with the fixed customer text, no
 * selected Persons, "Efectivo", "BOLETA", an empty operation number, zero amount and no products.
 */
package com.talsadex.talsadex_food.models.domain

import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.api.Persons

data class SplitAccountUiState(
    val customerText: String = "99999999 - CLIENTES VARIOS",
    val selectedCustomer: Persons? = null,
    val paymentMethod: String = "Efectivo",
    val operationNumber: String = "",
    val documentType: String = "BOLETA",
    val amount: Double = 0.0,
    val products: List<LocalOrden> = emptyList()
)
