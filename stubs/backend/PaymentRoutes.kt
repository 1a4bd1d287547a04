// Stand-in for the shop's backend: the charging calls (the establishment's documents and sellers, document
// series and their next numbers, customer search, person tables, new persons, DNI/RUC lookup answered from the "identity_registry" of data.json,
// sale notes, electronic documents, the order payment that frees the table, WhatsApp sends).
// Saved sale notes and documents go to the Store tables "sale_notes" and "documents": each row is the
// posted request plus id, series, number (next of its series), number_full ("NV01-1"), customer
// {id,name,number,...}, state_type_id ("01" registered; "11" voided) and created_at; the documents
// lists read them from there.
package com.talsadex.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object PaymentRoutes : Routes {
    /** The table that holds documents of a series: sale notes ("80") apart from the electronic ones. */
    private fun tableOf(documentTypeId: String?) = if (documentTypeId == "80") "sale_notes" else "documents"

    /** The number the next document of [series] gets: one past the highest issued. */
    fun nextNumber(series: JsonObject): Int {
        val issued = Store.where(tableOf(series.get("document_type_id").asString), "series_id", series.get("id").asInt)
        return (issued.maxOfOrNull { it.get("number")?.asInt ?: 0 } ?: 0) + 1
    }

    /** A customer row as the app's Persons model reads it. */
    private fun person(c: JsonObject) = JsonObject().apply {
        addProperty("id", c.get("id").asInt)
        addProperty("name", c.get("name")?.asString ?: "")
        addProperty("number", c.get("number")?.asString ?: "")
        addProperty("telephone", c.get("phone")?.takeIf { !it.isJsonNull }?.asString ?: "")
        addProperty("address", c.get("address")?.takeIf { !it.isJsonNull }?.asString ?: "")
        addProperty("identity_document_type_id", c.get("identity_document_type_id")?.asString ?: "")
    }

    /** Saves a sale note or document: next number of its series, the posted items and totals. */
    private fun issue(req: Req, documentTypeId: String): Res {
        val body = req.json
        val series = Store.find("series", body.get("series_id")?.takeIf { !it.isJsonNull }?.asInt ?: 0)
            ?: return error(422, "La serie no existe")
        if (series.get("document_type_id").asString != documentTypeId)
            return error(422, "La serie ${series.get("number").asString} no corresponde al tipo de documento")
        val customer = Store.find("customers", body.get("customer_id")?.takeIf { !it.isJsonNull }?.asInt ?: 0)
            ?: return error(422, "El cliente no existe")
        if (documentTypeId == "01" && customer.get("identity_document_type_id")?.asString != "6")
            return error(422, "La factura requiere un cliente con RUC")
        val items = body.getAsJsonArray("items") ?: JsonArray()
        if (items.size() == 0) return error(422, "El comprobante no tiene productos")
        val row = Store.copy(body).asJsonObject
        val number = nextNumber(series)
        row.remove("id")
        row.addProperty("document_type_id", documentTypeId)
        row.addProperty("series", series.get("number").asString)
        row.addProperty("number", number)
        row.addProperty("number_full", "${series.get("number").asString}-$number")
        row.add("customer", person(customer))
        row.addProperty("state_type_id", "01")
        row.addProperty("user_id", req.user?.get("id")?.asInt ?: 0)
        row.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
        val saved = Store.insert(tableOf(documentTypeId), row)
        return json(mapOf("success" to true, "message" to "Comprobante registrado",
            "data" to mapOf("id" to saved.get("id").asInt, "number" to saved.get("number_full").asString)))
    }

    override fun register(r: Router) {
        // The user's establishment (its default document and the documents it issues) and its sellers.
        r.get("pos/tables") { req ->
            val establishmentId = req.user?.get("establishment_id")?.asInt ?: 0
            val establishment = Store.find("establishments", establishmentId) ?: return@get error(404, "El establecimiento no existe")
            val sellers = Store.where("users", "establishment_id", establishmentId).filter { it.get("type")?.asString == "seller" }.map {
                mapOf("id" to it.get("id").asInt, "name" to it.get("name").asString, "establishment_description" to establishment.get("description").asString,
                    "document" to "", "commission_percentage" to 0.0, "user_name" to it.get("name").asString, "created_at" to "")
            }
            json(mapOf("sellers" to sellers, "establishment" to establishment))
        }

        r.get("caja/pos/series") { req ->
            val establishment = req.user?.get("establishment_id")?.asInt ?: 0
            json(mapOf("series" to Store.where("series", "establishment_id", establishment)))
        }

        // {"result": {"F001": 12, ...}}: the number each posted series gives its next document.
        r.post("caja/worker/pos/last_number_documents") { req ->
            val result = JsonObject()
            (req.json.getAsJsonArray("series") ?: JsonArray()).forEach { s ->
                val series = Store.find("series", s.asJsonObject.get("id").asInt) ?: return@forEach
                result.addProperty(series.get("number").asString, nextNumber(series))
            }
            json(mapOf("success" to true, "result" to result))
        }

        r.get("document/search-customers") { req ->
            val q = req.param("input").orEmpty().trim()
            val found = Store.rows("customers").filter {
                q.isEmpty() || it.get("number").asString.contains(q) || it.get("name").asString.contains(q, ignoreCase = true)
            }
            json(mapOf("success" to true, "data" to mapOf("customers" to found.map { person(it) })))
        }

        r.get("persons/{type}/recordsMobile") { req ->
            val q = req.param("value").orEmpty().trim()
            val page = req.int("page").coerceAtLeast(1)
            val found = Store.rows("customers").filter {
                it.get("type")?.asString == req.params["type"] &&
                    (q.isEmpty() || it.get("number").asString.contains(q) || it.get("name").asString.contains(q, ignoreCase = true))
            }
            json(mapOf("data" to found.drop((page - 1) * 10).take(10).map { person(it) }))
        }

        r.get("persons/tablesMobile") {
            val t = Store.obj("person_tables")
            json(JsonObject().apply {
                listOf("countries", "departments", "provinces", "districts", "identity_document_types").forEach {
                    add(it, t.getAsJsonArray(it) ?: JsonArray())
                }
            })
        }

        // A new customer (or the update of one with the same id); a number already on file is refused.
        r.post("persons") { req ->
            val b = req.json
            val number = b.get("number")?.asString.orEmpty().trim()
            val name = b.get("name")?.asString.orEmpty().trim()
            if (number.isEmpty() || name.isEmpty()) return@post error(422, "El número y el nombre son obligatorios")
            val id = b.get("id")?.takeIf { !it.isJsonNull }?.asInt ?: 0
            if (Store.rows("customers").any { it.get("number").asString == number && it.get("id").asInt != id })
                return@post error(422, "El número de documento ya se encuentra registrado")
            val row = JsonObject().apply {
                addProperty("name", name); addProperty("number", number)
                addProperty("identity_document_type_id", b.get("identity_document_type_id")?.asString ?: "")
                addProperty("address", b.get("address")?.asString ?: "")
                addProperty("phone", b.get("telephone")?.asString ?: "")
                addProperty("type", (b.get("type")?.asString ?: "customers").lowercase())
                listOf("country_id", "department_id", "province_id", "district_id").forEach { f ->
                    addProperty(f, b.get(f)?.asString ?: "")
                }
            }
            if (id > 0) Store.remove("customers", id).also { row.addProperty("id", id) }
            val saved = Store.insert("customers", row)
            json(mapOf("success" to true, "message" to "Cliente registrado con éxito", "id" to saved.get("id").asInt))
        }

        // DNI/RUC lookup, answered from the registry in data.json.
        r.get("service/{type}/{number}") { req ->
            val type = req.params["type"]
            val number = req.params["number"].orEmpty()
            val field = if (type == "ruc") "ruc" else "numero"
            val found = Store.rows("identity_registry").firstOrNull { it.get(field)?.asString == number }
                ?: return@get error(404, "No se encontraron datos para el número $number")
            json(mapOf("success" to true, "data" to found))
        }

        r.post("sale-note") { req -> issue(req, "80") }

        r.post("documents") { req ->
            issue(req, req.json.get("document_type_id")?.takeIf { !it.isJsonNull }?.asString ?: "")
        }

        // Links the issued document to the order, closes the order and frees its table.
        r.post("caja/worker/pos/orden_payment") { req ->
            val b = req.json
            val order = Store.find("orders", b.get("id")?.asInt ?: 0) ?: return@post error(404, "La orden no existe")
            val document = b.getAsJsonObject("document") ?: JsonObject()
            order.addProperty("status", "paid")
            order.addProperty("customer_id", b.get("customer_id")?.asInt ?: 0)
            order.addProperty(if (document.get("isNoteSale")?.asBoolean == true) "sale_note_id" else "document_id",
                document.get("id")?.asInt ?: 0)
            order.get("table_id")?.takeIf { !it.isJsonNull }?.asInt?.let { tableId ->
                Store.find("tables", tableId)?.addProperty("status_table_id", 1)
            }
            json(mapOf("success" to true, "message" to "Orden pagada"))
        }

        // Kept in "whatsapp_messages"; a telephone must have 9 digits.
        r.post("whatsapp") { req ->
            val b = req.json
            val phone = b.get("customer_telephone")?.asString.orEmpty()
            if (!Regex("\\d{9}").matches(phone)) return@post error(422, "Número de WhatsApp no válido")
            Store.insert("whatsapp_messages", Store.copy(b).asJsonObject)
            json(mapOf("success" to true, "message" to "Mensaje enviado"))
        }
    }
}
