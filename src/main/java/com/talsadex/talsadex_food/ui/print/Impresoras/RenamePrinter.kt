package com.talsadex.talsadex_food.ui.print.Impresoras

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.datastore.preferences.core.stringPreferencesKey
import com.talsadex.talsadex_food.Printer.PrinterInfo
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType

suspend fun renamePrinter(
    ctx: Context,
    printer: PrinterInfo,
    msg: FloatingMessageState,
    newName: MutableState<String>,
    printers: MutableState<List<PrinterInfo>>,
    showDialog: MutableState<Boolean>,
    selectedPrinter: MutableState<PrinterInfo?>
) {
    // Must match the key setPrinterAlias reads and writes, or the alias lands in other
    // preferences.
    val PRINTERS_KEY = stringPreferencesKey("printers")

    // Intentar guardar el nuevo alias de la impresora
    val ok = setPrinterAlias(ctx, printer.address, newName.value, PRINTERS_KEY)

    // A false result is treated as a duplicate name; dialog, selection and typed name stay as they
    // were.
    if (ok) {
        // Actualizar la lista en memoria: reemplazar displayName para esa impresora
        val updated = printers.value.map { p ->
            if (p.address == printer.address) {
                // Preserva los campos existentes y actualiza displayName
                p.copy(
                    displayName = newName.value
                )
            } else p
        }

        // Reemplazamos el contenido de la MutableState (detectando cambios)
        printers.value = updated

        // cerrar y limpiar
        showDialog.value = false
        // Clearing the selection and typed name resets the dialog for the next rename.
        selectedPrinter.value = null
        newName.value = ""
        msg.show("Nombre actualizado correctamente", FloatingMessageType.Success)
    } else {
        msg.show("Este nombre ya está en uso", FloatingMessageType.Error)
    }
}
