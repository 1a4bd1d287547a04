/*
 * Stores and clears the server domain and the logged-in session in the shared "app_prefs"
 * preferences file, the same file OrientationManager uses. Every write goes through apply(), which
 * updates memory at once and persists to disk asynchronously.
 */
package com.talsadex.talsadex_food.util

import android.content.Context

fun saveDomain(context: Context, fqdn: String) {
    val pref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val editor = pref.edit()
    editor.putString("fqdn", fqdn)
    editor.apply()
}

/**
 * Returns null when no domain has been saved yet or after clearFqdn.
 */
fun getSavedFqdn(context: Context): String? {
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    return prefs.getString("fqdn", null)
}

/**
 * Al cambiar el dominio (contexto/tenant), se eliminan el token y los datos
 * de usuario de la sesión anterior.
 */
fun clearLoginSessionForTenantChange(context: Context) {
    // Only these session keys are removed. The fqdn and preferred_orientation entries in the same
    // file stay intact.
    val pref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    pref.edit()
        .remove("token")
        .remove("establishment_id")
        .remove("establishment_logo")
        .remove("id")
        .remove("type")
        .remove("name")
        .remove("worker_type_id")
        .remove("worker_type_name")
        .remove("area_id")
        .remove("pin")
        .apply()
}

fun clearFqdn(context: Context) {
    val pref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val editor = pref.edit()
    editor.remove("fqdn")
    editor.apply()
}
