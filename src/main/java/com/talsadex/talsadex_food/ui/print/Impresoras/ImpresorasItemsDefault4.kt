/*
 * Renders one printer row of a lazy list from its index and connects the row's actions to state
 * owned by the caller. Editing fills selectedPrinter and newName and then sets showDialog, so the
 * dialog opens with both already set; deleting only shows an informational floating message
 * launched in coroutineScope.
 */
package com.talsadex.talsadex_food.ui.print.Impresoras

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.Printer.PrinterInfo
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ImpresorasItemsDefault4(
    val items: List<PrinterInfo?>,
    val coroutineScope: CoroutineScope,
    val msg: FloatingMessageState,
    val selectedPrinter: MutableState<PrinterInfo?>,
    val newName: MutableState<String>,
    val showDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws on a null entry, so every rendered index must hold a printer.
        val printer = items[index] as PrinterInfo
        // The edit field starts with displayName, or with name when displayName is null.
        PrinterItem(
            printer = printer,
            onEdit = {
                // Llamada normal (no suspendida)
                selectedPrinter.value = printer
                newName.value = printer.displayName ?: printer.name
                showDialog.value = true
            },
            onDelete = {
                coroutineScope.launch {
                    msg.show("Función de eliminación no implementada", FloatingMessageType.Info)
                }
            }
        )
        // Adds 8 dp of space below every row.
        Spacer(Modifier.height(8.dp))
    }
}
