package com.talsadex.talsadex_food.models.api

/**
 * Modelo para la respuesta de consulta de clientes
 */
data class CustomerSearchId(
    val customers: List<Customer>
)
