/*
 * Renders the body of one selected order line as two rows of controls plus an optional observation
 * line. The first row holds the product description and three icon buttons; the second holds unit
 * price, quantity and subtotal. The caller owns all state: edit flags, field text and quantity
 * come in as MutableState holders that this code reads and writes directly, and confirmed changes
 * go out through onPriceChange and onQuantityChange. Price and quantity each switch between a
 * read-only Surface and an inline editor with Cancel and Save buttons. finalPrice and subtotal are
 * computed by the caller and only displayed here.
 */
package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.ui.components.textFields.CompactTextField
import com.talsadex.talsadex_food.ui.cash.SelectedProductItemSubtotal
import kotlin.text.toDoubleOrNull

/**
 * Holds every input as a private field and does no calculation of its own. basePrice, finalPrice,
 * subtotal and paraLlevar are plain values fixed when the instance is built, so the UI shows new
 * numbers only when the caller passes new values into a fresh instance. The MutableState fields
 * are shared with the caller, and writes to them trigger recomposition.
 */
class SelectedProductItemContent(
    private val selectedProduct: LocalOrden,
    private val product: Foods,
    private val onObservationClick: () -> Unit,
    private val paraLlevar: Boolean,
    private val onParaLlevarChange: ((Boolean) -> Unit)?,
    private val onQuantityChange: (Double) -> Unit,
    private val priceText: MutableState<String>,
    private val isEditingPrice: MutableState<Boolean>,
    private val basePrice: Double,
    private val onPriceChange: ((Double) -> Unit)?,
    private val showBottomSheet: MutableIntState,
    private val finalPrice: Double,
    private val isEditingQuantity: MutableState<Boolean>,
    private val quantityText: MutableState<String>,
    private val quantity: MutableState<Double>,
    private val subtotal: Double
) {
    /**
     * As an operator, an instance can be called like a function with a ColumnScope, e.g.
     * content(this) inside a Column. Reading isEditingPrice.value and isEditingQuantity.value
     * during composition is what makes a change to either flag swap between the display view and
     * the editor.
     */
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        with(columnScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // --- FILA 1: DESCRIPCIÓN, OBSERVACIÓN, PARA LLEVAR, RESET ---

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 1. Descripción (Ocupa el espacio restante)
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null description falls back to "Sin descripción". The text is capped at
                    // two lines with an ellipsis, and because its column has weight(1f) the three
                    // fixed-size buttons to the right keep their width however long the text is.
                    Text(
                        text = product.description ?: "Sin descripción",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                }

                // 2. Contenedor de Botones Compactos
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {


                    // Botón Observación
                    IconButton(
                        onClick = onObservationClick,
                        modifier = Modifier.size(36.dp)
                    ) {
                        // The icon is given the whole selectedProduct, not just its observation.
                        // The button only calls onObservationClick, and any editing of the
                        // observation happens in the caller.
                        ItemOrderIcons.observationIcon(selectedProduct)
                    }

                    // Botón Para Llevar
                    IconButton(
                        onClick = { onParaLlevarChange?.invoke(!paraLlevar) },
                        modifier = Modifier.size(36.dp)
                    ) {
                        // The click sends the negation of the current paraLlevar, e.g. false
                        // becomes true. Since paraLlevar is a val, nothing changes on screen
                        // unless the caller updates it and passes a new value. If
                        // onParaLlevarChange is null, the click does nothing.
                        ItemOrderIcons.paraLlevarIcon(paraLlevar)
                    }

                    // Botón Reset (limpiar)
                    IconButton(
                        onClick = { onQuantityChange(0.0) }, // 0.0 para reset/limpieza
                        modifier = Modifier.size(36.dp)
                    ) {
                        // Reset only sends 0.0 through onQuantityChange. It touches neither
                        // quantity nor quantityText here, so clearing the displayed quantity
                        // depends on the caller. This is the only path in this class that can emit
                        // 0.0, because quantity Save rejects values at or below zero.
                        ItemOrderIcons.resetIcon()
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // --- FILA 2: PRECIO UNITARIO, CANTIDAD, SUBTOTAL ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Precio Unitario
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Precio Unit.",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.Black
                    )
                    Spacer(Modifier.height(4.dp))
                    // No code in this class sets isEditingPrice to true; both editor buttons only
                    // set it to false. Tapping the display view instead sets showBottomSheet, so
                    // entry into this editor must come from the caller's state.
                    if (isEditingPrice.value) {
                        // Campo de texto editable
                        OutlinedTextField(
                            value = priceText.value,
                            onValueChange = { newValue ->
                                // Validar que solo se ingresen números y un punto decimal
                                val filtered = newValue.filter { it.isDigit() || it == '.' }
                                val hasMultipleDots = filtered.count { it == '.' } > 1
                                if (!hasMultipleDots) {
                                    // Letters and signs are stripped, so typing "1a2" stores "12"
                                    // and a minus sign can never appear. An edit that would leave
                                    // two dots, such as "1.2.", is rejected as a whole and the
                                    // field keeps its previous text.
                                    priceText.value = filtered
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 40.dp),
                            textStyle = LocalTextStyle.current.copy(
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            ),
                            prefix = { Text("S/ ") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true,
                            shape = RoundedCornerShape(8.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = MaterialTheme.colorScheme.primary,
                                unfocusedBorderColor = MaterialTheme.colorScheme.outline
                            )
                        )
                        Spacer(Modifier.height(6.dp))
                        // Botones de Cancelar y Confirmar

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Botón Cancelar
                            TextButton(
                                onClick = {
                                    // Restaurar valor original sin guardar
                                    priceText.value = String.format("%.2f", basePrice)
                                    isEditingPrice.value = false
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(32.dp),
                                colors = ButtonDefaults.textButtonColors(
                                    contentColor = Color.Gray
                                )
                            ) {
                                // Cancel rebuilds the text from basePrice with two decimals, e.g.
                                // 12.5 becomes "12.50". It does not use finalPrice or the typed
                                // text, and it fires no callback.
                                Text("Cancelar")
                            }

                            // Botón Confirmar
                            TextButton(
                                onClick = {
                                    val newPrice = priceText.value.toDoubleOrNull()
                                    if (newPrice != null && newPrice >= 0) {
                                        // Zero is accepted here (>= 0), unlike quantity Save,
                                        // which requires more than zero. On success priceText is
                                        // left exactly as typed. Unparsable text such as "." gives
                                        // null and is replaced by the basePrice text. The editor
                                        // closes on both paths.
                                        onPriceChange?.invoke(newPrice)
                                    } else {
                                        // Si el valor no es válido, restaurar al original
                                        priceText.value = String.format("%.2f", basePrice)
                                    }
                                    isEditingPrice.value = false
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(32.dp),
                                colors = ButtonDefaults.textButtonColors(
                                    contentColor = MaterialTheme.colorScheme.primary
                                )
                            ) {
                                // The label reads "Guardar" although the code comment calls this
                                // the confirm button; both branches above end edit mode.
                                Text("Guardar")
                            }
                        }
                    } else {
                        // Vista normal del precio
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(
                                    enabled = !paraLlevar,
                                    onClick = {
                                        if (!paraLlevar) {
                                            // Both the enabled flag and this inner check block the
                                            // tap when paraLlevar is true. Otherwise the tap
                                            // stores 1 in the shared showBottomSheet holder, and
                                            // the caller decides what that value opens.
                                            showBottomSheet.intValue = 1
                                        }
                                    }
                                ),
                            shape = RoundedCornerShape(8.dp),
                            color = if (paraLlevar) {
                                // A fixed ARGB colour at 10% alpha marks take-away items.
                                // Non-take-away items use the theme primary at the same alpha.
                                Color(0xFF006400).copy(alpha = 0.1f)
                            } else {
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                            }
                        ) {
                            // The display shows finalPrice while Cancel restores text from
                            // basePrice, so the shown number and the text restored in the editor
                            // can differ when the caller derives one from the other.
                            ItemOrderIcons.priceDisplay(finalPrice, paraLlevar)
                        }
                    }
                }

                // With 12dp spacers between them, the three weight(1f) columns split the remaining
                // row width equally.
                Spacer(modifier = Modifier.width(12.dp))

                // Cantidad
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // This label stays visible above both the editor and the normal view.
                    Text(
                        text = "Cantidad",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.Black
                    )
                    Spacer(Modifier.height(4.dp))

                    // QuantityRowContent below is given isEditingQuantity and quantityText, so the
                    // switch into this editor can come from there as well as from the caller.
                    if (isEditingQuantity.value) {
                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // --- CAMPO DE TEXTO PARA CANTIDAD ---
                            CompactTextField(
                                value = quantityText.value,
                                onValueChange = { newText ->
                                    // Filtrar solo números y un punto decimal
                                    val filtered = newText.filter { it.isDigit() || it == '.' }
                                    val hasMultipleDots = filtered.count { it == '.' } > 1
                                    if (!hasMultipleDots) {
                                        // The filter matches the price field: digits and one dot
                                        // only, e.g. "2.5x" becomes "2.5". This field asks for
                                        // KeyboardType.Number, while the price field asks for
                                        // Decimal.
                                        quantityText.value = filtered
                                    }
                                },
                                label = "Editar Cantidad",
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            )

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Botón Cancelar
                                TextButton(
                                    onClick = {
                                        // Restaurar el valor original sin guardar cambios
                                        quantityText.value =
                                            String.format("%.2f", quantity.value)
                                        isEditingQuantity.value = false
                                    },
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(32.dp),
                                    colors = ButtonDefaults.textButtonColors(
                                        contentColor = Color.Gray
                                    )
                                ) {
                                    // Cancel rewrites the text from the current quantity with two
                                    // decimals, e.g. 3.0 becomes "3.00". This discards typed text
                                    // without touching quantity or calling back.
                                    Text("Cancelar")
                                }

                                // Botón Confirmar
                                TextButton(
                                    onClick = {
                                        val newQuantity =
                                            quantityText.value.toDoubleOrNull()
                                        if (newQuantity != null && newQuantity > 0) {
                                            // The shared quantity is written before the callback,
                                            // so the caller sees the same value whether it reads
                                            // the argument or the holder. For example, "2.5" sets
                                            // quantity to 2.5 and passes 2.5. quantityText keeps
                                            // the typed form rather than the "%.2f" form.
                                            quantity.value = newQuantity
                                            onQuantityChange(quantity.value)
                                            isEditingQuantity.value = false
                                        } else {
                                            // Restaurar valor original si hay error
                                            quantityText.value =
                                                String.format("%.2f", quantity.value)
                                            // Null, zero or negative input ("0", ".") leaves
                                            // quantity unchanged and sends no callback. It only
                                            // restores the text from quantity and closes the
                                            // editor.
                                            isEditingQuantity.value = false
                                        }
                                    },
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(32.dp),
                                    colors = ButtonDefaults.textButtonColors(
                                        contentColor = Color(0xFF073F68)
                                    )
                                ) {
                                    Text("Guardar")
                                }
                            }
                        }
                    } else {
                        // --- VISTA NORMAL DE CANTIDAD ---
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                        ) {
                            // The same four holders used by the editor are passed in, so changes
                            // made in this row and in the editor act on one shared quantity and
                            // text.
                            QuantityRowContent(quantity, onQuantityChange, quantityText, isEditingQuantity)
                        }

                    }
                }
                // This spacer mirrors the one after the price column, keeping the three columns
                // symmetric.
                Spacer(modifier = Modifier.width(12.dp))

                // Subtotal
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        text = "Subtotal",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.Black
                    )
                    Spacer(Modifier.height(4.dp))
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                    ) {
                        // subtotal is not recomputed here from quantity and finalPrice. After a
                        // quantity Save it changes only when the caller supplies a new value.
                        SelectedProductItemSubtotal(subtotal)
                    }
                }
            }
            // The line appears only when the observation is non-null and has at least one
            // character. Whitespace-only text counts as non-empty and is shown.
            if (selectedProduct.observation != null && selectedProduct.observation!!.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                // The observation is prefixed with "Obs: " and cut to one ellipsized line, so long
                // notes never push the card taller.
                Text(
                    text = "Obs: " + selectedProduct.observation!!,
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.Black,
                    modifier = Modifier.padding(start = 4.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        }
    }
}

