/*
 * Shows a dialog for editing one variation's name, price and quantity. The incoming price and
 * quantity are first turned into plain dot-decimal strings. Those values and the name are then
 * held in remembered state. The current values, two decimal-format regexes and the close and save
 * callbacks are passed to VariationEditContent, which is drawn inside a rounded card.
 */
package com.talsadex.talsadex_food.ui.components.cards

import android.util.Log
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.talsadex.talsadex_food.models.api.VariationRequest
import java.math.BigDecimal

private const val TAG = "VariationDialog"

/**
 * Turns a number string into plain dot-decimal form: "12,50" becomes 12.50, then "12.5", and "100"
 * stays "100" because toPlainString avoids the 1E+2 form. Null or blank gives "", and input that
 * BigDecimal cannot parse is returned unchanged.
 */
private fun normalizeNumericString(input: String?): String {
    if (input.isNullOrBlank()) {
        Log.d(TAG, "normalizeNumericString: input is null or blank -> ''")
        return ""
    }
    return try {
        val cleaned = input.replace(',', '.')
        val bd = BigDecimal(cleaned).stripTrailingZeros()
        val normalized = bd.toPlainString()
        Log.d(TAG, "normalizeNumericString: input='$input' -> '$normalized'")
        normalized
    } catch (e: Exception) {
        Log.d(TAG, "normalizeNumericString: failed for input='$input': ${e.message}")
        input
    }
}

@Composable
fun VariationEdit(
    variation: VariationRequest,
    onClose: () -> Unit,
    onSave: (VariationRequest) -> Unit,
    modifier: Modifier = Modifier
) {
    // Turning off usePlatformDefaultWidth lets the card's modifier set the width instead of the
    // platform dialog width.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ) {
        // remember sets these only on first composition, so a new variation passed in while the
        // dialog stays shown does not reset them. An empty description falls back to "VARIACIÓN".
        var name by remember { mutableStateOf(variation.item.description.ifEmpty { "VARIACIÓN" }) }

        var price by remember{mutableStateOf(normalizeNumericString(variation.item.sale_unit_price?.toString()))}
        var quantity by remember{mutableStateOf(normalizeNumericString("${variation.quantity}"))}

        Log.d(TAG, "Dialog opened with initial values: name='$name' price='$price' quantity='$quantity' variation=${variation}")

        // Digits with up to two decimal places
        val variationPriceRegex = Regex("^\\d*(\\.\\d{0,2})?$")
        // This is the same pattern as the price regex. Both match the empty string, so a cleared
        // field passes, and both reject a third decimal digit such as "1.234".
        val regexVariationQtn = Regex("^\\d*(\\.\\d{0,2})?\$")
        
        Card(
            modifier = modifier,
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.background
            )
        ) {
            VariationEditContent(name, variationPriceRegex, regexVariationQtn, price, quantity , onClose, variation, onSave)
        }
    }
}
