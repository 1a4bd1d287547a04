// Stand-in for the shop's backend: the documents calls. Lists of electronic documents and sale notes (the
// Store tables "documents" and "sale_notes" that PaymentRoutes fills), voiding a sale note or a document,
// the void preview of a split bill, the PDFs of documents, sale notes and quotations (made from the stored
// row; also the reprint tickets /sale-notes/print/... and /print/document/...), and the quotations list and
// save. What the credit/debit note screens load is in NoteRoutes.
package com.talsadex.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object DocsRoutes : Routes {
    private val stateDescriptions = mapOf(
        "01" to "Registrado", "03" to "Enviado", "05" to "Aceptado", "07" to "Observado",
        "09" to "Rechazado", "11" to "Anulado", "13" to "Por anular",
    )
    private val documentTypes = mapOf(
        "01" to "FACTURA ELECTRÓNICA", "03" to "BOLETA DE VENTA ELECTRÓNICA", "07" to "NOTA DE CRÉDITO",
        "08" to "NOTA DE DÉBITO", "80" to "NOTA DE VENTA",
    )
    private const val PAGE = 10

    private fun s(o: JsonObject, f: String): String = o.get(f)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun d(o: JsonObject, f: String): Double = o.get(f)?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull() ?: 0.0
    private fun money(v: Double) = "%.2f".format(java.util.Locale.US, v)
    private fun intOrNull(o: JsonObject, f: String): Int? = o.get(f)?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull()?.toInt()

    /** The id the app downloads a row's PDF by. */
    fun externalId(table: String, row: JsonObject): String =
        s(row, "external_id").ifEmpty { "${if (table == "sale_notes") "nv" else "doc"}-${row.get("id").asInt}" }

    private fun userName(row: JsonObject) = Store.find("users", intOrNull(row, "user_id") ?: 0)?.get("name")?.asString ?: ""
    private fun customer(row: JsonObject) = row.getAsJsonObject("customer") ?: JsonObject()
    private fun isSplit(row: JsonObject) = row.get("is_split_payment")?.takeIf { !it.isJsonNull }?.asBoolean == true
    /** The payment groups a row belongs to: a document paid in a split bill is grouped by its order. */
    private fun groupIds(row: JsonObject): List<Int> = intOrNull(row, "orden_id")?.takeIf { isSplit(row) }?.let { listOf(it) } ?: emptyList()
    private fun dateOf(row: JsonObject) = s(row, "date_of_issue").ifEmpty { s(row, "created_at").substringBefore(' ') }
    private fun timeOf(row: JsonObject) = s(row, "time_of_issue").ifEmpty { s(row, "created_at").substringAfter(' ', "") }

    /** Newest first, filtered by state and by a text that matches the number or the customer. */
    private fun list(table: String, req: Req, type: ((JsonObject) -> Boolean)? = null): List<JsonObject> {
        val state = req.param("state_type_id")?.takeIf { it.isNotBlank() }
        val text = (req.param("number") ?: req.param("value"))?.trim().orEmpty()
        val page = req.int("page").coerceAtLeast(1)
        return Store.rows(table).asSequence()
            .filter { type == null || type(it) }
            .filter { state == null || s(it, "state_type_id") == state }
            .filter {
                text.isEmpty() || s(it, "number_full").contains(text, true) ||
                    s(customer(it), "name").contains(text, true) || s(customer(it), "number").contains(text)
            }
            .sortedByDescending { it.get("id").asInt }
            .drop((page - 1) * PAGE).take(PAGE).toList()
    }

    /** A document row as models.api.Documents. */
    private fun documentItem(row: JsonObject) = JsonObject().apply {
        val id = row.get("id").asInt
        addProperty("id", id)
        addProperty("customer_name", s(customer(row), "name"))
        addProperty("customer_number", s(customer(row), "number"))
        addProperty("date_of_issue", dateOf(row))
        addProperty("time_of_issue", timeOf(row))
        addProperty("full_number", s(row, "number_full"))
        addProperty("external_id", externalId("documents", row))
        addProperty("total", money(d(row, "total")))
        addProperty("total_taxed", money(d(row, "total_taxed")))
        addProperty("total_igv", money(d(row, "total_igv")))
        addProperty("user_name", userName(row))
        addProperty("state_type_description", stateDescriptions[s(row, "state_type_id")] ?: "")
        addProperty("document_type_id", s(row, "document_type_id"))
        add("document_affected_notes", JsonArray().apply {
            Store.where("documents", "affected_document_id", id).forEach { n ->
                add(JsonObject().apply {
                    addProperty("document_id", n.get("id").asInt); addProperty("affected_document_id", id)
                    addProperty("series", s(n, "series")); addProperty("number", n.get("number").asInt)
                    addProperty("affected_series", s(row, "series")); addProperty("affected_number", row.get("number").asInt)
                })
            }
        })
        add("sale_note_related", JsonArray())
        val groups = groupIds(row)
        if (groups.isEmpty()) add("group_payment_id", null) else addProperty("group_payment_id", groups.first())
        add("group_ids", gson.toJsonTree(groups))
        intOrNull(row, "orden_id")?.let { addProperty("orden_id", it) }
    }

    /** A sale note row as models.api.SaleNotes. */
    private fun saleNoteItem(row: JsonObject) = JsonObject().apply {
        addProperty("id", row.get("id").asInt)
        addProperty("document_type_id", "80")
        addProperty("soap_type_id", Store.obj("company").get("soap_type_id")?.asString ?: "01")
        addProperty("external_id", externalId("sale_notes", row))
        addProperty("date_of_issue", dateOf(row))
        addProperty("time_of_issue", timeOf(row))
        addProperty("identifier", s(row, "number_full"))
        addProperty("full_number", s(row, "number_full"))
        addProperty("number_full", s(row, "number_full"))
        addProperty("customer_name", s(customer(row), "name"))
        addProperty("customer_number", s(customer(row), "number"))
        addProperty("currency_type_id", s(row, "currency_type_id").ifEmpty { "PEN" })
        listOf("total_exportation", "total_free", "total_unaffected", "total_exonerated", "total_taxed", "total_igv",
            "total", "total_rounded", "total_payment").forEach { addProperty(it, money(d(row, it))) }
        val groups = groupIds(row)
        addProperty("group_id", groups.firstOrNull() ?: 0)
        add("group_ids", gson.toJsonTree(groups))
        intOrNull(row, "orden_id")?.let { addProperty("orden_id", it) }
        addProperty("state_type_id", s(row, "state_type_id"))
        addProperty("state_type_description", stateDescriptions[s(row, "state_type_id")] ?: "")
        addProperty("btn_show_contract", false)
        addProperty("advances", "0.00")
        add("documents", JsonArray().apply {
            Store.where("documents", "sale_note_id", row.get("id").asInt).forEach { add(documentItem(it)) }
        })
        addProperty("user_name", userName(row))
        addProperty("quotation_number_full", "")
    }

    /** The lines of a row's ticket PDF: company, type and number, customer, items, totals. */
    private fun ticketLines(row: JsonObject, type: String): List<String> {
        val company = Store.obj("company")
        val lines = mutableListOf(s(company, "name"), "RUC ${s(company, "number")}", type, s(row, "number_full").ifEmpty { s(row, "identifier") },
            "Fecha: ${dateOf(row)} ${timeOf(row)}", "Cliente: ${s(customer(row), "name")}")
        (row.getAsJsonArray("items") ?: JsonArray()).forEach { e ->
            val i = e.asJsonObject
            val name = s(i, "description").ifEmpty { i.getAsJsonObject("item")?.let { s(it, "description") } ?: "" }
            lines += "${d(i, "quantity").let { if (it % 1.0 == 0.0) it.toInt().toString() else it.toString() }} x $name ${money(d(i, "total"))}"
        }
        lines += "IGV: ${money(d(row, "total_igv"))}"
        lines += "TOTAL: S/ ${money(d(row, "total"))}"
        return lines
    }

    private fun byExternalId(table: String, externalId: String?) = Store.rows(table).firstOrNull { externalId(table, it) == externalId }

    private fun now(pattern: String) = LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern))

    /** Voids [row] (a sale note or document) with [reason]; a split-bill row needs [force]. */
    private fun void(row: JsonObject?, what: String, reason: String, force: Boolean): Res {
        row ?: return error(404, "$what no existe")
        if (s(row, "state_type_id") == "11") return error(422, "$what ya está anulada")
        if (reason.isBlank()) return error(422, "El motivo de anulación es obligatorio")
        if (groupIds(row).isNotEmpty() && !force)
            return error(422, "$what pertenece a un pago partido: anule el grupo de documentos")
        row.addProperty("state_type_id", "11")
        row.addProperty("void_reason", reason)
        return json(mapOf("success" to true, "message" to "$what ${s(row, "number_full")} anulada"))
    }

    /** The ticket PDF of a stored document, titled with its type. */
    private fun documentTicket(row: JsonObject) =
        bytes(PrintRoutes.ticketPdf(ticketLines(row, documentTypes[s(row, "document_type_id")] ?: "COMPROBANTE")), "application/pdf")

    override fun register(r: Router) {
        r.get("documents/records") { req ->
            json(mapOf("data" to list("documents", req).map { documentItem(it) }))
        }

        r.get("sale-notes/recordsMobile") { req ->
            json(mapOf("data" to list("sale_notes", req).map { saleNoteItem(it) }))
        }

        r.get("sale-notes/anulate/{id}") { req ->
            void(Store.find("sale_notes", req.int("id")), "La nota de venta", req.param("motivo").orEmpty(),
                req.param("force_group_void") == "true")
        }

        r.delete("documents/delete_document/{id}") { req ->
            void(Store.find("documents", req.int("id")), "El comprobante",
                req.param("motivo") ?: req.param("reason_to_void").orEmpty(), req.param("force_group_void") == "true")
        }

        // The documents of the order's split-bill groups, each with the way it is voided.
        r.post("documents/split-payment/void-preview") { req ->
            val orderId = req.int("orden_id")
            val groups = (req.json.getAsJsonArray("group_ids") ?: JsonArray()).map { it.asInt }
            val rows = listOf("sale_notes", "documents").flatMap { t -> Store.rows(t).map { t to it } }
                .filter { (_, row) -> groupIds(row).any { it in groups } || (groups.isEmpty() && intOrNull(row, "orden_id") == orderId && isSplit(row)) }
            val documents = rows.map { (table, row) ->
                val id = row.get("id").asInt
                val type = s(row, "document_type_id")
                val note = if (table == "documents") Store.where("documents", "affected_document_id", id).firstOrNull() else null
                val action = when {
                    s(row, "state_type_id") == "11" -> "NONE"
                    table == "sale_notes" -> "VOID_SALE_NOTE"
                    note != null -> "CREDIT_NOTE_EXISTS"
                    else -> "CREATE_CREDIT_NOTE"
                }
                JsonObject().apply {
                    addProperty("id", id)
                    note?.let { addProperty("credit_note_full_number", s(it, "number_full")); addProperty("credit_note_id", it.get("id").asInt) }
                    if (table == "documents") addProperty("document_id", id) else addProperty("sale_note_id", id)
                    addProperty("document_type", documentTypes[type] ?: type)
                    addProperty("document_type_id", type)
                    addProperty("number", row.get("number").asInt)
                    addProperty("series", s(row, "series"))
                    addProperty("split_payment_group_id", groupIds(row).firstOrNull() ?: 0)
                    addProperty("state_type_id", s(row, "state_type_id"))
                    addProperty("state_type_description", stateDescriptions[s(row, "state_type_id")] ?: "")
                    addProperty("total", money(d(row, "total")))
                    addProperty("void_action", action)
                    addProperty("void_action_label", when (action) {
                        "VOID_SALE_NOTE" -> "Anular nota de venta"
                        "CREATE_CREDIT_NOTE" -> "Generar nota de crédito"
                        "CREDIT_NOTE_EXISTS" -> "Nota de crédito emitida"
                        else -> ""
                    })
                    addProperty("void_state", if (action == "NONE") "voided" else "pending")
                }
            }
            json(mapOf("success" to true, "message" to "${documents.size} documento(s) del pago partido",
                "orden_id" to orderId, "group_ids" to groups, "requires_split_group_void" to documents.isNotEmpty(),
                "documents" to documents))
        }

        r.get("downloads/{model}/{type}/{external_id}/{format}") { req ->
            documentTicket(byExternalId("documents", req.params["external_id"]) ?: return@get error(404, "El comprobante no existe"))
        }

        val saleNoteTicket = { req: Req ->
            val row = byExternalId("sale_notes", req.params["external_id"])
            if (row == null) error(404, "La nota de venta no existe") else bytes(PrintRoutes.ticketPdf(ticketLines(row, "NOTA DE VENTA")), "application/pdf")
        }
        r.get("sale-note/print/{external_id}/{format}", handler = saleNoteTicket)

        // The tickets a reprint names (caja/re-print): at the host's root, fetched by the print job without a token.
        r.get("/sale-notes/print/{external_id}/{format}", auth = false, handler = saleNoteTicket)
        r.get("/print/document/{id}/{format}", auth = false) { req ->
            documentTicket(Store.find("documents", req.int("id")) ?: return@get error(404, "El comprobante no existe"))
        }

        r.get("quotations/download/{external_id}/{format}") { req ->
            val row = byExternalId("quotations", req.params["external_id"]) ?: return@get error(404, "La cotización no existe")
            bytes(PrintRoutes.ticketPdf(ticketLines(row, "COTIZACIÓN")), "application/pdf")
        }

        r.get("quotations/recordsMobile") { req ->
            json(mapOf("data" to list("quotations", req).map { row ->
                JsonObject().apply {
                    addProperty("customer_name", s(customer(row), "name"))
                    addProperty("customer_number", s(customer(row), "number"))
                    addProperty("date_of_issue", dateOf(row))
                    addProperty("time_of_issue", timeOf(row))
                    addProperty("identifier", s(row, "number_full"))
                    addProperty("external_id", externalId("quotations", row))
                    addProperty("total", money(d(row, "total")))
                    addProperty("total_taxed", money(d(row, "total_taxed")))
                    addProperty("total_igv", money(d(row, "total_igv")))
                    addProperty("user_name", userName(row))
                    addProperty("state_type_description", stateDescriptions[s(row, "state_type_id")] ?: "")
                }
            }))
        }

        // A quotation: the posted request, numbered COT-n, for a customer on file.
        r.post("quotations") { req ->
            val body = req.json
            val customer = Store.find("customers", intOrNull(body, "customer_id") ?: 0) ?: return@post error(422, "El cliente no existe")
            if ((body.getAsJsonArray("items") ?: JsonArray()).size() == 0) return@post error(422, "La cotización no tiene productos")
            val row = Store.copy(body).asJsonObject
            val number = Store.rows("quotations").size + 1
            row.addProperty("number", number)
            row.addProperty("number_full", "COT-$number")
            row.add("customer", JsonObject().apply {
                addProperty("id", customer.get("id").asInt); addProperty("name", s(customer, "name")); addProperty("number", s(customer, "number"))
            })
            row.addProperty("state_type_id", "01")
            row.addProperty("user_id", req.user?.get("id")?.asInt ?: 0)
            row.addProperty("created_at", now("yyyy-MM-dd HH:mm:ss"))
            val saved = Store.insert("quotations", row)
            json(mapOf("success" to true, "message" to "Cotización registrada", "data" to mapOf("id" to saved.get("id").asInt)))
        }
    }
}
