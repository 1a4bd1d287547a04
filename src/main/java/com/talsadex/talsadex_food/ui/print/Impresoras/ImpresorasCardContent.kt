/*
 * Draws the printer-detection card: a title with a status line, a round button that starts a scan,
 * and three toggle chips that choose which connection types to scan. A separate summary counts the
 * found printers by type. The caller owns every piece of state and passes it in as Compose state
 * holders, so this code only reads and flips them. The chip flags, the loading flag and the
 * printer list are the same objects handed to scanNow when the button is pressed. While isLoading
 * is true the button is disabled and shows a spinner, so this button cannot start a second scan
 * until that flag returns to false.
 */
package com.talsadex.talsadex_food.ui.print.Impresoras

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Usb
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.Printer.PrinterDiscoveryManager
import com.talsadex.talsadex_food.Printer.PrinterInfo
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState

import kotlinx.coroutines.CoroutineScope

/**
 * Extension on ColumnScope, so it can only be called inside a Column. Because the parameters are
 * MutableState/State objects and not plain values, each read of .value below subscribes this
 * composable to that state. The header recomposes when the list or the loading flag changes, the
 * icon recomposes as the pulse animates, and each chip recomposes when its flag changes. Context,
 * the discovery manager, the message state and the coroutine scope are never used here and are
 * only forwarded to scanNow.
 */
