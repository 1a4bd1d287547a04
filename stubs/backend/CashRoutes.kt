// Stand-in for the shop's backend: the cash screen's calls (tables and zones, the open orders on the
// tables, send an order to the kitchen, move an order to another table, disable/enable a table, open
// and close the cash box, cash history and final balance). Orders go to the Store table "orders"
// ({id, table_id, status "open"/"paid", user_id, ref, to_carry, items}); an open order occupies its
// table (status_table_id 2). Cash boxes go to "cashes"; a box's sales are the sale notes and documents
// saved with its cash_id, its movements the rows of "cash_movements" (incomes/expenses), and its final
// balance = beginning balance + sales + incomes - expenses, computed when it is closed.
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
        addProperty("reference_number", "CAJA-" + c.get("id").asInt)
        add("counter", JsonArray()); addProperty("active", 1)
    }

    override fun register(r: Router) {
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
