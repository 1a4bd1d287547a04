/*
 * Shows a modal Compose dialog for editing the name, unit price and quantity of a
 * VariationRequest, and returns an edited copy through onSave. The three values are kept as
 * strings in remembered state, seeded from the incoming variation. The price and quantity fields
 * filter each keystroke and keep only partial decimal numbers with at most two decimals. On save,
 * the strings are normalized and parsed, and a blank or unparsable value falls back to the
 * original value. The copied item and variation go to onSave, and onDismiss runs afterwards
 * whether or not building them succeeded.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.talsadex.talsadex_food.models.api.VariationRequest
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.util.normalizeNumericString
import java.math.BigDecimal

/**
 * The caller decides whether the dialog is shown and must remove it when onDismiss fires. The
 * dialog has no visibility flag of its own, and both buttons end in onDismiss.
 */
@Composable
fun VariationDialog(
    variation: VariationRequest,
    onDismiss: () -> Unit,
    onSave: (VariationRequest) -> Unit,
    modifier: Modifier = Modifier
) {

    // Only the keystroke logs and the first save log use TAG. The other save logs repeat the same
    // text as a literal.
    val TAG = "VariationDialog"
    // Estados para los campos editables
    var productName by remember { mutableStateOf(variation.item.name.orEmpty().ifEmpty { "VARIACIÓN" }) }
    // The seeded price is not checked against priceRegex, because only later edits go through the
    // filter. The field can therefore open with text the filter would reject if it were typed.
    var productPrice by remember {
        mutableStateOf(
            normalizeNumericString(variation.item.sale_unit_price)
        )
    }
    // The quantity goes through the same normalizeNumericString helper as the price. It is the
    // only field whose seed comes from a non-string value through toString.
    var productQuantity by remember {
        mutableStateOf(
            normalizeNumericString(variation.quantity.toString())
        )
    }


    // Regex para validar entrada (acepta dígitos con opcional punto y hasta 2 decimales)
    val priceRegex = Regex("^\\d*(\\.\\d{0,2})?$")
    // Both patterns accept digits with an optional dot and zero to two decimals. For example, "",
    // ".", "12", "12.", ".5" and "12.34" match. "12.345", "1.2.3" and "-1" do not.
    val quantityRegex = Regex("^\\d*(\\.\\d{0,2})?$")


    // With usePlatformDefaultWidth set to false, the width comes from the modifier passed to the
    // Card rather than the platform dialog width. A back press or a tap outside calls onDismiss
    // without saving.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ) {
        // The shadow clips to the same 12dp rounded shape the Card uses, so the shadow and the
        // card edge line up.
        Card(
            modifier = modifier
                .shadow(
                    elevation = 32.dp,
                    shape = RoundedCornerShape(12.dp),
                    clip = true
                ),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.White
            )
        ) {
            // The column stacks the colored header above the padded form. Only the form gets
            // padding, so the header bar spans the full card width.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header con texto centrado
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            MaterialTheme.colorScheme.primary,
                            RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                        )
                ) {
                    // The header background rounds only its top corners, with the same 12dp radius
                    // as the card, so it fills the card's top edge.
                    Text(
                        text = "Editar Variación",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(vertical = 16.dp),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge
                    )
                }

                // Contenido del diálogo
                Column(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Campo nombre de producto
                    TextFieldTarjeta(
                        value = productName,
                        onValueChange = { productName = it },
                        placeholder = "Nombre del producto",
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Fila de precio y cantidad
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Commas are turned into dots before matching, so a keyboard that types
                        // "3,5" stores "3.5". If "3.55" is already present and the user types
                        // "3.555", the input is rejected.
                        TextFieldTarjeta(
                            value = productPrice,
                            onValueChange = { rawInput ->
                                // Normaliza comas a puntos por si el teclado entrega comas
                                val normalizedInputValue = rawInput.replace(',', '.')
                                // Permite campo vacío (para permitir borrado), solo un '.', o que coincida con el regex
                                if (normalizedInputValue.isEmpty() || normalizedInputValue == "." || priceRegex.matches(normalizedInputValue)) {
                                    // Assigning the state is what updates the field. The reject
                                    // branch assigns nothing, so the field keeps showing its
                                    // previous text and the keystroke is dropped.
                                    productPrice = normalizedInputValue
                                    Log.d(
                                        TAG,
                                        "productPrice accepted -> raw='$rawInput' normalizedInput='$normalizedInputValue' productPrice='$productPrice'"
                                    )
                                } else {
                                    // Log para depuración: se rechaza la entrada
                                    Log.d(
                                        TAG,
                                        "productPrice rejected -> raw='$rawInput' normalizedInput='$normalizedInputValue'"
                                    )
                                }
                            },
                            placeholder = "Precio",
                            modifier = Modifier.weight(1f),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        )

                        // The quantity field follows the same rules as the price field: commas
                        // become dots and at most two decimals are allowed. No minimum is
                        // enforced, so "0" and "0.00" are accepted.
                        TextFieldTarjeta(
                            value = productQuantity,
                            onValueChange = { rawInput ->
                                val normalizedInputValue =
                                    rawInput.replace(',', '.') // Reemplaza coma por punto
                                // Permite campo vacío, un solo punto o formato válido
                                if (normalizedInputValue.isEmpty() || normalizedInputValue == "." || quantityRegex.matches(
                                        normalizedInputValue
                                    )
                                ) {
                                    productQuantity = normalizedInputValue
                                    Log.d(
                                        TAG,
                                        "productQuantity accepted -> raw='$rawInput' normalizedInput='$normalizedInputValue' productQuantity='$productQuantity'"
                                    )
                                } else {
                                    Log.d(
                                        TAG,
                                        "productQuantity rejected -> raw='$rawInput' normalizedInput='$normalizedInputValue'"
                                    )
                                }
                            },
                            placeholder = "Cantidad",
                            modifier = Modifier.weight(1f),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        )
                    }

                    // Botones de acción
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Cancel only calls onDismiss. The edited strings live only in this
                        // composition, so they are lost once the caller removes the dialog.
                        Button(
                            onClick = onDismiss,
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = 8.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.error
                            )
                        ) {
                            Text("Cancelar", color = Color.White)
                        }

                        // Save reads the current strings, builds new objects from them, and always
                        // finishes by calling onDismiss.
                        Button(
                            onClick = {
                                Log.d(
                                    TAG,
                                    "Guardar clicked -> current values name='$productName' price='$productPrice' quantity='$productQuantity'"
                                )
                                try {
                                    // Normaliza y obtiene numéricos
                                    val normalizedPriceInput = normalizeNumericString(productPrice)
                                    Log.d("VariationDialog", "normalizedPriceInput='$normalizedPriceInput'")

                                    // If the price field is left blank, the original
                                    // sale_unit_price is stored exactly as received, without
                                    // normalization.
                                    val newPriceString = if (normalizedPriceInput.isNotBlank()) {
                                        // Normaliza con BigDecimal para evitar ceros extra (e.g. 88.000 -> 88)
                                        try {
                                            // If BigDecimal cannot parse the normalized text, the
                                            // inner catch stores that text unchanged, so a bad
                                            // price never stops the save.
                                            val bd = BigDecimal(normalizedPriceInput)
                                            // stripTrailingZeros turns "88.000" into "88" and
                                            // "12.50" into "12.5". toPlainString prevents
                                            // scientific notation, so "100" stays "100" instead of
                                            // becoming "1E+2".
                                            val computedPrice = bd.stripTrailingZeros().toPlainString()
                                            Log.d("VariationDialog", "newPriceString computed -> '$computedPrice'")
                                            computedPrice
                                        } catch (ex: Exception) {
                                            Log.d("VariationDialog", "BigDecimal parse failed for normalizedPriceInput='$normalizedPriceInput': ${ex.message}")
                                            normalizedPriceInput
                                        }
                                    } else {
                                        val fallbackPrice = variation.item.sale_unit_price
                                        Log.d("VariationDialog", "price blank, using fallback='$fallbackPrice'")
                                        fallbackPrice
                                    }

                                    val normalizedQuantityInput = normalizeNumericString(productQuantity)
                                    // Text that does not parse as a Double keeps the original
                                    // quantity. For example, "2.5" gives 2.5, while text that does
                                    // not parse leaves variation.quantity unchanged.
                                    val newQuantity = normalizedQuantityInput.toDoubleOrNull() ?: variation.quantity
                                    Log.d("VariationDialog", "normalizedQuantityInput='$normalizedQuantityInput' -> quantityDouble=$newQuantity")

                                    // Unlike the seed step, this uses isBlank, so a name made only
                                    // of spaces is also replaced by "VARIACIÓN".
                                    val finalName = if (productName.isBlank()) "VARIACIÓN" else productName
                                    Log.d("VariationDialog", "final name -> '$finalName'")

                                    // Construir nuevo objeto item con precio normalizado
                                    val updatedItem = variation.item.copy(
                                        name = finalName,
                                        sale_unit_price = newPriceString,
                                        category = variation.item.category
                                    )
                                    Log.d("VariationDialog", "updatedItem -> $updatedItem")

                                    // Only item and quantity change. All other fields of the
                                    // variation are carried over by copy.
                                    val updatedVariation = variation.copy(
                                        item = updatedItem,
                                        quantity = newQuantity
                                    )
                                    Log.d("VariationDialog", "updatedVariation -> $updatedVariation")

                                    // onSave is reached only if nothing above threw. If an
                                    // exception occurs, it is logged in the catch and onSave is
                                    // skipped for that click.
                                    onSave(updatedVariation)
                                } catch (e: Exception) {
                                    // Log del error
                                    Log.e("VariationDialog", "Error al guardar variación: ${e.message}", e)
                                } finally {
                                    // The finally block dismisses on both success and failure, so
                                    // the dialog closes even when nothing was saved. On success,
                                    // onSave runs before onDismiss.
                                    onDismiss()
                                }
                            },
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = 8.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary
                            )
                        ) {
                            // The two buttons share the row equally through weight(1f). Their end
                            // and start padding together leave a 16dp gap between them.
                            Text("Guardar", color = Color.White)
                        }
                    }
                }
            }
        }
    }
}
