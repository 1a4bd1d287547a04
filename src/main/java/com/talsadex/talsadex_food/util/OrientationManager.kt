package com.talsadex.talsadex_food.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.provider.Settings

/**
 * Gestor centralizado de orientación de pantalla.
 * Define la orientación base en toda la app (portrait o landscape).
 */

object OrientationManager {
    /**
     * This is the same "app_prefs" file used for the domain and session keys.
     */
    private const val PREFS_NAME = "app_prefs"
    private const val KEY_ORIENTATION = "preferred_orientation"
    
    const val PORTRAIT = "portrait"
    const val LANDSCAPE = "landscape"

    /**
     * Guarda la preferencia de orientación del usuario
     */
    fun saveOrientation(context: Context, orientation: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ORIENTATION, orientation)
            .apply()
    }

    /**
     * Obtiene la orientación guardada.
     * Si no hay orientación guardada válida, usa y guarda la orientación real del dispositivo.
     */
    fun getSavedOrientation(context: Context): String {
        val savedOrientation = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_ORIENTATION, null)
        
        // Any missing or unrecognised stored value is replaced by the current device orientation.
        // That orientation is persisted, so later calls return it.
        if (savedOrientation != PORTRAIT && savedOrientation != LANDSCAPE) {
            val deviceOrientation = getCurrentDeviceOrientation(context)
            saveOrientation(context, deviceOrientation)
            return deviceOrientation
        }
        
        // Cannot be null here, because the check above returned for anything other than the two
        // constants.
        return savedOrientation!!
    }

    /**
     * Aplica la orientación guardada a la actividad actual.
     */
    fun applySavedOrientation(context: Context) {
        // A non-Activity context is ignored and nothing is read or applied.
        val activity = context as? Activity ?: return
        val orientation = getSavedOrientation(context)
        
        // Anything other than LANDSCAPE locks to portrait.
        activity.requestedOrientation = when (orientation) {
            LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Alterna entre portrait y landscape.
     * Cambia la orientación inmediatamente y la guarda como base para toda la app.
     */
    fun toggleOrientation(context: Context): String {
        // Without an Activity, nothing is toggled, but the read may still persist the device
        // orientation.
        val activity = context as? Activity ?: return getSavedOrientation(context)
        val currentOrientation = getSavedOrientation(context)
        
        val newOrientation = if (currentOrientation == LANDSCAPE) PORTRAIT else LANDSCAPE
        
        // The new value is saved before it is applied, so the next Activity that calls
        // applySavedOrientation picks it up.
        saveOrientation(context, newOrientation)
        
        activity.requestedOrientation = when (newOrientation) {
            LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        
        return newOrientation
    }

    /**
     * Obtiene la orientación actual del dispositivo
     */
    fun getCurrentDeviceOrientation(context: Context): String {
        // Square or undefined configurations fall back to PORTRAIT.
        val orientation = context.resources.configuration.orientation
        return when (orientation) {
            android.content.res.Configuration.ORIENTATION_LANDSCAPE -> LANDSCAPE
            else -> PORTRAIT
        }
    }

    /**
     * Verifica si la rotación automática está habilitada en el dispositivo
     */
    fun isAutoRotateEnabled(context: Context): Boolean {
        return try {
            // A value of 1 means auto-rotate is on. A missing setting is treated as off.
            Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION) == 1
        } catch (e: Settings.SettingNotFoundException) {
            false
        }
    }
}
