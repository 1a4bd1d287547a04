// Stand-in for the shop's backend: printing. The areas and their ticket printers
// (caja/areas/records-mobile), reprints (caja/re-print; a path is pushed as its full address on this host) and
// the print jobs the backend pushes over the Pusher socket (channel "print_orden", event
// "print-order-<socket_channel>", payload as PusherManager reads it), and the ticket PDFs those jobs point at
// (/print/{name}.pdf, a one-page PDF written here).
package com.talsadex.stubs

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream

object PrintRoutes : Routes {
    override fun register(r: Router) {
        r.get("caja/areas/records-mobile") { json(mapOf("data" to Store.rows("areas").filter { it.get("active").asInt == 1 })) }

        // Prints a document again: the job goes to the printer named in the body, else to the user's area printer.
        r.post("caja/re-print") { req ->
            val user = req.user!!
            val url = req.param("url")?.takeIf { it.isNotBlank() } ?: return@post error(422, "El campo url es obligatorio.")
            val area = Store.find("areas", user.get("area_id").asInt)
            val printer = req.param("printer")?.takeIf { it.isNotBlank() } ?: area?.get("printer")?.asString.orEmpty()
            // a path (the documents lists send "/sale-notes/print/{id}/ticket") goes out as its full address here
            val sent = pushPrintJob(user, if (url.startsWith("/")) StubBackend.baseUrl + url else url, printer, areaId = area?.get("id")?.asInt ?: 0)
            json(mapOf("success" to true, "message" to "Enviado a imprimir", "sent" to sent))
        }

        r.get("/print/{file}", auth = false) { req ->
            val name = req.params["file"].orEmpty().removeSuffix(".pdf")
            bytes(ticketPdf(listOf("TICKET", name.uppercase(), Store.obj("company").get("trade_name")?.asString ?: "")), "application/pdf")
        }
    }

    /** URL of a ticket PDF this server serves. */
    fun ticketUrl(name: String): String = "${StubBackend.baseUrl}/print/$name.pdf"

    /**
     * Pushes one print job for [user] (the caller) to the printer aliased [printer], as the backend does when it
     * prints an order or document; returns how many sockets got it. The job prints directly when the
     * establishment has direct printing on, and only on the devices of the same establishment.
     */
    fun pushPrintJob(user: JsonObject, url: String, printer: String, areaId: Int, ordenId: Int = 0, zoneId: Int = 0): Int {
        val establishment = Store.find("establishments", user.get("establishment_id").asInt) ?: JsonObject()
        val data = JsonObject().apply {
            addProperty("area_id", areaId)
            addProperty("copies", establishment.get("copies")?.asInt ?: 1)
            addProperty("direct_printing", establishment.get("direct_printing")?.asInt == 1)
            addProperty("printing", true)
            addProperty("print", url)
            addProperty("printer", printer)
            addProperty("document_type", "80")
            addProperty("orden_id", ordenId)
            addProperty("zone_id", zoneId)
            addProperty("user_id", user.get("id").asInt)
            addProperty("user_establishment_id", user.get("establishment_id").asInt)
            addProperty("user_establishment_id_printer", establishment.get("id")?.asInt ?: 0)
        }
        val channel = Store.obj("configurations").get("socket_channel").asString
        return StubBackend.pushEvent("print_orden", "print-order-$channel", JsonObject().apply { add("data", data) }.toString())
    }

    /** A one-page PDF (58 mm wide) with [lines] of text. */
    fun ticketPdf(lines: List<String>): ByteArray {
        val text = lines.mapIndexed { i, l -> "BT /F1 10 Tf 12 ${180 - i * 16} Td (${l.replace("(", "\\(").replace(")", "\\)")}) Tj ET" }
            .joinToString("\n")
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 164 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val out = ByteArrayOutputStream()
        out.write("%PDF-1.4\n".toByteArray())
        val offsets = objects.mapIndexed { i, o ->
            out.size().also { out.write("${i + 1} 0 obj\n$o\nendobj\n".toByteArray(Charsets.ISO_8859_1)) }
        }
        val xref = out.size()
        out.write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { out.write("%010d 00000 n \n".format(it).toByteArray()) }
        out.write("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        return out.toByteArray()
    }
}
