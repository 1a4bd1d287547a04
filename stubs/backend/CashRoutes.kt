// Stand-in for the shop's backend: the cash screen's calls (tables and zones, the open orders on the
// tables, send an order to the kitchen, move an order to another table, disable/enable a table, open
// and close the cash box, cash history and final balance). Orders go to the Store table "orders"
// ({id, table_id, status "open"/"paid", user_id, ref, to_carry, items}); an open order occupies its
// table (status_table_id 2). Cash boxes go to "cashes"; a box's sales are the sale notes and documents
// saved with its cash_id, its movements the rows of "cash_movements" (incomes/expenses), and its final
// balance = beginning balance + sales + incomes - expenses, computed when it is closed.
// Also the cart's data: the paged foods (the Store's "foods" with their "items" row, so a product
// created through POST items is sold at once), a table's open orders, the variation item and its
// customers, the saved observations; and cancelling an order or one of its items with the caller's PIN.
package com.talsadex.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object CashRoutes : Routes {
    private const val PAGE_SIZE = 10

    private fun tableJson(t: JsonObject) = JsonObject().apply {
        addProperty("id", t.get("id").asInt)
        addProperty("number", t.get("number").asString)
        addProperty("full_name", "Mesa " + t.get("number").asString)
        val area = Store.find("areas", t.get("area_id")?.asInt ?: 0)
        add("area", JsonObject().apply {
            addProperty("id", area?.get("id")?.asInt ?: 0)
            addProperty("description", area?.get("description")?.asString ?: "")
            addProperty("copies", "1")
            addProperty("printer", area?.get("printer")?.asString ?: "")
            addProperty("active", 1)
        })
        val status = Store.find("status_tables", t.get("status_table_id").asInt)
        add("status_table", JsonObject().apply {
            addProperty("id", t.get("status_table_id").asInt)
            addProperty("description", status?.get("description")?.asString ?: "")
            addProperty("active", 1)
        })
        addProperty("zone_id", t.get("zone_id").asInt)
        addProperty("enabled", t.get("enabled").asBoolean)
        addProperty("is_delivery", "0")
    }

    private fun openOrders() = Store.rows("orders").filter { it.get("status")?.asString == "open" }

    private fun now(pattern: String) = LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern))

    private fun num(o: JsonObject, field: String) =
        o.get(field)?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull() ?: 0.0

    /** Sales of a box: the totals of the sale notes and documents saved with its cash_id. */
    fun salesOf(cashId: Int): Double =
        (Store.where("sale_notes", "cash_id", cashId) + Store.where("documents", "cash_id", cashId)).sumOf { num(it, "total") }

    /** Incomes minus expenses recorded in a box. */
    fun movementsOf(cashId: Int): Double = Store.where("cash_movements", "cash_id", cashId).sumOf {
        if (it.get("incomes")?.asBoolean == true) num(it, "amount") else -num(it, "amount")
    }

    fun finalBalanceOf(cash: JsonObject): Double {
        val id = cash.get("id").asInt
        return num(cash, "beginning_balance") + salesOf(id) + movementsOf(id)
    }

    private fun recordJson(c: JsonObject) = JsonObject().apply {
        val user = Store.find("users", c.get("user_id").asInt)
        addProperty("is_loading_report", false); addProperty("has_ticket", true); addProperty("has_a4", true)
        addProperty("has_a4_usd", false); addProperty("has_ticket_usd", false)
        addProperty("path_ticket_url", "${StubBackend.baseUrl}/cash/report/${c.get("id").asInt}?format=ticket")
        addProperty("from_cash", true); addProperty("tab_single", false); addProperty("principal", true)
        addProperty("id", c.get("id").asInt); addProperty("user_id", c.get("user_id").asInt)
        addProperty("user", user?.get("name")?.asString ?: "")
        addProperty("date_opening", c.get("date_opening").asString); addProperty("time_opening", c.get("time_opening").asString)
        addProperty("opening", c.get("date_opening").asString + " " + c.get("time_opening").asString)
        c.get("date_closed")?.let { add("date_closed", it) }; c.get("time_closed")?.let { add("time_closed", it) }
        if (c.has("date_closed")) addProperty("closed", c.get("date_closed").asString + " " + c.get("time_closed").asString)
        addProperty("beginning_balance", "%.2f".format(num(c, "beginning_balance")))
        addProperty("final_balance", c.get("final_balance")?.asDouble ?: 0.0)
        addProperty("income", "%.2f".format(salesOf(c.get("id").asInt)))
        addProperty("state", c.get("state").asBoolean)
        addProperty("state_description", if (c.get("state").asBoolean) "Aperturada" else "Cerrada")
        addProperty("reference_number", c.get("reference_number")?.asString ?: ("CAJA-" + c.get("id").asInt))
        add("counter", JsonArray()); addProperty("active", 1)
    }

    private fun str(o: JsonObject?, field: String): String =
        o?.get(field)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString ?: ""

    private fun categoryJson(id: Int) = JsonObject().apply {
        addProperty("id", id); addProperty("name", str(Store.find("categories", id), "name"))
    }

    /**
     * An item as the backend sends it and the app's ItemFood reads it: the data file's plain item
     * ("item_defaults") with the stored row's values over it, flags and counts as numbers (the product
     * form posts some of them as true/false or "").
     */
    private fun itemFoodJson(row: JsonObject): JsonObject = Store.copy(Store.obj("item_defaults")).asJsonObject.also { item ->
        row.entrySet().forEach { (k, v) ->
            val default = item.get(k)
            when {
                v.isJsonNull || default != null && v.isJsonPrimitive && v.asString.isEmpty() -> {}
                default?.isJsonPrimitive == true && default.asJsonPrimitive.isNumber && v.isJsonPrimitive ->
                    item.addProperty(k, if (v.asJsonPrimitive.isBoolean) (if (v.asBoolean) 1 else 0) else v.asString.toDoubleOrNull() ?: 0.0)
                else -> item.add(k, v)
            }
        }
    }

    /** A food as the app's Foods model reads it: the "foods" row with its "items" row as item. */
    fun foodJson(f: JsonObject): JsonObject {
        val categoryId = f.get("category_food_id")?.asInt ?: 0
        val price = str(f, "price").ifEmpty { "0" }
        val row = Store.find("items", f.get("item_id")?.asInt ?: 0) ?: JsonObject()
        val item = itemFoodJson(row)
        item.addProperty("id", f.get("item_id")?.asInt ?: 0)
        // What the items row leaves out comes from the food, not from item_defaults' blanks.
        mapOf("name" to str(f, "description"), "description" to str(f, "description"), "internal_id" to str(f, "code"),
            "sale_unit_price" to price).forEach { (k, v) -> if (str(row, k).isEmpty()) item.addProperty(k, v) }
        item.addProperty("category_id", categoryId)
        item.add("category", categoryJson(categoryId))
        return JsonObject().apply {
            addProperty("id", f.get("id").asInt)
            addProperty("description", str(f, "description")); addProperty("code", str(f, "code"))
            addProperty("price", price.toDouble()); addProperty("sale_unit_price", price)
            addProperty("image", str(f, "image")); addProperty("stock", str(item, "stock"))
            addProperty("weight", "0"); addProperty("active", f.get("active")?.asInt ?: 1)
            addProperty("area_id", f.get("area_id")?.asInt ?: 0)
            addProperty("currency_type_id", "PEN"); addProperty("currency", "S/"); addProperty("select", false)
            add("category", categoryJson(categoryId)); add("item", item)
        }
    }

    /** An order as the app's OrdenT model reads it. */
    private fun ordenJson(o: JsonObject): JsonObject {
        val id = o.get("id").asInt
        val created = str(o, "created_at").ifEmpty { now("yyyy-MM-dd HH:mm:ss") }
        val table = Store.find("tables", o.get("table_id").asInt)
        return JsonObject().apply {
            addProperty("id", id); addProperty("correlative", id); addProperty("table_id", o.get("table_id").asInt)
            addProperty("status_orden_id", 1); addProperty("status", 1)
            addProperty("created_at", created); addProperty("updated_at", created); addProperty("date", created.take(10))
            addProperty("to_carry", if (o.get("to_carry")?.asBoolean == true) "1" else "0")
            o.get("ref")?.let { add("ref", it) }
            addProperty("to_delivery", 0)
            add("status_orden", JsonObject().apply { addProperty("id", 1); addProperty("description", "Pendiente"); addProperty("active", 1) })
            table?.let { add("mesa", tableJson(it)) }
            add("orden_items", JsonArray().apply {
                o.getAsJsonArray("items").orEmpty().forEach { e ->
                    val i = e.asJsonObject
                    val food = Store.find("foods", i.get("food_id").asInt)
                    add(JsonObject().apply {
                        addProperty("id", i.get("id").asInt); addProperty("orden_id", id)
                        addProperty("food_id", i.get("food_id").asInt)
                        addProperty("quantity", "%.2f".format(java.util.Locale.US, i.get("quantity").asDouble))
                        addProperty("price", "%.2f".format(java.util.Locale.US, i.get("price").asDouble))
                        i.get("observations")?.let { add("observations", it) }
                        addProperty("user_id", o.get("user_id")?.asInt ?: 0); addProperty("status_orden_id", 1)
                        addProperty("area_id", food?.get("area_id")?.asInt ?: 0)
                        addProperty("date", created.take(10)); addProperty("time", created.drop(11))
                        addProperty("to_carry", if (i.get("to_carry")?.asBoolean == true) 1 else 0)
                        addProperty("name_product_pdf", str(food, "description"))
                        food?.let { add("food", foodJson(it)) }
                    })
                }
            })
        }
    }

    private fun JsonArray?.orEmpty() = this ?: JsonArray()

    /** Cancels an open order: it leaves its table, which is freed when no other open order sits on it. */
    private fun cancel(order: JsonObject, reason: String) {
        order.addProperty("status", "cancelled"); order.addProperty("reason", reason)
        val tableId = order.get("table_id").asInt
        if (openOrders().none { it.get("table_id").asInt == tableId }) Store.find("tables", tableId)?.addProperty("status_table_id", 1)
    }

    /** The PIN of a cancellation must be the caller's own. */
    private fun pinRefused(req: Req): Res? =
        if (req.param("pin") != req.user!!.get("pin")?.asString) error(422, "El PIN no es válido")
        else if (req.param("reason").isNullOrBlank()) error(422, "Ingrese el motivo") else null

    override fun register(r: Router) {
        // Active foods, PAGE_SIZE a page (a page past the end is empty); category 0 = all; value
        // searches the name and the code.
        r.get("caja/worker/pos/foods") { req ->
            val category = req.int("category")
            val value = req.query["value"].orEmpty().trim()
            val page = req.int("page").coerceAtLeast(1)
            val rows = Store.rows("foods").filter {
                (it.get("active")?.asInt ?: 1) == 1 && (category == 0 || it.get("category_food_id")?.asInt == category) &&
                    (value.isEmpty() || str(it, "description").contains(value, true) || str(it, "code").contains(value, true))
            }
            json(mapOf("data" to rows.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map(::foodJson)))
        }

        // The open orders of a table.
        r.get("caja/tables/orden/{table_id}") { req ->
            json(mapOf("ordens" to openOrders().filter { it.get("table_id").asInt == req.int("table_id") }.map(::ordenJson)))
        }

        // Open orders the cash still has to charge (asked before closing the box).
        r.get("caja/tables/check") {
            val orders = openOrders()
            val items = orders.flatMap { o -> ordenJson(o).getAsJsonArray("orden_items").map { it } }
            json(mapOf("success" to orders.isNotEmpty(), "ordenes" to orders.size, "items" to items,
                "total" to items.sumOf { num(it.asJsonObject, "quantity") * num(it.asJsonObject, "price") }))
        }

        // The item a variation starts from, and the customers a variation can be charged to.
        r.get("pos/tables-mobile") {
            val item = itemFoodJson(Store.obj("variation_item"))
            item.add("category", categoryJson(item.get("category_id")?.asInt ?: 0))
            json(mapOf("item_default" to item, "quantity" to 1, "customers_variation" to Store.rows("customers").map {
                mapOf("id" to it.get("id").asInt, "name" to str(it, "name"), "description" to str(it, "name"), "number" to str(it, "number"),
                    "identity_document_type_id" to str(it, "identity_document_type_id"), "phone" to it.get("phone")?.takeIf { p -> !p.isJsonNull }?.asString)
            }))
        }

        r.get("caja/observations/records") { json(Store.rows("observations")) }

        r.post("caja/observations") { req ->
            val description = req.param("description")?.trim().orEmpty()
            if (description.isEmpty()) return@post error(422, "Ingrese la observación")
            val row = Store.insert("observations", JsonObject().apply {
                addProperty("description", description); addProperty("active", 1)
                req.json.get("item_id")?.takeIf { !it.isJsonNull }?.let { add("item_id", it) }
            })
            json(mapOf("success" to true, "message" to "Observación registrada", "id" to row.get("id").asInt))
        }

        r.get("caja/observations/remove/{id}") { req ->
            if (!Store.remove("observations", req.int("id"))) return@get error(404, "La observación no existe")
            json(mapOf("success" to true, "message" to "Observación eliminada"))
        }

        // Cancels a whole order (id = order id).
        r.post("caja/worker/cancel-orden") { req ->
            pinRefused(req)?.let { return@post it }
            val order = Store.find("orders", req.int("id"))?.takeIf { it.get("status").asString == "open" }
                ?: return@post error(404, "La orden no existe")
            cancel(order, req.param("reason")!!)
            json(mapOf("success" to true, "message" to "Orden anulada"))
        }

        // Removes one item (id = order item id) from its open order; an order left empty is cancelled.
        r.post("caja/worker/delete-orden-pin") { req ->
            pinRefused(req)?.let { return@post it }
            val id = req.int("id")
            val order = openOrders().firstOrNull { o -> o.getAsJsonArray("items").orEmpty().any { it.asJsonObject.get("id").asInt == id } }
                ?: return@post error(404, "El pedido no existe")
            val items = order.getAsJsonArray("items")
            items.remove(items.indexOfFirst { it.asJsonObject.get("id").asInt == id })
            if (items.size() == 0) cancel(order, req.param("reason")!!)
            json(mapOf("success" to true, "message" to "Pedido eliminado"))
        }

        r.get("caja/tables/tables") {
            json(mapOf("data" to Store.rows("tables").map(::tableJson), "zones" to Store.rows("zones")))
        }

        r.get("caja/tables/UserTable") {
            json(mapOf("data" to openOrders().map { o ->
                val table = Store.find("tables", o.get("table_id").asInt)
                val user = Store.find("users", o.get("user_id").asInt)
                mapOf(
                    "mesa" to (table?.get("number")?.asString ?: ""),
                    "orden_id" to o.get("id").asInt,
                    "orden_item_id" to (o.getAsJsonArray("items").firstOrNull()?.asJsonObject?.get("id")?.asInt ?: 0),
                    "table_id" to o.get("table_id").asInt,
                    "usuario" to (user?.get("name")?.asString ?: ""),
                    "usuario_id" to o.get("user_id").asInt,
                )
            }))
        }

        // A new order occupies its table; with the id of an open order the items are added to it.
        r.post("caja/worker/send-orden") { req ->
            val b = req.json
            val items = b.getAsJsonArray("items") ?: JsonArray()
            if (items.size() == 0) return@post error(422, "La orden no tiene productos")
            val tableId = b.getAsJsonObject("orden")?.get("table_id")?.takeIf { !it.isJsonNull }?.asInt ?: 1
            val table = Store.find("tables", tableId) ?: return@post error(404, "La mesa no existe")
            if (!table.get("enabled").asBoolean) return@post error(422, "La mesa está deshabilitada")
            val existing = b.get("id")?.takeIf { !it.isJsonNull }?.asInt?.let { Store.find("orders", it) }
                ?.takeIf { it.get("status").asString == "open" }
            val order = existing ?: Store.insert("orders", JsonObject().apply {
                addProperty("table_id", tableId); addProperty("status", "open")
                addProperty("user_id", req.user!!.get("id").asInt); add("items", JsonArray())
                addProperty("created_at", now("yyyy-MM-dd HH:mm:ss"))
            })
            b.get("ref")?.takeIf { !it.isJsonNull }?.let { order.add("ref", it) }
            b.get("to_carry")?.takeIf { !it.isJsonNull }?.let { order.add("to_carry", it) }
            val orderItems = order.getAsJsonArray("items")
            items.forEach { i ->
                val item = i.asJsonObject
                orderItems.add(JsonObject().apply {
                    addProperty("id", Store.nextId("order_items")); Store.insert("order_items", JsonObject())
                    addProperty("food_id", item.get("id").asInt)
                    addProperty("quantity", item.get("quantity").asDouble)
                    addProperty("price", item.get("price").asDouble)
                    item.get("observation")?.takeIf { !it.isJsonNull }?.let { add("observations", it) }
                    addProperty("to_carry", item.get("to_carry")?.asBoolean ?: false)
                })
            }
            table.addProperty("status_table_id", 2)
            json(mapOf("success" to true, "message" to "Orden enviada a cocina", "id" to order.get("id").asInt))
        }

        // Moves an open order to a free, enabled table: the old table is freed, the new one occupied.
        r.post("caja/worker/change-orden") { req ->
            val b = req.json
            val order = Store.find("orders", b.get("orden_id")?.asInt ?: 0)?.takeIf { it.get("status").asString == "open" }
                ?: return@post error(404, "La orden no existe")
            val target = Store.find("tables", b.get("table_id")?.asInt ?: 0) ?: return@post error(404, "La mesa no existe")
            if (!target.get("enabled").asBoolean || target.get("status_table_id").asInt != 1)
                return@post error(422, "La mesa destino no está libre")
            Store.find("tables", order.get("table_id").asInt)?.addProperty("status_table_id", 1)
            order.addProperty("table_id", target.get("id").asInt)
            target.addProperty("status_table_id", 2)
            json(mapOf("success" to true, "message" to "Orden cambiada de mesa"))
        }

        r.post("caja/tables/disabled-table") { req ->
            val table = Store.find("tables", req.json.get("table_id")?.asInt ?: 0) ?: return@post error(404, "La mesa no existe")
            if (table.get("status_table_id").asInt != 1) return@post error(422, "Solo se puede deshabilitar una mesa libre")
            table.addProperty("enabled", false)
            json(mapOf("success" to true, "message" to "Mesa deshabilitada"))
        }

        r.post("caja/tables/enabled-table") { req ->
            val table = Store.find("tables", req.json.get("table_id")?.asInt ?: 0) ?: return@post error(404, "La mesa no existe")
            table.addProperty("enabled", true)
            json(mapOf("success" to true, "message" to "Mesa habilitada"))
        }

        // What the open-box form needs: the shifts and the cashier (and the other users).
        r.get("caja/worker/cash/tables") { req ->
            val user = Store.copy(req.user!!).asJsonObject.apply { remove("pin") }
            json(mapOf(
                "configuration" to mapOf("health_network" to false),
                "turnsTable" to Store.rows("turns"),
                "user" to user,
                "users" to Store.rows("users").map { Store.copy(it).asJsonObject.apply { remove("pin") } },
            ))
        }

        // The caller's open box, if any.
        r.get("getCashId") { req ->
            val open = Store.rows("cashes").firstOrNull { it.get("user_id").asInt == req.user!!.get("id").asInt && it.get("state").asBoolean }
            json(mapOf("success" to (open != null), "cash_id" to open?.get("id")?.asInt, "message" to if (open != null) "Caja abierta" else "No hay caja abierta"))
        }

        r.post("caja/worker/cash") { req ->
            val b = req.json
            val userId = b.get("user_id")?.asInt?.takeIf { it != 0 } ?: req.user!!.get("id").asInt
            if (Store.rows("cashes").any { it.get("user_id").asInt == userId && it.get("state").asBoolean })
                return@post error(422, "El usuario ya tiene una caja abierta")
            val cash = Store.insert("cashes", JsonObject().apply {
                addProperty("user_id", userId)
                addProperty("beginning_balance", b.get("beginning_balance")?.asString?.toDoubleOrNull() ?: 0.0)
                addProperty("turn_id", b.get("turn_id")?.asInt ?: 1)
                b.get("reference_number")?.takeIf { !it.isJsonNull }?.let { add("reference_number", it) }
                addProperty("state", true)
                addProperty("date_opening", now("yyyy-MM-dd")); addProperty("time_opening", now("HH:mm:ss"))
            })
            json(mapOf("success" to true, "message" to "Caja aperturada", "cash_id" to cash.get("id").asInt))
        }

        r.get("caja/worker/totales_sales") { req ->
            json(mapOf("total_sales" to salesOf(req.int("cash_id"))))
        }

        // Closes a box: the counted money and the difference the app sends are kept; the final balance
        // is the server's own sum of what the box recorded.
        r.post("caja/worker/cash/close") { req ->
            val b = req.json
            val cash = Store.find("cashes", b.get("id")?.asInt ?: 0) ?: return@post error(404, "La caja no existe")
            if (!cash.get("state").asBoolean) return@post error(422, "La caja ya está cerrada")
            cash.addProperty("state", false)
            cash.addProperty("date_closed", now("yyyy-MM-dd")); cash.addProperty("time_closed", now("HH:mm:ss"))
            cash.addProperty("counted", b.get("final_balance")?.asDouble ?: 0.0)
            b.get("counter")?.let { cash.add("counter", it) }
            b.get("difference")?.let { cash.add("difference", it) }
            cash.addProperty("final_balance", finalBalanceOf(cash))
            json(mapOf("success" to true, "message" to "Caja cerrada"))
        }

        // The box's report PDF that the history's ticket button opens: its opening, sales, movements and balance.
        r.get("/cash/report/{id}", auth = false) { req ->
            val cash = Store.find("cashes", req.params["id"]?.toIntOrNull() ?: 0) ?: return@get error(404, "La caja no existe")
            val id = cash.get("id").asInt
            bytes(PrintRoutes.ticketPdf(listOf("REPORTE DE CAJA", "CAJA-$id",
                "Saldo inicial: %.2f".format(num(cash, "beginning_balance")), "Ventas: %.2f".format(salesOf(id)),
                "Ingresos - gastos: %.2f".format(movementsOf(id)), "Saldo final: %.2f".format(finalBalanceOf(cash)))), "application/pdf")
        }

        // Newest first, PAGE_SIZE a page; a page past the end is empty.
        r.get("caja/worker/cash/records") { req ->
            val page = req.int("page").coerceAtLeast(1)
            val rows = Store.rows("cashes").sortedByDescending { it.get("id").asInt }
            json(mapOf("data" to rows.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map(::recordJson)))
        }

        r.get("caja/worker/cash/get-final-balance/{cash_id}") { req ->
            val cash = Store.find("cashes", req.int("cash_id")) ?: return@get error(404, "La caja no existe")
            val balance = if (cash.get("state").asBoolean) finalBalanceOf(cash) else cash.get("final_balance").asDouble
            json(mapOf("final_balance" to "%.2f".format(java.util.Locale.US, balance), "success" to true))
        }
    }
}
