/*
 * Renders the purchase section of an item form: an IGV affectation selector, unit purchase price
 * and profit percentage fields, and a read-only suggested sale price. The three editable values
 * live in local Compose state that is seeded once from the incoming ItemsForm. An effect copies
 * them back into a new ItemsForm through onStateChange whenever any of them changes. A second
 * effect pulls an externally changed purchase price back into the local field. The suggested price
 * is display-only state filled by updateSuggestedPrice and is never written into the form.
 */
package com.talsadex.talsadex_food.ui.items.product.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.models.api.AffectationIgvTypes
import com.talsadex.talsadex_food.models.api.ItemsForm
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta

/**
 * Never mutates state; it only emits copies of it. affectation_igv_types supplies both the
 * dropdown labels and the id lookup, so descriptions need to be distinct for the reverse lookup to
 * pick the intended entry.
 */
@Composable
fun PurchasesTab(
    state: ItemsForm,
    onStateChange: (ItemsForm) -> Unit,
    affectation_igv_types: List<AffectationIgvTypes>
) {
    // Estados locales
    var selectedAffectation by remember { mutableStateOf(if (!state.purchase_affectation_igv_type_id.isNullOrEmpty()) state.purchase_affectation_igv_type_id else "10") }
    // A null or empty purchase_unit_price falls back to "0", so the field starts with a parseable
    // value.
    var purchasePrice by remember { mutableStateOf(if (!state.purchase_unit_price.isNullOrEmpty()) state.purchase_unit_price else "0") }
    // Read from the form only on first composition, because remember has no keys; later form
    // changes do not reset it.
    var percentageOfProfit by remember { mutableStateOf(state.percentage_of_profit) }
    // Starts at "0.00" whatever the form holds, and is changed only from the percentage field's
    // change handler.
    var suggestedPrice by remember { mutableStateOf("0.00") }

    // Recomputed on every recomposition; it is null when the selected id has no matching entry,
    // and the selector then shows its prompt text.
    val selectedAffectationDescription = affectation_igv_types.find { it.id == selectedAffectation }
    
    // Actualizar el state principal con cada cambio
    LaunchedEffect(selectedAffectation, purchasePrice, percentageOfProfit) {
        // Also runs on first composition, so the defaults ("10" and "0") reach the parent form
        // even if the user edits nothing.
        onStateChange(
            state.copy(
                purchase_affectation_igv_type_id = selectedAffectation,
                purchase_unit_price = purchasePrice,
                percentage_of_profit = percentageOfProfit
            )
        )
    }
    
    // Sincronizar cuando cambie el state desde afuera
    LaunchedEffect(state.purchase_unit_price) {
        // The equality check stops the round trip from repeating: after the effect above sends a
        // price up, the parent returns the same value and nothing is reassigned. Empty external
        // values are ignored, so the local field keeps its last value.
        if (!state.purchase_unit_price.isNullOrEmpty() && state.purchase_unit_price != purchasePrice) {
            purchasePrice = state.purchase_unit_price
        }
    }
    
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F5F5)),
            elevation = CardDefaults.cardElevation(0.dp)
        ) {  }

        // Dropdown para Affectación IGV
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The options and the current selection are passed as descriptions, not ids; the id is
            // recovered in onSelected.
            SelectorTarjeta(
                label = "Affectacion",
                selected = selectedAffectationDescription?.description ?: "Seleccione Afectacion igv",
                options = affectation_igv_types.map{it.description},
                icon = Icons.Default.Receipt,
                onSelected = { selectedItemDescription ->
                    // Encontrar el ID basado en la descripción seleccionada
                    affectation_igv_types.find { it.description == selectedItemDescription }?.let {
                        // If no entry matches the chosen description, the selection stays
                        // unchanged.
                        selectedAffectation = it.id
                    }
                },

                modifier = Modifier
                    .fillMaxWidth(),
            )
        }

        // Campo Precio Compra y % añadirá ganancia
        Spacer(Modifier.height(20.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ){
            // Clearing this field stores "0" instead of an empty string, so purchasePrice stays
            // parseable and the form never gets an empty price from here.
            TextFieldTarjeta(
                value = purchasePrice,
                onValueChange = { newValue ->
                    purchasePrice = if (newValue.isEmpty()) "0" else newValue
                },
                label = "Precio U.",
                modifier = Modifier.weight(1f).padding(end = 8.dp),
                placeholder = "0.00",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
            // The new percentage is assigned first so that the recalculation reads it, together
            // with the current local purchase price; for example, price "12,50" and percentage
            // "20" gives 15.00.
            TextFieldTarjeta(
                value = percentageOfProfit,
                onValueChange = {
                    percentageOfProfit = it
                    updateSuggestedPrice(purchasePrice, percentageOfProfit) { price ->
                        suggestedPrice = price
                    }
                },
                label = "Porcentaje",
                modifier = Modifier.weight(1f),
                placeholder = "0",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
        }

        // Precio de venta sugerido
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Precio de venta sugerido",
                modifier = Modifier.padding(bottom = 4.dp),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(
                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                        shape = RoundedCornerShape(12.dp)
                    )
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // Shows the last value produced by updateSuggestedPrice, after the S/. prefix.
                Text(
                    text = "S/. $suggestedPrice",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Both inputs accept a comma as the decimal separator, and unparseable text counts as 0.0. The
 * result is delivered through the callback rather than returned.
 */
private fun updateSuggestedPrice(purchasePrice: String, profitPercentage: String, onCalculated: (String) -> Unit) {
    val purchase = purchasePrice.replace(',', '.').toDoubleOrNull() ?: 0.0
    val percentage = profitPercentage.replace(',', '.').toDoubleOrNull() ?: 0.0
    // A non-positive price or a negative percentage yields "0.00"; a percentage of 0 returns the
    // purchase price unchanged.
    if (purchase > 0 && percentage >= 0) {
        // Markup applied on cost: 12.5 * (1 + 20 / 100) = 15.0.
        val priceWithProfit = purchase * (1 + percentage / 100)
        // Rounds to two decimals using the default locale's number format.
        val formatted = String.format("%.2f", priceWithProfit)
        onCalculated(formatted)
    } else {
        onCalculated("0.00")
    }
}
