/*
 * Groups reference lists, from accounts to areas, with one non-null configuration into a single
 * immutable value.
 */
package com.talsadex.talsadex_food.models

/**
 * Each list allows null elements, while the lists themselves are non-null.
 */
data class ItemsTables(
    val accounts: List<Account?>,
    val affectation_igv_types: List<Affectation_igv_types?>,
    val all_commercial_treatments: List<All_commercial_treatment?>,
    val attribute_types: List<Attribute_type?>,
    val brands: List<Brand?>,
    val categoria_madera: List<Category_madera?>,
    val categories: List<Categories?>,
    val configuration: Configuration,
    val currency_types: List<Currency_types?>,
    val unit_types: List<Unit_types?>,
    val warehouses: List<Warehouse?>,
    val areas: List<Area?>
)
