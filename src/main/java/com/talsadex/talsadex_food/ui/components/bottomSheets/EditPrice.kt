/*
 * Shows a modal bottom sheet where the user types a new price and returns it as a Double. The
 * caller's price string seeds a local draft that the text field edits, and the field's change
 * handler filters each edit down to digits and at most one decimal point. Cancelling or dismissing
 * calls only onClose. Applying parses the draft and calls only onApply, so the sheet does not call
 * onClose itself after a successful apply.
 */
package com.talsadex.talsadex_food.ui.components.bottomSheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta

/**
 * By default the sheet state skips the partially expanded position, so the sheet opens fully
 * expanded. The price parameter is the starting text, not a parsed number.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditPrice(
    onClose: () -> Unit,
    onApply: (price: Double) -> Unit,
    price: String,
    state: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
){

    // The remember call has no key, so the draft is taken from price only on first composition,
    // and a later change to price while the sheet stays shown does not reset it.
    var tempPrice by remember { mutableStateOf(price) }


    // Tapping outside the sheet or swiping it down goes to onClose, just as the Cancel button
    // does.
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = state,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        containerColor = Color.White,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ){
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ){
            Text(
                text = "Editar Precio",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )

            TextFieldTarjeta(
                tempPrice,
                {
                    // Clearing the field is allowed so the user can retype from scratch, and an
                    // empty draft makes Apply do nothing.
                    if(it.isEmpty()){
                        tempPrice = ""
                    }else{
                        // Keep only digits and at most one decimal point
                        val filtered = it.filter { char -> char.isDigit() || char == '.' }
                        // Letters and other characters are dropped without notice, so "1a2"
                        // becomes "12". An edit that would leave two points is rejected whole and
                        // the old draft stays, so "12.5" edited to "12.5." remains "12.5".
                        if(filtered.count{ c -> c == '.' }<=1){
                            tempPrice=filtered
                        }
                    }
                },
                "Nuevo Precio",
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Ingrese el nuevo precio"
            )

            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ){
                OutlinedButton(
                    onClick = {
                        onClose()
                    },
                    modifier = Modifier
                        .weight(1f)
                ){
                    Text(
                        text = "Cancelar",
                        color = Color.Gray,
                        fontWeight = FontWeight.Bold
                    )
                }

                Button(
                    onClick = {
                        tempPrice.toDoubleOrNull()?.let { onApply(it) }
                    },
                    modifier = Modifier
                        .weight(1f)
                ){
                    Text(
                        text = "Aplicar",
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

        }
    }
}
