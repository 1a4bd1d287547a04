/*
 * Draws an order picker inside a card on tablet portrait screens: a bold heading above a
 * horizontally scrolling row with one button per entry in ordenesT. The selected id lives in a
 * MutableState shared with the caller. A click writes the clicked order's id there and shows an
 * info message through messageState. Because the state is read during composition, the write
 * recomposes this content and repaints every button. An empty list shows only the heading.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.ui.components.MessageState
import com.talsadex.talsadex_food.ui.components.MessageType

/**
 * Class que contiene el contenido de la CardScope de la orden para vista en portrait de orden
 * de waiter de tamano tableta
 * @param ordenesT las ordenes que se pueden seleccionar
 * @param messageState el mensaje para mostrar al usuario
 * @param selectedOrdenId utilizado para manejar segun el orden seleccionado
 * */
class TabletPortraitWaiterCardContent(private val ordenesT: List<OrdenT>,
                                      private val messageState: MessageState,
                                      private val selectedOrdenId: MutableState<Int?>) {
    /**
     * Permite mostrar el titulo de lo seleccionado y un scrolleable horizontal
     * */
    @Composable
    operator fun ColumnScope.invoke() {
        // Nests a padded Column inside the receiving card column, so the heading and the button
        // row stack top-left with 12dp of inner spacing.
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Seleccionar Orden",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF073F68),
                modifier = Modifier.padding(bottom = 8.dp)
            )

            // fillMaxWidth bounds the row to the card width, so buttons beyond it scroll rather
            // than widening the card. rememberScrollState keeps the scroll offset across
            // recompositions, so selecting an order does not jump the row back to the start.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ordenesT.forEach { ordenT ->
                    val isSelected = selectedOrdenId.value == ordenT.id
                    // A selected button takes the heading's dark blue with white text. The others
                    // are light grey with black text.
                    val buttonColors = ButtonDefaults.buttonColors(
                        containerColor = if (isSelected) Color(0xFF073F68) else Color(0xFFE0E0E0),
                        contentColor = if (isSelected) Color.White else Color.Black
                    )

                    Button(
                        onClick = {
                            selectedOrdenId.value = ordenT.id
                            messageState.showMessage(
                                "Orden ${ordenT.correlative} seleccionada",
                                MessageType.Info
                            )
                        },
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .height(36.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = buttonColors
                    ) {
                        // The label also shows the correlative, so the button text matches the
                        // message shown after it is clicked.
                        Text(
                            text = "Orden ${ordenT.correlative}",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }
    }
}
