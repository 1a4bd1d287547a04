/*
 * Immutable holder for one settings record, made of numeric and boolean options plus nested Plan,
 * Visual and label-configuration values. As a data class, it gets structural equality, hashCode,
 * copy and componentN functions, all built from these constructor properties in their declared
 * order.
 */
package com.talsadex.talsadex_food.models

/**
 * Some on/off options are typed Int and others Boolean. The text fields, plan, visual and
 * config_etiquetas may be null, so readers must handle their absence.
 */
data class Configurations(
    val id: Int,
    val send_auto: Int,
    val formats: String?,
    val cron: Int,
    val rates: String?,
    val stock: Int,
    val edit_price_sales: Int,
    val search_type: Int,
    val sunat_alternate_server: Int,
    val limit_documents: Int,
    val enable_whatsapp: Int,
    val phone_whatsapp: String?,
    val quotation: Boolean,
    val show_stock_cash: Boolean,
    val sales_stock: Boolean,
    val plan: Plan?,
    val visual: Visual?,
    val config_etiquetas: List<EtiquetaConfig>?,
    val delivery_caja: Boolean,
    val delivery_cocina: Boolean,
    val restaurant_delivery: Boolean,
    val divided_items: Boolean,
    val seller_mozo: Boolean,
    val observer_item: Boolean,
    val re_printer: Boolean,
    val print_pos_worker: Boolean,
    val delete_mozo: Boolean,
    val order_mozo: Boolean
)
