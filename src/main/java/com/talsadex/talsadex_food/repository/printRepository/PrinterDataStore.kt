package com.talsadex.talsadex_food.repository.printRepository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The DataStore that holds the saved printers (keys "printers" and "ethernet_printers"). */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "printers")

@JvmName("printersDataStore")
fun getDataStore(context: Context): DataStore<Preferences> = context.dataStore
