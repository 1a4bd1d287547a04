/*
 * Holds one establishment record as an immutable value, nesting DocumentsC, CustomerC and Conf
 * objects.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Only id and description are non-null, so code creating an instance must supply both, and readers
 * must null-check every other field. Being a data class, equals and hashCode compare every field,
 * so two records sharing an id but differing elsewhere are unequal.
 */
data class Establishment(
    val id: Int,
    val description: String,
    val logo: String?,
    val document_logo: String?,
    val country_id: String?,
    val department_id: String?,
    val province_id: String?,
    val district_id: String?,
    val address: String?,
    val email: String?,
    val has_igv_31556: Boolean?,
    val telephone: String?,
    val code: String?,
    val aditional_information: String?,
    val web_address: String?,
    val trade_address: String?,
    val printer: String?,
    val printer_serve: String?,
    val customer_id: Int?,
    val copies: Int?,
    val format_printer: String?,
    val direct_printing: Int?,
    val document_default: String?,
    val documents: DocumentsC?,
    val created_at: String?,
    val updated_at: String?,
    val etiquetadora: String?,
    val is_service: Boolean?,
    val is_product: Boolean?,
    val tab_single: Int?,
    val android_configuration: Boolean?,
    val credit_warehouse: Boolean?,
    val image_yape: String?,
    val account_workers: Int?,
    val customer: CustomerC?,
    val conf: Conf?,
)
