/*
 * Stores a list of named network printers as one JSON string under a single DataStore preferences
 * key. Reads go through printersFlow, which parses the JSON again on every emission. savePrinter
 * and deletePrinter each parse, change and rewrite the whole list inside one edit transaction.
 * Entries are keyed by IP.
 */
package com.talsadex.talsadex_food.repository.printRepository

import android.content.Context

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PrinterRepository(private val context: Context) {

    companion object {
        val PRINTERS = stringPreferencesKey("ethernet_printers")
    }

    data class PrinterConfig(
        val ip: String,
        val name: String,
        val port:  String
    )

    val printersFlow: Flow<List<PrinterConfig>> = context.dataStore.data
        .map { prefs ->
            getPrintersFromPreferences(prefs)
        }

    suspend fun savePrinter(ip: String, alias: String, port: String) {
        context.dataStore.edit { prefs ->
            val list = getPrintersFromPreferences(prefs).toMutableList()
            // Matching is on ip only, so the same IP with a different port or name replaces the
            // earlier entry.
            val existing = list.indexOfFirst { it.ip == ip }
            if (existing >= 0) {
                list[existing] = PrinterConfig(ip = ip, name = alias, port = port)
            } else {
                list.add(PrinterConfig(ip = ip, name = alias, port = port))
            }
            prefs[PRINTERS] = Gson().toJson(list)
        }
    }

    suspend fun deletePrinter(ip: String) {
        context.dataStore.edit { prefs ->
            val list = getPrintersFromPreferences(prefs).filterNot { it.ip == ip }
            prefs[PRINTERS] = Gson().toJson(list)
        }
    }

    private fun getPrintersFromPreferences(prefs: Preferences): List<PrinterConfig> {
        // A missing key is read as an empty JSON array.
        val json = prefs[PRINTERS] ?: "[]"
        return try {
            val type = object : TypeToken<List<PrinterConfig>>() {}.type
            // Malformed JSON yields an empty list, so the next save replaces the stored string
            // with a list holding only the new printer.
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            emptyList()
        }
    }
}
