/*
 * Holds one sale line as an immutable record of its item, quantity, unit prices and tax totals,
 * each kept both rounded and unrounded, with defaults for currency, price type, the empty charge,
 * discount and attribute lists, and the ISC and other-tax fields left at zero.
 */
package com.talsadex.talsadex_food.models

/**
 * The class computes and checks none of its totals, so whoever builds it must supply every rounded
 * figure and its unrounded partner. As a data class, equality and copy cover every constructor
 * field, including the Any lists, whose elements compare by their own equals. Fields without
 * defaults, such as item_id, quantity, total_igv and amount_plastic_bag_taxes, must always be
 * passed.
 */
data class SaleItem(
    val item_id: Int,
    val affectation_igv_type_id: String,
    val affectation_igv_type: AffectationIgvType,
    val attributes: List<Any> = emptyList(),
    val charges: List<Any> = emptyList(),
    val currency_type_id: String = "PEN",
    val discounts: List<Any> = emptyList(),
    val input_unit_price_value: Double, // Valor unitario de entrada
    val item: ItemModel, // Modelo del item
    val percentage_igv: Int, // Porcentaje IGV
    val percentage_isc: Int = 0, // Porcentaje ISC
    val percentage_other_taxes: Int = 0, // Porcentaje otros impuestos
    val price_type_id: String = "01", // Tipo de precio ("01" por defecto)
    val purchase_unit_price: Double = 0.0, // Precio unitario de compra
    val quantity: Double, // Cantidad
    val total: Double, // Total
    val total_base_igv: Double, // Total base IGV
    val total_base_isc: Double = 0.0, // Total base ISC
    val total_base_other_taxes: Double = 0.0, // Total base otros impuestos
    val total_charge: Double = 0.0, // Total cargos
    val total_discount: Double = 0.0, // Total descuento
    val total_igv: Double, // Total IGV
    val total_isc: Double = 0.0, // Total ISC
    val total_other_taxes: Double = 0.0, // Total otros impuestos
    val total_taxes: Double, // Total impuestos
    val total_value: Double, // Total valor
    val unit_price: Double, // Precio unitario
    val unit_value: Double, // Valor unitario
    val warehouse_id: Int, // ID del almacén
    val name_product_pdf: String?, // Nombre del producto en PDF
    val record_id: String?, // ID de registro
    val data_item_lot_group: String? = null, // Datos del grupo de lotes
    val amount_plastic_bag_taxes: String, // Monto impuesto bolsas plasticas
    val purchase_has_igv: Boolean, // Si incluye IGV en la compra
    val total_base_igv_without_rounding: Double, // Total base IGV sin redondeo
    val total_igv_without_rounding: Double, // Total IGV sin redondeo
    val total_taxes_without_rounding: Double, // Total impuestos sin redondeo
    val total_value_without_rounding: Double, // Total valor sin redondeo
    val total_without_rounding: Double, // Total sin redondeo
    val system_isc_type_id: String? = null // Tipo de sistema ISC
)
