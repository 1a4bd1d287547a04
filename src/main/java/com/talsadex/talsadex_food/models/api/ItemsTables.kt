/*
 * Holds the lookup tables that arrive together in one response. Each table is a list, except
 * configuration, which is a single object.
 */
package com.talsadex.talsadex_food.models.api

data class ItemsTables(
    val accounts: List<Account>,
    val affectation_igv_types: List<AffectationIgvTypes>,
    val all_commercial_treatments: List<All_commercial_treatment>,
    val attribute_types: List<Attribute_type>,
    val brands: List<Brands>,
    val categoria_madera: List<Category_madera>,
    val categories: List<Categories>,
    val configuration: Configurations,
    val currency_types: List<Currency_types>,
    val unit_types: List<Unit_types>,
    val warehouses: List<Warehouse>,
    val areas: List<Area>
)
