package com.talsadex.talsadex_food.models.api

/**
 * Modelo simplificado para datos del cliente
 */
data class Customer(
    val address: String,
    val description: String,
    val id: Int,
    val identity_document_type_id: String,
    val name: String,
    val number: String,
    val phone: String?
)
