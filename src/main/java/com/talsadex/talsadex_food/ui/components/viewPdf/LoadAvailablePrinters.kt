/*
 * A suspending pass-through that returns PrintHelper.getAvailablePrinters's printer list for the
 * given context, unchanged.
 */
package com.talsadex.talsadex_food.ui.components.viewPdf

import android.content.Context
import com.talsadex.talsadex_food.Printer.PrintHelper
import com.talsadex.talsadex_food.Printer.PrinterInfo

suspend fun loadAvailablePrinters(context: Context): List<PrinterInfo> {
    return PrintHelper.getAvailablePrinters(context)
}
