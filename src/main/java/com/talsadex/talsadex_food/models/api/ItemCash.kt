package com.talsadex.talsadex_food.models.api

/**
 * Mirrors one item record of the cash/item payload field by field, so property names keep the
 * snake_case keys and a JSON mapper can bind them without renaming. Only id, item_id, description,
 * internal_id, sale_unit_price, sale_affectation_igv_type_id, is_set, amount_plastic_bag_taxes and
 * warehouse lack defaults and must be supplied. Numeric-looking values such as stock ("0") and
 * amount_plastic_bag_taxes ("0.00") stay strings, while sale_unit_price is a Double, so 2200
 * becomes 2200.0. Lists typed List<Any> keep their elements unmapped; the sample shows them empty.
 */
data class ItemCash(
    /**
     * {
    "id": 141447,
    "item_id": 141447,
    "name": "NOREGALO  LAP HP PROBOOK 150 G9 i5-1335U 8GB SSD256GB 15 FREE DOS  5Z7Z4LT",
    "full_description": "NOREGALO  LAP HP PROBOOK 150 G9 i5-1335U 8GB SSD256GB 15 FREE DOS  5Z7Z4LT",
    "description": "NOREGALO  LAP HP PROBOOK 150 G9 i5-1335U 8GB SSD256GB 15 FREE DOS  5Z7Z4LT",
    "currency_type_id": "PEN",
    "internal_id": "MKT036",
    "item_code": null,
    "currency_type_symbol": "S/",
    "sale_unit_price": 2200,
    "purchase_unit_price": null,
    "unit_type_id": "NIU",
    "sale_affectation_igv_type_id": "10",
    "purchase_affectation_igv_type_id": null,
    "calculate_quantity": false,
    "has_igv": false,
    "is_set": 0,
    "is_stock": null,
    "aux_quantity": 1,
    "image_url": null,
    "amount_plastic_bag_taxes": "0.00",
    "brand": null,
    "category": "",
    "max_quantity": null,
    "origin": null,
    "series_enabled": null,
    "max_quantity_description": null,
    "stock": "0",
    "lots_enabled": false,
    "lots_group": [],
    "lots": [],
    "warehouse": [
    {
    "warehouse_id": 50,
    "description": "Almacén Principal",
    "stock": "0",
    "quantity": "0"
    }
    ],
    "attributes": [],
    "item_unit_types": []
    }
     */

     val id: Int,
    val item_id: Int,
    val name: String? = null,
    val full_description: String? = null,
    val description: String,
    val currency_type_id: String? = null,
    val internal_id: String,
    val item_code: String? = null,
    val currency_type_symbol: String? = null,
    val sale_unit_price: Double,
    val purchase_unit_price: String? = null,
    val unit_type_id: String? = null,
    val sale_affectation_igv_type_id: String,
    val purchase_affectation_igv_type_id: String? = null,
    val calculate_quantity: Boolean = false,
    val has_igv: Boolean = false,
    val is_set: Int,
    val is_stock: String? = null,
    val aux_quantity: Double = 1.0,
    val image_url: String? = null,
    val amount_plastic_bag_taxes: String,
    val brand: String? = null,
    val category: String = "",
    val max_quantity: Double? = null,
    val origin: String? = null,
    val series_enabled: String? = null,
    val max_quantity_description: String? = null,
    val stock: String = "0",
    val lots_enabled: Boolean = false,
    val lots_group: List<Any> = emptyList(),
    val lots: List<Any> = emptyList(),
    val warehouse: List<ItemWarehouse>,
    val attributes: List<Any> = emptyList(),
    val item_unit_types: List<Any> = emptyList()
)
