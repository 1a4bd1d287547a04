// Stand-in for the shop's backend: the start and session calls (domain check, licence check, PIN login,
// company, configurations, socket channel, app update and its APK, developer text), shaped as the app's
// ApiService and models/api classes read them.
package com.talsadex.stubs

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object StartRoutes : Routes {
    override fun register(r: Router) {
        // The central server: where a tenant's subdomain is served (here, this server), or 404.
        r.get("getVerificateDominan", auth = false) { req ->
            val sub = req.param("fqdn").orEmpty().trim().lowercase().substringBefore('.')
            if (sub.isNotEmpty() && Store.rows("tenants").any { it.get("subdomain").asString.equals(sub, true) })
                json(mapOf("fqdn" to StubBackend.fqdn))
            else error(404, "Subdominio no encontrado")
        }

        // The licence check: always refused.
        r.get("login", auth = false) { error(423, "Sistema bloqueado o sin autorización") }

        r.post("login-app", auth = false) { req ->
            val pin = req.param("pin_login") ?: req.param("pin")
            val user = pin?.takeIf { it.isNotBlank() }?.let { p -> Store.rows("users").firstOrNull { it.get("pin").asString == p } }
            if (user == null) return@post error(401, "El PIN ingresado no es válido")
            val u = Store.copy(user).asJsonObject.apply { remove("pin") }
            Store.find("worker_types", user.get("worker_type_id").asInt)?.let { u.add("worker_type", it) }
            json(JsonObject().apply {
                addProperty("success", true)
                add("user", u)
                Store.find("establishments", user.get("establishment_id").asInt)?.let { add("establishment", it) }
            })
        }

        r.get("companies/record") { json(mapOf("data" to Store.obj("company"))) }

        r.get("configurations", auth = false) { json(mapOf("configurations" to Store.obj("configurations"))) }

        // The Pusher channel suffix of this tenant (events "print-order-<socket>" on channel "print_orden").
        r.get("commit/configuration") {
            json(mapOf("success" to true, "socket" to Store.obj("configurations").get("socket_channel").asString))
        }

        r.get("apks/latest", auth = false) { req ->
            val apk = Store.where("apks", "rubro", req.param("rubro")).maxByOrNull { it.get("version_code").asInt }
                ?: return@get error(404, "No hay versiones para el rubro")
            json(mapOf("success" to true, "data" to mapOf(
                "rubro" to apk.get("rubro").asString,
                "version" to apk.get("version").asString,
                "version_code" to apk.get("version_code").asInt,
                "apk_url" to "${StubBackend.baseUrl}/apks/${apk.get("file").asString}",
                "message" to apk.get("message").asString,
            )))
        }

        // The APK file itself: a zip whose one entry names the version.
        r.get("/apks/{file}", auth = false) { req ->
            val apk = Store.where("apks", "file", req.params["file"]).firstOrNull() ?: return@get error(404, "No existe")
            val out = ByteArrayOutputStream()
            ZipOutputStream(out).use { z ->
                z.putNextEntry(ZipEntry("version.txt")); z.write(apk.get("version").asString.toByteArray()); z.closeEntry()
            }
            bytes(out.toByteArray(), "application/vnd.android.package-archive")
        }

        r.get("getDesarrollador", auth = false) { text(Store.root("developer")) }
    }
}
