/*
 * Creates the Bluetooth print view model for any requested class, always passing the application
 * context so the model holds no activity.
 */
package com.talsadex.talsadex_food.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talsadex.talsadex_food.viewModel.BluetoothPrintViewModel

/** Builds BluetoothPrintViewModel, which needs a Context. */
class BluetoothPrintViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked and holds only when modelClass is BluetoothPrintViewModel or a
     * supertype of it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        BluetoothPrintViewModel(context.applicationContext) as T
}