@Composable
fun ColumnScope.ImpresorasCardContent(
    coroutineScope: CoroutineScope,
    context: Context,
    printerDiscoveryManager: PrinterDiscoveryManager,
    msg: FloatingMessageState,
    printers: MutableState<List<PrinterInfo>>,
    isLoading: MutableState<Boolean>,
    scanBluetooth: MutableState<Boolean>,
    scanUsb: MutableState<Boolean>,
    scanEthernet: MutableState<Boolean>,
    searchPulse: State<Float>
) {
    // 🧱 Contenido
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp)
    ) {
        // 📌 Título + Botón de búsqueda
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Plain local var, not remembered: it is rebuilt on every recomposition, so the text
            // always reflects the current list and never keeps a stale count.
            var status = "Esperando para escanear..."
            Column {
                Text(
                    text = "\uD83D\uDCE1 Detección de Impresoras",
                    style = MaterialTheme.typography.titleLarge,
                    color = Color(0xFF073F68),
                    fontWeight = FontWeight.Bold,
                )
                // An empty list keeps the waiting text. A list of 3 printers gives "3
                // dispositivo(s) encontrado(s)". Reading printers.value here is what makes this
                // header recompose when a scan replaces the list.
                if (printers.value.isNotEmpty()) {
                    status = "${printers.value.size} dispositivo(s) encontrado(s)"
                }
                Text(
                    text = status,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // 🎯 Botón de búsqueda circular
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .background(Brush.linearGradient(listOf(Color(0xFF073F68), Color(0xFF0E53A1))))
                    .clickable(enabled = !isLoading.value, onClick =  {
                        scanNow(
                            coroutineScope,
                            isLoading,
                            context,
                            printerDiscoveryManager,
                            msg,
                            scanBluetooth,
                            scanUsb,
                            scanEthernet,
                            printers
                        )
                    }),
                contentAlignment = Alignment.Center
            ) {
                // The same flag also gates the clickable above, so while a scan runs the circle
                // neither responds to taps nor shows the search icon.
                if (isLoading.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        strokeWidth = 3.dp,
                        color = Color.White
                    )
                } else {
                    // The search icon is drawn scaled by the current pulse value, so with a 24dp
                    // icon a value of 1.1 draws it about 26.4dp wide without changing its layout
                    // size. Reading searchPulse.value here ties this icon's recomposition to the
                    // animation.
                    Icon(
                        Icons.Outlined.Search,
                        contentDescription = "Buscar impresoras",
                        modifier = Modifier
                            .size(24.dp)
                            .scale(searchPulse.value),
                        tint = Color.White
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(10.dp))

        // Label for the three chips below.
        Text(
            "Filtrar por tipo de conexión:",
            color = Color(0xFF073F68),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.padding(bottom = 6.dp)
        )

        // The three chips repeat one pattern and differ only in icon, text, colour and which flag
        // they toggle. Each tap inverts only its own MutableState, and nothing here keeps at least
        // one selected, so all three may be off when scanNow reads them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {

            // Bluetooth
            FilterChip(
                selected = scanBluetooth.value,
                onClick = { scanBluetooth.value = !scanBluetooth.value },
                label = {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        modifier = Modifier.padding(vertical = 4.dp).padding(start = 3.dp)
                    ) {
                        // Bluetooth's label column alone gets an extra 3dp of start padding.
                        Icon(
                            imageVector = Icons.Default.Bluetooth,
                            contentDescription = "Bluetooth",
                            modifier = Modifier.size(18.dp)
                        )
                        // Small bold 12sp text with slightly tightened letter spacing, so the name
                        // fits under the icon inside the chip; USB and Ethernet use the identical
                        // style.
                        Text(
                            text = "Bluetooth",
                            style = TextStyle(
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = (-0.5).sp,
                                textAlign = TextAlign.Center,
                                textDecoration = TextDecoration.None
                            )
                        )
                    }
                },
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Color.Transparent,
                    labelColor = Color(0xFF0E53A1),
                    selectedContainerColor = Color(0xFF0E53A1).copy(alpha = 0.15f),
                    selectedLabelColor = Color(0xFF0E53A1)
                ),
                border = if (scanBluetooth.value)
                    FilterChipDefaults.filterChipBorder(
                        enabled = true,
                        selected = false,
                        borderColor = Color(0xFF0E53A1),
                        selectedBorderColor = Color(0xFF0E53A1),
                        borderWidth = 1.5.dp
                    ) else
                    FilterChipDefaults.filterChipBorder(
                        enabled = true,
                        selected = false,
                        borderColor = Color(0xFF0E53A1).copy(alpha = 0.3f),
                        selectedBorderColor = Color(0xFF0E53A1),
                        borderWidth = 1.dp
                    )
            )

            // USB
            FilterChip(
                selected = scanUsb.value,
                onClick = { scanUsb.value = !scanUsb.value },
                label = {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        modifier = Modifier.padding(vertical = 4.dp)
                    ) {
                        // USB chip: purple (0xFF78048A) in place of the Bluetooth chip's blue,
                        // with the same 15% alpha tint for the selected background.
                        Icon(
                            imageVector = Icons.Default.Usb,
                            contentDescription = "USB",
                            modifier = Modifier.size(18.dp)
                        )
                        // Same text style as the Bluetooth label, so the three chips line up at
                        // equal height.
                        Text(
                            text = "USB",
                            style = TextStyle(
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = (-0.5).sp,
                                textAlign = TextAlign.Center,
                                textDecoration = TextDecoration.None
                            )
                        )
                    }
                },
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Color.Transparent,
                    labelColor = Color(0xFF78048A),
                    selectedContainerColor = Color(0xFF78048A).copy(alpha = 0.15f),
                    selectedLabelColor = Color(0xFF78048A)
                ),
                border = if (scanUsb.value)
                    FilterChipDefaults.filterChipBorder(
                        enabled = true,
                        selected = false,
                        borderColor = Color(0xFF78048A),
                        selectedBorderColor = Color(0xFF78048A),
                        borderWidth = 1.5.dp
                    ) else
                    FilterChipDefaults.filterChipBorder(
                        enabled = true,
                        selected = false,
                        borderColor = Color(0xFF78048A).copy(alpha = 0.3f),
                        selectedBorderColor = Color(0xFF78048A),
                        borderWidth = 1.dp
                    )
            )

            // Ethernet
            FilterChip(
                selected = scanEthernet.value,
                onClick = { scanEthernet.value = !scanEthernet.value },
                label = {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        modifier = Modifier.padding(vertical = 4.dp)
                    ) {
                        // The Ethernet chip uses the Wi-Fi icon while its text and description say
                        // Ethernet.
                        Icon(
                            imageVector = Icons.Default.Wifi,
                            contentDescription = "Ethernet",
                            modifier = Modifier.size(18.dp)
                        )
                        // Same text style as the other two labels; changing one without the others
                        // makes the chip row uneven.
                        Text(
                            text = "Ethernet",
                            style = TextStyle(
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = (-0.5).sp,
                                textAlign = TextAlign.Center,
                                textDecoration = TextDecoration.None
                            )
                        )
                    }
                },
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Color.Transparent,
                    labelColor = Color(0xFF049123),
                    selectedContainerColor = Color(0xFF049123).copy(alpha = 0.15f),
                    selectedLabelColor = Color(0xFF049123)
                ),
                border = if (scanEthernet.value)
                    FilterChipDefaults.filterChipBorder(
                        enabled = true,
                        selected = false,
                        borderColor = Color(0xFF049123),
                        selectedBorderColor = Color(0xFF049123),
                        borderWidth = 1.5.dp
                    ) else
                    FilterChipDefaults.filterChipBorder(
                        enabled = true,
                        selected = false,
                        borderColor = Color(0xFF049123).copy(alpha = 0.3f),
                        selectedBorderColor = Color(0xFF049123),
                        borderWidth = 1.dp
                    )
            )
        }
    }
}

/** Card body above the list of found printers: how many there are of each connection type. */
@Composable
fun PrintersCardContent(printers: List<PrinterInfo>) {
    // Shown separately from the scan header and takes a plain list rather than state, so it
    // recomposes only when the caller passes a new list.
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
        // Fixed title; the per-type breakdown follows on the next line.
        Text(
            text = "Impresoras encontradas",
            style = MaterialTheme.typography.titleMedium,
            color = Color(0xFF073F68),
            fontWeight = FontWeight.Bold
        )
        // Counts printers per value of type and joins the counts with a spaced dot. For types [A,
        // B, A] this gives "A: 2  ·  B: 1", where each key prints as whatever type's toString
        // returns. An empty list gives an empty string, so only the title remains visible.
        Text(
            text = printers.groupingBy { it.type }.eachCount().entries.joinToString("  ·  ") { "${it.key}: ${it.value}" },
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
