/*
 * Persists session data and app settings as key-value pairs in one private SharedPreferences file.
 * Each save/get pair shares a key constant: save writes through an editor committed with apply(),
 * and the getter reads the value back. A missing String reads as null, a missing Int (read as -1)
 * as null, and a missing flag as false. There are two reset paths: clear() empties the whole file,
 * and clearSession() removes only the session keys.
 */
package com.talsadex.talsadex_food.util.sharedPreferences

import android.content.Context
import android.content.SharedPreferences

// Helper para obtener SharedPreferences
object GetAppPreferences {
    /**
     * All keys live in one file opened with MODE_PRIVATE, and every accessor reaches it through
     * getPrefs.
     */
    private const val PREF_NAME = "app_prefs"
    private const val KEY_FQDN = "fqdn"
    private const val KEY_ID = "id"
    private const val KEY_ESTABLISHMENT_ID = "establishment_id"
    private const val KEY_TOKEN = "token"
    private const val KEY_NAME = "name"
    private const val KEY_AREA_ID = "area_id"
    /**
     * Only clearSession touches this key; no save or get method here uses it.
     */
    private const val KEY_CASH_ID = "cash_id"
    private const val KEY_WORKER_TYPE_NAME = "worker_type_name"
    private const val KEY_WORKER_TYPE_ID = "worker_type_id"
    private const val KEY_TYPE = "type"
    private const val KEY_ESTABLISHMENT_LOGO = "establishment_logo"
    /**
     * The stored key string is spelled differently from the constant's name, and changing the
     * string would orphan values already saved under it.
     */
    private const val KEY_SPLIT_ORDERS = "dividir_ordenes"


    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    // Guardar y recuperar FQDN
    fun saveFqdn(context: Context, fqdn: String) {
        val prefs = getPrefs(context)
        // apply() updates memory at once and writes to disk in the background, so a getter called
        // right after sees the new value without waiting for the disk write.
        with(prefs.edit()) {
            putString(KEY_FQDN, fqdn)
            apply()
        }
    }

    /**
     * Returns null until saveFqdn has run, and again after clear(), since clearSession keeps this
     * key.
     */
    fun getSavedFqdn(context: Context): String? {
        val prefs = getPrefs(context)
        return prefs.getString(KEY_FQDN, null)
    }

    // Guardar y recuperar ID
    fun saveId(context: Context, id: Int) {
        val prefs = getPrefs(context)
        with(prefs.edit()) {
            putInt(KEY_ID, id)
            apply()
        }
    }

    fun getSavedId(context: Context): Int? {
        val prefs = getPrefs(context)
        // -1 means "not saved", so an id of -1 can be stored but reads back as null; the other Int
        // getters follow the same rule.
        val id = prefs.getInt(KEY_ID, -1)
        return if (id != -1) id else null
    }

    // Guardar y recuperar ID del establecimiento
    fun saveEstablishmentId(context: Context, establishmentId: Int) {
        val prefs = getPrefs(context)
        with(prefs.edit()) {
            putInt(KEY_ESTABLISHMENT_ID, establishmentId)
            apply()
        }
    }

    fun getSavedEstablishmentId(context: Context): Int? {
        val prefs = getPrefs(context)
        val establishmentId = prefs.getInt(KEY_ESTABLISHMENT_ID, -1)
        return if (establishmentId != -1) establishmentId else null
    }

    // Guardar y recuperar Token
    fun saveToken(context: Context, token: String) {
        val prefs = getPrefs(context)
        with(prefs.edit()) {
            putString(KEY_TOKEN, token)
            apply()
        }
    }

    /**
     * Returns null when no token is stored, including after clearSession or clear.
     */
    fun getSavedToken(context: Context): String? {
        val prefs = getPrefs(context)
        return prefs.getString(KEY_TOKEN, null)
    }

    // Guardar y recuperar nombre
    fun saveName(context: Context, name: String) {
        val prefs = getPrefs(context)
        with(prefs.edit()) {
            putString(KEY_NAME, name)
            apply()
        }
    }

