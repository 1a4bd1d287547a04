/*
 * Card for one cash-register record in the history list. It prints the record's fields as text and
 * shows a "Ver" button whose result appears beside it once the caller supplies finalBalance. A row
 * of five icon buttons each forward to one callback, and the card holds no state of its own.
 */
package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.models.api.Record

/**
 * One box of the cash history: reference, who opened it, opening and closing, state, and its
 * actions (WhatsApp, ticket, PDF, print, Excel). "Ver" asks for the final balance, shown once known.
 */
@Composable
fun CashReportCard(
    report: Record?,
    onClickWhatsApp: () -> Unit,
    onClickPDF: () -> Unit,
    onClickDownloadPDF: () -> Unit,
    onClickDownloadXC: () -> Unit,
    onClickExcel: () -> Unit,
    onClickFinalBalance: () -> Unit,
    finalBalance: String?
) {
    // A null record draws nothing at all, not even an empty card.
    if (report == null) return
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(report.reference_number, fontWeight = FontWeight.Bold, color = Color.Black)
            Text("Usuario: ${report.user}", color = Color.Black)
            Text("Apertura: ${report.opening}", color = Color.Black)
            // A record with no closing value shows "-" instead.
            Text("Cierre: ${report.closed ?: "-"}", color = Color.Black)
            // The balance is printed as received, without rounding or formatting.
            Text("Saldo inicial: ${report.beginning_balance}", color = Color.Black)
            // The description text comes from the record; the state flag only picks between the
            // two fixed colours.
            Text(report.state_description, color = if (report.state) Color(0xFF4CAF50) else Color(0xFFF44336))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The button only calls onClickFinalBalance. The amount appears once the caller
                // passes a non-null finalBalance, and it stays for as long as the caller keeps
                // passing one.
                Button(onClick = onClickFinalBalance) { Text("Ver") }
                if (finalBalance != null) {
                    Text(
                        "Saldo final: $finalBalance",
                        fontWeight = FontWeight.Bold,
                        color = Color.Black,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }
            // Wiring by position: the Share icon goes to onClickWhatsApp, Description ("Ticket")
            // to onClickPDF, PictureAsPdf to onClickDownloadPDF, Print to onClickDownloadXC, and
            // Download ("Excel") to onClickExcel.
            Row {
                IconButton(onClick = onClickWhatsApp) { Icon(Icons.Default.Share, "WhatsApp", Modifier.size(22.dp)) }
                IconButton(onClick = onClickPDF) { Icon(Icons.Default.Description, "Ticket", Modifier.size(22.dp)) }
                IconButton(onClick = onClickDownloadPDF) { Icon(Icons.Default.PictureAsPdf, "PDF", Modifier.size(22.dp)) }
                IconButton(onClick = onClickDownloadXC) { Icon(Icons.Default.Print, "Imprimir", Modifier.size(22.dp)) }
                IconButton(onClick = onClickExcel) { Icon(Icons.Default.Download, "Excel", Modifier.size(22.dp)) }
            }
        }
    }
}
