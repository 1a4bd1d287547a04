/*
 * Both entry points feed one private form with eleven (label, value, setter) triples in a fixed
 * order. The phone form lays them out one per row and the tablet form two per row. The form
 * computes no money itself: the sales total, counted total, difference and its color all come from
 * the caller, which also owns every count string. Input is filtered so that each count can only be
 * up to four digits. Submitting is blocked while isSending is true.
 */
package com.talsadex.talsadex_food.ui.cash.boxes.responsive.closeCash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Close-box form on a phone: one column of counts. */
@Composable
fun CloseBoxMobile(
    modifier: Modifier, onClose: () -> Unit, totalSales: Double,
    unEuro: String, onUnEuro: (String) -> Unit, dosEuro: String, onDosEuro: (String) -> Unit,
    cincoEuro: String, onCincoEuro: (String) -> Unit, diezEuro: String, onDiezEuro: (String) -> Unit,
    veinteEuro: String, onVeinteEuro: (String) -> Unit, unCentimo: String, onUnCentimo: (String) -> Unit,
    dosCentimo: String, onDosCentimo: (String) -> Unit, cincoCentimo: String, onCincoCentimo: (String) -> Unit,
    diezCentimo: String, onDiezCentimo: (String) -> Unit, veinteCentimo: String, onVeinteCentimo: (String) -> Unit,
    cincuentaCentimo: String, onCincuentaCentimo: (String) -> Unit,
    totalCounted: Double, totalDifference: Double, differenceColor: Color, isSending: Boolean, onSubmit: () -> Unit,
    columns: Int = 1
) {
    // Labels pair with parameters by position only. For example, unEuro is shown as "S/ 10" and
    // diezCentimo as "S/ 1". The first five entries run from S/ 10 to S/ 200, and the last six
    // from S/ 0.10 to S/ 5.
    CloseBoxForm(
        modifier, onClose, totalSales, columns,
        listOf(
            Triple("S/ 10", unEuro, onUnEuro), Triple("S/ 20", dosEuro, onDosEuro), Triple("S/ 50", cincoEuro, onCincoEuro),
            Triple("S/ 100", diezEuro, onDiezEuro), Triple("S/ 200", veinteEuro, onVeinteEuro),
            Triple("S/ 0.10", unCentimo, onUnCentimo), Triple("S/ 0.20", dosCentimo, onDosCentimo),
            Triple("S/ 0.50", cincoCentimo, onCincoCentimo), Triple("S/ 1", diezCentimo, onDiezCentimo),
            Triple("S/ 2", veinteCentimo, onVeinteCentimo), Triple("S/ 5", cincuentaCentimo, onCincuentaCentimo)
        ),
        totalCounted, totalDifference, differenceColor, isSending, onSubmit
    )
}

/** Close-box form on a tablet: bills and coins side by side. */
@Composable
fun CloseBoxTablet(
    modifier: Modifier, onClose: () -> Unit, totalSales: Double,
    unEuro: String, onUnEuro: (String) -> Unit, dosEuro: String, onDosEuro: (String) -> Unit,
    cincoEuro: String, onCincoEuro: (String) -> Unit, diezEuro: String, onDiezEuro: (String) -> Unit,
    veinteEuro: String, onVeinteEuro: (String) -> Unit, unCentimo: String, onUnCentimo: (String) -> Unit,
    dosCentimo: String, onDosCentimo: (String) -> Unit, cincoCentimo: String, onCincoCentimo: (String) -> Unit,
    diezCentimo: String, onDiezCentimo: (String) -> Unit, veinteCentimo: String, onVeinteCentimo: (String) -> Unit,
    cincuentaCentimo: String, onCincuentaCentimo: (String) -> Unit,
    totalCounted: Double, totalDifference: Double, differenceColor: Color, isSending: Boolean, onSubmit: () -> Unit
) = CloseBoxMobile(
    modifier, onClose, totalSales, unEuro, onUnEuro, dosEuro, onDosEuro, cincoEuro, onCincoEuro, diezEuro, onDiezEuro,
    veinteEuro, onVeinteEuro, unCentimo, onUnCentimo, dosCentimo, onDosCentimo, cincoCentimo, onCincoCentimo,
    diezCentimo, onDiezCentimo, veinteCentimo, onVeinteCentimo, cincuentaCentimo, onCincuentaCentimo,
    totalCounted, totalDifference, differenceColor, isSending, onSubmit, columns = 2
)

@Composable
private fun CloseBoxForm(
    modifier: Modifier,
    onClose: () -> Unit,
    totalSales: Double,
    columns: Int,
    counts: List<Triple<String, String, (String) -> Unit>>,
    totalCounted: Double,
    totalDifference: Double,
    differenceColor: Color,
    isSending: Boolean,
    onSubmit: () -> Unit
) {
    // The caller's modifier comes first, and the form adds its 16 dp padding after it.
    Card(
        modifier = modifier.padding(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        // The column scrolls, so all eleven fields and the buttons stay reachable on short
        // screens.
        Column(
            modifier = Modifier.padding(20.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("Cerrar Caja", style = MaterialTheme.typography.headlineSmall, color = Color.Black)
            // The amount is formatted with two decimals in the default locale, for example 1234.5
            // shown as "1234.50".
            Text("Total ventas: S/ ${"%.2f".format(totalSales)}", color = Color.Black)
            // chunked splits the entries into rows of the given width. With 2 columns the eleven
            // entries become rows of 2, 2, 2, 2, 2 and 1; with 1 column there are eleven rows.
            counts.chunked(columns).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // An edit reaches the caller only if it is all digits and at most four
                    // characters long. Otherwise it is dropped and the field keeps its old value.
                    // So "12a" and "12345" are rejected, while "" passes and clears the count.
                    row.forEach { (label, value, onChange) ->
                        OutlinedTextField(
                            value = value,
                            onValueChange = { if (it.all { c -> c.isDigit() } && it.length <= 4) onChange(it) },
                            label = { Text(label) },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
            Text("Total contado: S/ ${"%.2f".format(totalCounted)}", color = Color.Black)
            // The difference is shown as given, sign included, in whatever color the caller chose.
            Text(
                "Diferencia: S/ ${"%.2f".format(totalDifference)}",
                color = differenceColor,
                fontWeight = FontWeight.Bold
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                OutlinedButton(onClick = onClose, modifier = Modifier.weight(1f)) { Text("Cancelar") }
                // The button is disabled while sending, so a second tap cannot submit twice, and a
                // spinner takes the label's place. Cancelar stays enabled during that time.
                Button(onClick = onSubmit, enabled = !isSending, modifier = Modifier.weight(1f)) {
                    if (isSending) CircularProgressIndicator() else Text("Cerrar caja")
                }
            }
        }
    }
}
