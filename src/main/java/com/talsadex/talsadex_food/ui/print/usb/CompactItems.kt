package com.talsadex.talsadex_food.ui.print.usb

import android.hardware.usb.UsbDevice
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private val Navy = Color(0xFF073F68)

/** Title of the USB tab with the connection state and the connected device's name. */
@Composable
fun CompactHeader(isConnected: Boolean, deviceName: String?) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text("Impresora USB", style = MaterialTheme.typography.titleLarge, color = Navy, fontWeight = FontWeight.Bold)
            Text(deviceName ?: "Ningún dispositivo", style = MaterialTheme.typography.bodyMedium)
        }
        Text(
            text = if (isConnected) "Conectada" else "Desconectada",
            color = Color.White,
            modifier = Modifier
                .background(if (isConnected) Color(0xFF049123) else Color(0xFFB00020), RoundedCornerShape(6.dp))
                .padding(horizontal = 10.dp, vertical = 4.dp)
        )
    }
}

/** Buscar, Conectar/Desconectar and Imprimir prueba. */
@Composable
fun MainControlPanel(
    isConnected: Boolean,
    hasSelectedDevice: Boolean,
    isScanning: Boolean,
    onScan: () -> Unit,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onPrintTest: () -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onScan, enabled = !isScanning) {
            with(ScanButtonContent(isScanning)) { invoke() }
        }
        Button(
            onClick = if (isConnected) onDisconnect else onConnect,
            enabled = isConnected || hasSelectedDevice
        ) {
            with(ConnectButtonContent(isConnected)) { invoke() }
        }
        Button(onClick = onPrintTest, enabled = isConnected) { Text("Imprimir prueba") }
    }
}

/** Attached USB devices; tapping one selects it. */
@Composable
fun CompactDeviceList(
    devices: List<UsbDevice>,
    selectedDevice: UsbDevice?,
    isScanning: Boolean,
    onDeviceSelect: (UsbDevice) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Dispositivos", style = MaterialTheme.typography.titleSmall, color = Navy)
            Column(modifier = Modifier.padding(start = 8.dp).background(Navy, RoundedCornerShape(8.dp))) {
                DeviceCountLabel(devices)()
            }
        }
        devices.forEach { device ->
            Card(
                modifier = Modifier.fillMaxWidth().clickable(enabled = !isScanning) { onDeviceSelect(device) },
                colors = CardDefaults.cardColors(
                    containerColor = if (device == selectedDevice) Navy.copy(alpha = 0.12f) else Color.White
                )
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(device.productName ?: device.deviceName, style = MaterialTheme.typography.titleSmall)
                    Text("${device.vendorId}:${device.productId}", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

@Composable
fun CompactErrorCard(message: String) {
    Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFFFEBEE)), modifier = Modifier.fillMaxWidth()) {
        Text(message, color = Color(0xFFB00020), modifier = Modifier.padding(12.dp))
    }
}
