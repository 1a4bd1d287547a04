// Stand-in for the shop's backend: the cash screen's dialogs. Incomes and expenses of a box (paged list,
// record, delete) kept in the Store table "cash_movements" ({id, cash_id, incomes, amount, ...}), which
// CashRoutes counts in the box's final balance; the expense concepts ("items_detail": search, add); the
// pending (open) orders of a box; the kitchen-ticket reprint lookup (the app then posts caja/re-print,
// PrintRoutes) and the pre-account / reprint of an order's account, which this server prints itself
// (a print job pushed as PrintRoutes does, also kept in "print_jobs").
package com.talsadex.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object CashDialogRoutes : Routes {
    private const val PAGE_SIZE = 10

    private fun num(o: JsonObject, field: String) =
        o.get(field)?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull() ?: 0.0

    private fun <T> page(rows: List<T>, page: Int) = rows.drop((page.coerceAtLeast(1) - 1) * PAGE_SIZE).take(PAGE_SIZE)

    /** The app posts dd-MM-yyyy; the list gives yyyy-MM-dd. */
    private fun isoDate(date: String?): String = runCatching {
        LocalDate.parse(date, DateTimeFormatter.ofPattern("dd-MM-yyyy")).toString()
    }.getOrElse { date?.takeIf { it.isNotBlank() } ?: LocalDate.now().toString() }

    private fun movementJson(m: JsonObject) = JsonObject().apply {
        val income = m.get("incomes").asBoolean
        val type = if (income) "income" else "expense"
        addProperty("id", m.get("id").asInt)
        addProperty("amount", "%.2f".format(java.util.Locale.US, num(m, "amount")))
        add("categories", JsonObject().apply { addProperty("id", 1); addProperty("category", "Caja"); addProperty("type", type) })
        addProperty("category_id", 1)
        addProperty("cliente", ""); addProperty("customerNumber", "")
        addProperty("date", m.get("date").asString)
        addProperty("description", m.get("description").asString)
        add("document_payment_id", null); add("purchase_id", null); add("sale_note_payment_id", null); add("operation_number", null)
        addProperty("establishment_description", Store.find("establishments", 1)?.get("description")?.asString ?: "")
        addProperty("group_id", 1); addProperty("groups", "")
        add("items", JsonArray().apply {
            m.getAsJsonArray("items")?.forEach { e ->
                val i = e.asJsonObject
                val item = i.getAsJsonObject("item") ?: JsonObject()
                add(JsonObject().apply {
                    addProperty("id", i.get("item_detail_id")?.asInt ?: 0)
                    addProperty("detail", item.get("detail")?.asString ?: "")
                    addProperty("unit_id", item.get("unit_id")?.asString ?: "")
                    addProperty("price", num(i, "price").toInt()); addProperty("extra_price", num(i, "extra_price").toInt())
                    addProperty("quantity", i.get("quantity")?.asInt ?: 1)
                })
            }
        })
        addProperty("method", m.get("method").asString)
        addProperty("payment_condition", "Contado")
        addProperty("reference", (if (income) "ING-" else "GAS-") + m.get("id").asInt)
        add("subcategories", JsonObject().apply { addProperty("id", 1); addProperty("subcategory", "Caja"); addProperty("type", type) })
        addProperty("subcategory_id", 1)
        addProperty("type", type)
        addProperty("user", Store.find("users", m.get("user_id").asInt)?.get("name")?.asString ?: "")
    }

    /** An open order as the pending-orders dialog reads it (OrdenPending with its OrdenItems). */
    private fun pendingJson(o: JsonObject) = JsonObject().apply {
        val created = o.get("created_at")?.asString ?: LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        val user = Store.find("users", o.get("user_id").asInt)
        val items = o.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty()
        addProperty("id", o.get("id").asInt.toString())
        addProperty("date", created.substringBefore(' ')); addProperty("time", created.substringAfter(' '))
        addProperty("status", "Pendiente"); addProperty("status_id", 1)
        addProperty("status_orden_id", (o.get("status_orden_id")?.asInt ?: 1).toString())
        addProperty("table", Store.find("tables", o.get("table_id")?.asInt ?: 0)?.get("number")?.asString)
        addProperty("total", items.sumOf { num(it, "quantity") * num(it, "price") })
        addProperty("mozo_id", o.get("user_id").asInt); addProperty("mozo_name", user?.get("name")?.asString)
        o.get("ref")?.let { add("ref", it) }
        add("orden_items", JsonArray().apply {
            items.forEach { i ->
                val food = Store.find("foods", i.get("food_id").asInt) ?: JsonObject()
                val area = Store.find("areas", food.get("area_id")?.asInt ?: 0)
                add(JsonObject().apply {
                    addProperty("id", i.get("id").asInt); addProperty("orden_id", o.get("id").asInt)
                    addProperty("food_id", i.get("food_id").asInt)
                    addProperty("quantity", "%.2f".format(java.util.Locale.US, num(i, "quantity")))
                    addProperty("price", "%.2f".format(java.util.Locale.US, num(i, "price")))
                    i.get("observations")?.let { add("observations", it) }
                    addProperty("user_id", o.get("user_id").asInt)
                    addProperty("status_orden_id", i.get("status_orden_id")?.asInt ?: 1)
                    addProperty("area_id", area?.get("id")?.asInt ?: 0)
                    addProperty("date", created.substringBefore(' ')); addProperty("time", created.substringAfter(' '))
                    addProperty("created_at", created); addProperty("updated_at", created)
                    addProperty("unit_type_id", "NIU")
                    addProperty("to_carry", if (i.get("to_carry")?.asBoolean == true) 1 else 0)
                    addProperty("name_product_pdf", food.get("description")?.asString)
                    add("food", JsonObject().apply {
                        addProperty("id", food.get("id")?.asInt ?: 0)
                        addProperty("description", food.get("description")?.asString ?: "")
                        addProperty("code", food.get("code")?.asString ?: "")
                        addProperty("price", num(food, "price")); addProperty("sale_unit_price", food.get("price")?.asString)
                        addProperty("image", ""); addProperty("stock", "0"); addProperty("weight", "0")
                        addProperty("active", 1); addProperty("select", false)
                        addProperty("currency_type_id", "PEN"); addProperty("currency", "S/")
                    })
                    area?.let { add("area", Store.copy(it)) }
                })
            }
        })
    }

    /** Pushes a print job of [order]'s [kind] ticket to the caller's area printer and keeps it in "print_jobs". */
    private fun printAccount(req: Req, order: JsonObject, kind: String): JsonObject {
        val user = req.user!!
        val area = Store.find("areas", user.get("area_id").asInt)
        val url = PrintRoutes.ticketUrl("$kind-${order.get("id").asInt}")
        val printer = area?.get("printer")?.asString.orEmpty()
        PrintRoutes.pushPrintJob(user, url, printer, areaId = area?.get("id")?.asInt ?: 0, ordenId = order.get("id").asInt)
        return Store.insert("print_jobs", JsonObject().apply {
            addProperty("orden_id", order.get("id").asInt); addProperty("kind", kind)
            addProperty("url", url); addProperty("printer", printer)
        })
    }

    override fun register(r: Router) {
        // A box's incomes (isExpenses=false) or expenses (true), newest first.
        r.get("caja/worker/cash/incomes_expenses") { req ->
            val expenses = req.param("isExpenses") == "true"
            val rows = Store.where("cash_movements", "cash_id", req.int("cashId"))
                .filter { it.get("incomes").asBoolean != expenses }.sortedByDescending { it.get("id").asInt }
            json(mapOf("data" to page(rows, req.int("page")).map(::movementJson)))
        }

        // Records an income or an expense in an open box.
        r.post("caja/worker/expenses") { req ->
            val b = req.json
            val cash = Store.find("cashes", b.get("cashid")?.asInt ?: 0)?.takeIf { it.get("state").asBoolean }
                ?: return@post error(422, "No hay una caja abierta")
            val amount = num(b, "amount")
            if (amount <= 0) return@post error(422, "El monto debe ser mayor a cero")
            val income = b.get("incomes")?.asBoolean == true
            val row = Store.insert("cash_movements", JsonObject().apply {
                addProperty("cash_id", cash.get("id").asInt)
                addProperty("incomes", income)
                addProperty("amount", amount)
                addProperty("description", b.get("description")?.asString ?: "")
                addProperty("method", b.get("method")?.asString ?: "Efectivo")
                addProperty("date", isoDate(b.get("date")?.asString))
                add("items", b.getAsJsonArray("items") ?: JsonArray())
                addProperty("user_id", req.user!!.get("id").asInt)
            })
            json(mapOf("success" to true, "message" to if (income) "Ingreso registrado" else "Gasto registrado", "id" to row.get("id").asInt))
        }

        r.delete("caja/worker/cash/incomes_expenses/{id}/income") { req -> deleteMovement(req.int("id"), income = true) }
        r.delete("caja/worker/cash/incomes_expenses/{id}/expenses") { req -> deleteMovement(req.int("id"), income = false) }

        // Expense concepts whose text contains the typed description.
        r.get("caja/items_detail") { req ->
            val q = req.param("description").orEmpty().trim()
            json(mapOf("data" to Store.rows("items_detail").filter { it.get("detail").asString.contains(q, ignoreCase = true) }))
        }

        r.post("caja/save_item") { req ->
            val description = req.json.get("description")?.asString?.trim().orEmpty()
            if (description.isEmpty()) return@post error(422, "La descripción es obligatoria")
            val unit = req.json.get("unitTypeId")?.asString ?: "ZZ"
            val row = Store.insert("items_detail", JsonObject().apply {
                addProperty("detail", description); addProperty("unit_id", unit); addProperty("medida", unit)
            })
            json(mapOf("success" to true, "message" to "Item registrado", "id" to row.get("id").asInt))
        }

        // The open orders of a box: those of its establishment while it is open; none for an unknown or closed box.
        r.get("caja/worker/ordens-pending") { req ->
            val cash = Store.find("cashes", req.param("cash")?.toIntOrNull() ?: 0)?.takeIf { it.get("state").asBoolean }
            val establishment = cash?.let { Store.find("users", it.get("user_id").asInt)?.get("establishment_id")?.asInt }
            val rows = if (establishment == null) emptyList() else Store.rows("orders")
                .filter { it.get("status")?.asString == "open" }
                .filter { Store.find("users", it.get("user_id").asInt)?.get("establishment_id")?.asInt == establishment }
                .sortedByDescending { it.get("id").asInt }
            json(mapOf("data" to page(rows, req.int("page")).map(::pendingJson)))
        }

        // An order's kitchen ticket: the printer of its items' area and the ticket's URL (the app posts them to caja/re-print).
        r.get("caja/worker/record/{id}") { req ->
            val order = Store.find("orders", req.int("id")) ?: return@get error(404, "La orden no existe")
            val food = order.getAsJsonArray("items")?.firstOrNull()?.asJsonObject?.let { Store.find("foods", it.get("food_id").asInt) }
            val area = Store.find("areas", food?.get("area_id")?.asInt ?: req.user!!.get("area_id").asInt)
            json(mapOf("success" to true, "printer" to area?.get("printer")?.asString.orEmpty(),
                "print" to PrintRoutes.ticketUrl("comanda-${order.get("id").asInt}")))
        }

        // Pre-account (precuenta=true) or reprint (re_printer=true) of an order's account: printed here.
        r.get("caja/worker/record-worker/{id}") { req ->
            val order = Store.find("orders", req.int("id")) ?: return@get error(404, "La orden no existe")
            val job = printAccount(req, order, if (req.param("precuenta") == "true") "precuenta" else "cuenta")
            json(mapOf("success" to true, "message" to "Enviado a imprimir", "data" to null,
                "printer" to job.get("printer").asString, "print" to job.get("url").asString,
                "direct_printing" to true, "printer_serve" to job.get("printer").asString))
        }
    }

    private fun deleteMovement(id: Int, income: Boolean): Res {
        val row = Store.find("cash_movements", id)?.takeIf { it.get("incomes").asBoolean == income }
            ?: return error(404, if (income) "El ingreso no existe" else "El gasto no existe")
        Store.remove("cash_movements", row.get("id").asInt)
        return json(mapOf("success" to true, "message" to if (income) "Ingreso eliminado" else "Gasto eliminado"))
    }
}
