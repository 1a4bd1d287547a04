package com.talsadex.talsadex_food.models.api

/**
 * Modelo para la respuesta de búsqueda de clientes
 */
data class CustomerSearchResponse(
    val success: Boolean,
    val data: CustomersData
)
