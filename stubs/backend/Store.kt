// Stand-in for the shop's backend: its data. Loaded from stubs/backend/data.json (or -Dstub.data) on every
// StubBackend.start(); what the app posts goes into the same in-memory tables, so later calls see it.
// The file holds objects (tenant, company, configurations, ...) and tables (arrays of objects with "id").
// Use: Store.obj("company"), Store.table("foods"), Store.find("areas", 1), Store.insert("orders", obj).
// Add what your area needs to data.json (new keys or fields); don't rename what others read.
package com.talsadex.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

object Store {
    private var root = JsonObject()

    @Synchronized
    fun reset() {
        val file = File(System.getProperty("stub.data", "stubs/backend/data.json"))
        root = JsonParser.parseString(file.readText()).asJsonObject
    }

    /** A top-level object of the data (e.g. "company", "configurations"); created empty when missing. */
    @Synchronized
    fun obj(name: String): JsonObject = root.getAsJsonObject(name) ?: JsonObject().also { root.add(name, it) }

    /** A top-level text value (e.g. "developer"). */
    @Synchronized
    fun root(name: String): String = root.get(name)?.asString ?: ""

    /** A table (array of objects); created empty when missing. */
    @Synchronized
    fun table(name: String): JsonArray = root.getAsJsonArray(name) ?: JsonArray().also { root.add(name, it) }

    fun rows(name: String): List<JsonObject> = synchronized(this) { table(name).map { it.asJsonObject } }

    fun find(name: String, id: Int): JsonObject? = rows(name).firstOrNull { it.get("id")?.asInt == id }

    fun where(name: String, field: String, value: Any?): List<JsonObject> =
        rows(name).filter { it.get(field)?.takeIf { e -> !e.isJsonNull }?.asString == value?.toString() }

    /** Adds [row] to [name] with the next free id (unless it has one) and returns it. */
    @Synchronized
    fun insert(name: String, row: JsonObject): JsonObject {
        if (row.get("id") == null || row.get("id").isJsonNull) row.addProperty("id", nextId(name))
        table(name).add(row)
        return row
    }

    @Synchronized
    fun remove(name: String, id: Int): Boolean = table(name).let { t ->
        val i = t.indexOfFirst { it.asJsonObject.get("id")?.asInt == id }
        if (i >= 0) { t.remove(i); true } else false
    }

    @Synchronized
    fun nextId(name: String): Int = (rows(name).maxOfOrNull { it.get("id")?.asInt ?: 0 } ?: 0) + 1

    /** The user whose api_token is [token] (tokens are handed out by login-app). */
    fun userByToken(token: String): JsonObject? = rows("users").firstOrNull { it.get("api_token")?.asString == token }

    /** A deep copy, to hand out without letting the caller change the store. */
    fun copy(e: JsonElement): JsonElement = e.deepCopy()
}