    fun getSavedName(context: Context): String? {
        val prefs = getPrefs(context)
        return prefs.getString(KEY_NAME, null)
    }

    // Guardar y recuperar area_id
    fun saveAreaId(context: Context, areaId: Int) {
        val prefs = getPrefs(context)
        with(prefs.edit()) {
            putInt(KEY_AREA_ID, areaId)
            apply()
        }
    }

    fun getSaveAreaId(context: Context): Int? {
        val prefs = getPrefs(context)
        val areaId = prefs.getInt(KEY_AREA_ID, -1)
        return if (areaId != -1) areaId else null
    }

    // Tipo de trabajador
    fun saveWorkerTypeId(context: Context, workerTypeId: Int) {
        val prefs = getPrefs(context)
        with(prefs.edit()) {
            putInt(KEY_WORKER_TYPE_ID, workerTypeId)
            apply()
        }
    }

    fun getSaveWorkerTypeId(context: Context): Int? {
        val prefs = getPrefs(context)
        val typeId = prefs.getInt(KEY_WORKER_TYPE_ID, -1)
        return if (typeId != -1) typeId else null
    }

    // Guardar y recuperar type name
    fun saveWorkerTypeName(context: Context, workerTypeName: String) {
        val prefs = getPrefs(context)
        with(prefs.edit()) {
            putString(KEY_WORKER_TYPE_NAME, workerTypeName)
            apply()
        }
    }

    /**
     * clearSession does not remove this key, so after that call it can remain while the worker
     * type id is gone.
     */
    fun getSaveWorkerTypeName(context: Context): String? {
        val prefs = getPrefs(context)
        return prefs.getString(KEY_WORKER_TYPE_NAME, null)
    }

    // Guardar y recuperar type
    fun saveType(context: Context, type: String) {
        val prefs = getPrefs(context)
        with(prefs.edit()) {
            putString(KEY_TYPE, type)
            apply()
        }
    }

    fun getSaveType(context: Context): String? {
        val prefs = getPrefs(context)
        return prefs.getString(KEY_TYPE, null)
    }

    // Guardar y recuperar logo del establecimiento
    fun saveEstablishmentLogo(context: Context, establishmentLogo: String) {
        val prefs = getPrefs(context)
        with(prefs.edit()) {
            putString(KEY_ESTABLISHMENT_LOGO, establishmentLogo)
            apply()
        }
    }

    fun getSaveEstablishmentLogo(context: Context): String? {
        val prefs = getPrefs(context)
        return prefs.getString(KEY_ESTABLISHMENT_LOGO, null)
    }

    // Borrar toda la información guardada
    fun clear(context: Context) {
        val prefs = getPrefs(context)
        with(prefs.edit()) {
            clear()
            apply()
        }
    }

    // Config POS
    fun saveSplitOrders(context: Context, splitOrders: Boolean) {
        val prefs = getPrefs(context)
        with(prefs.edit()) {
            putBoolean(KEY_SPLIT_ORDERS, splitOrders)
            apply()
        }
    }

    /**
     * Reads as false until saveSplitOrders has stored a value, and again after clear().
     */
    fun getSaveSplitOrders(context: Context): Boolean {
        val prefs = getPrefs(context)
        return prefs.getBoolean(KEY_SPLIT_ORDERS, false)
    }

    // Borrar los datos de la sesión
    fun clearSession(context: Context) {
        val prefs = getPrefs(context)
        with(prefs.edit()) {
            remove(KEY_ID)
            remove(KEY_ESTABLISHMENT_ID)
            remove(KEY_ESTABLISHMENT_LOGO)
            remove(KEY_TOKEN)
            remove(KEY_NAME)
            remove(KEY_CASH_ID)
            remove(KEY_AREA_ID)
            remove(KEY_WORKER_TYPE_ID)
            remove(KEY_TYPE)
            apply()
        }
    }
}
