// Stand-in for the shop's backend: what the credit/debit note and the CPE-from-a-sale-note screens load.
// A stored document with its lines (documents/get_record/{id}), the note tables and series (documents/tables),
// the document's customer (documents/search/customer/{id}), a stored sale note (sale-notes/record/{id}) and
// the types and series a sale note can become (sale-notes/option/tables). All read the Store tables that
// PaymentRoutes fills ("documents", "sale_notes") and data.json; the note or CPE itself is issued by
// PaymentRoutes' POST documents (its own series number; affected_document_id / sale_note_id link it).
package com.talsadex.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object NoteRoutes : Routes {
    private fun s(o: JsonObject, f: String): String = o.get(f)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun d(o: JsonObject, f: String): Double? = o.get(f)?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull()
    private fun money(v: Double) = "%.2f".format(java.util.Locale.US, v)
    private val totals = listOf("total_exportation", "total_free", "total_unaffected", "total_exonerated", "total_taxed",
        "total_igv", "total_value", "total", "total_taxes", "subtotal", "total_payment", "total_rounded")

    /** Series rows as the app's Series model reads them (contingency is a Boolean there). */
    private fun series(rows: List<JsonObject>) = JsonArray().apply {
        rows.forEach { row -> add(Store.copy(row).asJsonObject.apply { addProperty("contingency", s(row, "contingency") in setOf("1", "true")) }) }
    }

    /** A stored line as the app reads a document's or sale note's item; missing amounts follow from the total (IGV 18%). */
    private fun line(row: JsonObject, index: Int, owner: String): JsonObject {
        val i = row.getAsJsonArray("items")[index].asJsonObject
        val quantity = d(i, "quantity") ?: 1.0
        val total = d(i, "total") ?: 0.0
        val affectation = s(i, "affectation_igv_type_id").ifEmpty { "10" }
        val taxed = affectation == "10"
        val value = d(i, "total_value") ?: if (taxed) total / 1.18 else total
        val igv = d(i, "total_igv") ?: (total - value)
        val itemId = (d(i, "item_id") ?: 0.0).toInt()
        val stored = i.getAsJsonObject("item") ?: Store.find("items", itemId) ?: JsonObject()
        return JsonObject().apply {
            addProperty("id", index + 1)
            addProperty(owner, row.get("id").asInt)
            addProperty("item_id", itemId)
            add("item", JsonObject().apply {
                addProperty("id", itemId)
                addProperty("description", s(i, "description").ifEmpty { s(stored, "description") })
                addProperty("internal_id", s(stored, "internal_id"))
                addProperty("unit_type_id", s(stored, "unit_type_id").ifEmpty { "NIU" })
            })
            addProperty("affectation_igv_type_id", affectation)
            add("affectation_igv_type", Store.rows("affectation_igv_types").firstOrNull { s(it, "id") == affectation })
            addProperty("price_type_id", "01")
            add("price_type", Store.rows("price_types").first())
            addProperty("quantity", quantity.toString())
            addProperty("unit_price", money(d(i, "unit_price") ?: (total / quantity)))
            addProperty("unit_value", money(d(i, "unit_value") ?: (value / quantity)))
            addProperty("total_base_igv", money(value))
            addProperty("percentage_igv", if (taxed) "18.00" else "0.00")
            addProperty("total_igv", money(igv))
            addProperty("total_taxes", money(igv))
            addProperty("total_value", money(value))
            addProperty("total", money(total))
            listOf("total_charge", "total_discount", "total_plastic_bag_taxes", "total_base_isc", "percentage_isc", "total_isc",
                "total_base_other_taxes", "percentage_other_taxes", "total_other_taxes").forEach { addProperty(it, "0.00") }
            addProperty("warehouse_id", (d(i, "warehouse_id") ?: 1.0).toInt())
            s(i, "name_product_pdf").takeIf { it.isNotEmpty() }?.let { addProperty("name_product_pdf", it) }
        }
    }

    /** The header fields a stored document or sale note shares: ids, series, dates and totals as text. */
    private fun header(row: JsonObject, owner: String) = JsonObject().apply {
        addProperty("id", row.get("id").asInt)
        addProperty("customer_id", (d(row, "customer_id") ?: 0.0).toInt())
        addProperty("establishment_id", (d(row, "establishment_id") ?: 1.0).toInt())
        addProperty("document_type_id", s(row, "document_type_id"))
        addProperty("series", s(row, "series"))
        addProperty("number", row.get("number").asInt)
        addProperty("currency_type_id", s(row, "currency_type_id").ifEmpty { "PEN" })
        addProperty("date_of_issue", s(row, "date_of_issue").ifEmpty { s(row, "created_at").substringBefore(' ') })
        addProperty("time_of_issue", s(row, "time_of_issue").ifEmpty { s(row, "created_at").substringAfter(' ', "") })
        addProperty("state_type_id", s(row, "state_type_id"))
        addProperty("external_id", DocsRoutes.externalId(if (owner == "sale_note_id") "sale_notes" else "documents", row))
        (d(row, "orden_id"))?.let { addProperty("orden_id", it.toInt()) }
        totals.forEach { addProperty(it, money(d(row, it) ?: 0.0)) }
        add("items", JsonArray().apply { repeat(row.getAsJsonArray("items")?.size() ?: 0) { add(line(row, it, owner)) } })
    }

    override fun register(r: Router) {
        r.get("documents/get_record/{id}") { req ->
            val row = Store.find("documents", req.int("id")) ?: return@get error(404, "El comprobante no existe")
            json(header(row, "document_id").apply {
                addProperty("series_id", (d(row, "series_id") ?: 0.0).toInt())
                add("invoice", JsonObject().apply {
                    addProperty("id", row.get("id").asInt)
                    addProperty("document_id", row.get("id").asInt)
                    addProperty("date_of_due", s(row, "date_of_due").ifEmpty { s(row, "date_of_issue") })
                    addProperty("operation_type_id", "0101")
                    add("operation_type", Store.rows("operation_types").first())
                })
            })
        }

        r.get("documents/tables") {
            json(JsonObject().apply {
                add("document_types_note", Store.table("document_types_note"))
                add("note_credit_types", Store.table("note_credit_types"))
                add("note_debit_types", Store.table("note_debit_types"))
                add("series", series(Store.rows("series")))
            })
        }

        r.get("documents/search/customer/{id}") { req ->
            val c = Store.find("customers", req.int("id"))
            json(mapOf("customers" to listOfNotNull(c).map {
                mapOf("id" to it.get("id").asInt, "name" to s(it, "name"), "number" to s(it, "number"),
                    "identity_document_type_id" to s(it, "identity_document_type_id"), "address" to s(it, "address"),
                    "phone" to s(it, "phone"), "description" to "${s(it, "number")} - ${s(it, "name")}")
            }))
        }

        r.get("sale-notes/option/tables") {
            val types = Store.rows("document_types_invoice").map { s(it, "id") }
            json(JsonObject().apply {
                add("document_types_invoice", Store.table("document_types_invoice"))
                add("operationType", Store.table("operation_types"))
                add("series", series(Store.rows("series").filter { s(it, "document_type_id") in types }))
            })
        }

        r.get("sale-notes/record/{id}") { req ->
            val row = Store.find("sale_notes", req.int("id")) ?: return@get error(404, "La nota de venta no existe")
            val note = header(row, "sale_note_id")
            json(mapOf("data" to JsonObject().apply {
                addProperty("id", row.get("id").asInt)
                addProperty("identifier", s(row, "number_full"))
                addProperty("serie", s(row, "series"))
                addProperty("number", row.get("number").asInt)
                addProperty("date_of_issue", s(note, "date_of_issue"))
                addProperty("external_id", s(note, "external_id"))
                addProperty("total", s(note, "total"))
                addProperty("orden_id", (d(row, "orden_id") ?: 0.0).toInt())
                add("sale_note", note)
            }))
        }
    }
}
