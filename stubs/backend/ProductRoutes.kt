// Stand-in for the shop's backend: the products calls (the lookup tables of the product form, the
// paged product list with search, creating a product, and the category, unit and brand lists).
// Products live in the Store table "items" ({id, description, internal_id, sale_unit_price,
// category_id, area_id, ...}); a created product also gets a row in "foods" (category_food_id,
// area_id, price, item_id), the table the cash screen's foods are read from, so it is sold at once.
package com.talsadex.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object ProductRoutes : Routes {
    private const val PAGE_SIZE = 10

    private fun str(o: JsonObject, field: String): String =
        o.get(field)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString?.trim() ?: ""

    private fun arrayOf(rows: List<JsonObject>) = JsonArray().apply { rows.forEach { add(Store.copy(it)) } }

    /** A product as the app's Items model reads it. */
    private fun itemJson(i: JsonObject) = JsonObject().apply {
        addProperty("id", i.get("id").asInt.toString())
        addProperty("description", str(i, "description"))
        addProperty("internal_id", str(i, "internal_id"))
        addProperty("sale_unit_price", str(i, "sale_unit_price").toDoubleOrNull() ?: 0.0)
        addProperty("image_url", str(i, "image_url"))
    }

    override fun register(r: Router) {
        r.get("items/tables") {
            json(JsonObject().apply {
                add("accounts", JsonArray())
                add("affectation_igv_types", arrayOf(Store.rows("affectation_igv_types")))
                add("all_commercial_treatments", JsonArray())
                add("attribute_types", JsonArray())
                add("brands", arrayOf(Store.rows("brands")))
                add("categoria_madera", JsonArray())
                add("categories", JsonArray().apply {
                    Store.rows("categories").forEach { c ->
                        add(JsonObject().apply { addProperty("id", c.get("id").asInt); addProperty("name", str(c, "name")) })
                    }
                })
                add("configuration", Store.copy(Store.obj("configurations")))
                add("currency_types", arrayOf(Store.rows("currency_types")))
                add("unit_types", arrayOf(Store.rows("unit_types")))
                add("warehouses", arrayOf(Store.rows("warehouses")))
                add("areas", arrayOf(Store.rows("areas")))
            })
        }

        // Pages of 10, newest first; value filters by name or internal code. A page past the end is
        // empty, which ends the app's paging.
        r.get("items/recordsMobile") { req ->
            val value = req.query["value"].orEmpty().trim()
            val page = (req.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
            val rows = Store.rows("items").reversed().filter {
                value.isEmpty() || str(it, "description").contains(value, true) || str(it, "internal_id").contains(value, true)
            }
            json(JsonObject().apply {
                add("data", JsonArray().apply { rows.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { add(itemJson(it)) } })
            })
        }

        r.post("items") { req ->
            val body = req.json
            val internalId = str(body, "internal_id")
            val description = str(body, "description")
            val category = Store.find("categories", str(body, "category_id").toIntOrNull() ?: 0)
            val price = str(body, "sale_unit_price").toDoubleOrNull()
            when {
                internalId.isEmpty() -> return@post error(422, "El código interno es obligatorio")
                description.isEmpty() -> return@post error(422, "El nombre es obligatorio")
                category == null -> return@post error(422, "La categoría no existe")
                price == null -> return@post error(422, "El precio de venta no es válido")
                Store.rows("items").any { str(it, "internal_id").equals(internalId, true) } ->
                    return@post error(422, "El código interno ya está registrado")
            }
            val item = Store.copy(body).asJsonObject.apply { remove("id") }
            Store.insert("items", item)
            val itemId = item.get("id").asInt
            val areaId = body.get("area_id")?.takeIf { !it.isJsonNull }?.asInt?.takeIf { a -> Store.find("areas", a) != null }
                ?: Store.rows("areas").first().get("id").asInt
            Store.insert("foods", JsonObject().apply {
                addProperty("description", description)
                addProperty("code", internalId)
                addProperty("price", "%.2f".format(java.util.Locale.US, price))
                addProperty("active", 1)
                addProperty("category_food_id", category!!.get("id").asInt)
                addProperty("area_id", areaId)
                addProperty("item_id", itemId)
                addProperty("image", "")
            })
            json(mapOf("success" to true, "message" to "Producto registrado", "id" to itemId))
        }

        r.get("categories/records") { json(mapOf("data" to arrayOf(Store.rows("categories")))) }
        r.get("unit_types/records") { json(mapOf("data" to arrayOf(Store.rows("unit_types")))) }
        r.get("brands/records") { json(mapOf("data" to arrayOf(Store.rows("brands")))) }
    }
}
