/*
 * Card for one electronic document in the document list. Its state text picks a badge colour pair
 * and icon, and, together with the document type, decides which actions show in a fixed-height
 * column on the right. The actions do little themselves. The PDF button also starts a PDF request
 * on the DocumentViewModel, guarded by an isProcessing flag that clears whenever the view model's
 * pdfResponse changes, and every button hands the document to one of the two callbacks.
 */
package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Whatsapp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.models.api.Documents
import com.talsadex.talsadex_food.ui.components.ActionsButton
import com.talsadex.talsadex_food.ui.components.rows.InfoItem
import com.talsadex.talsadex_food.ui.components.textFields.AutoScrollingTextSimple
import com.talsadex.talsadex_food.viewModel.DocumentViewModel

/**
 * One electronic document (CPE) of the list, laid out like [SalesNoteCard]. Action codes go to the
 * screen through onDetailsInclick: 1 PDF, 2 WhatsApp, 4 credit/debit note, 8 void of a split
 * payment; printing goes to onRePrintInclick with the document id.
 */
@Composable
fun DocumentCard(
    document: Documents,
    documentViewModel: DocumentViewModel,
    fqdn: String,
    token: String,
    configurations: Configurations?,
    onRePrintInclick: (String) -> Unit,
    onDetailsInclick: (Int, Documents) -> Unit
) {
    // Blocks a second PDF request while one is pending; held with remember, so it is not kept
    // across configuration changes.
    var isProcessing by remember { mutableStateOf(false) }
    // Observed only to learn when a response arrives; its content is not read here.
    val body by documentViewModel.pdfResponse.observeAsState()
    // Runs on first composition and whenever the observed pdfResponse value changes, clearing the
    // flag, so any new response ends the wait whatever it contains.
    LaunchedEffect(body) { isProcessing = false }

    val state = document.state_type_description
    // Unlisted states, including an empty string, fall to the last pair. "Observado" shares the
    // pair with black text used by "Enviado" and "Por anular".
    val (containerColor, contentColor) = when (state) {
        "Aceptado" -> Color(0xFF4CAF50) to Color.White
        "Rechazado", "Anulado" -> Color(0xFFE53E3E) to Color.White
        "Enviado", "Por anular", "Observado" -> Color(0xFFEAD638) to Color.Black
        else -> Color(0xFF848484) to Color.White
    }
    // Only five states have their own icon; "Observado", an empty state and any other text get the
    // clock icon. For example, an empty state gets the last colour pair, the clock icon and the
    // label "Pendiente".
    val stateIcon: ImageVector = when (state) {
        "Aceptado" -> Icons.Default.CheckCircle
        "Rechazado" -> Icons.Default.Cancel
        "Enviado" -> Icons.Default.Send
        "Por anular" -> Icons.Default.DeleteSweep
        "Anulado" -> Icons.Default.Block
        else -> Icons.Default.Schedule
    }
    // Voided or pending-void documents keep only the PDF action: the WhatsApp, print and note/void
    // buttons are all hidden.
    val isVoided = state == "Anulado" || state == "Por anular"
    // Notes are issued against invoices (01) and receipts (03) only.
    val canIssueNote = !isVoided && (document.document_type_id == "01" || document.document_type_id == "03")

    Card(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp).fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(8.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // State badge: the icon and text both use the content colour paired with the
                // container colour above.
                Surface(shape = RoundedCornerShape(20.dp), color = containerColor) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        Icon(stateIcon, contentDescription = null, modifier = Modifier.size(18.dp), tint = contentColor)
                        Spacer(modifier = Modifier.width(7.dp))
                        // ifEmpty shows "Pendiente" only for an empty state string; any other
                        // unlisted text is shown as it is.
                        Text(state.ifEmpty { "Pendiente" }, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = contentColor)
                    }
                }
                // full_number is shown as given, at the right edge of the top row.
                Text(
                    text = document.full_number,
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )
                )
            }

            Spacer(modifier = Modifier.height(7.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the details box all the width left over after the action
                // column.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .background(color = Color(0xFFF0F6FF), shape = RoundedCornerShape(12.dp))
                ) {
                    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Person, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
                            Spacer(Modifier.width(8.dp))
                            // weight(1f) bounds the name's width inside the row, so the icon keeps
                            // its place.
                            AutoScrollingTextSimple(
                                document.customer_name,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // The ID row and its spacer are skipped when the customer number is empty.
                        if (document.customer_number.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(8.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Badge, contentDescription = null, tint = Color(0xFF6A6A6A), modifier = Modifier.size(16.dp))
                                Spacer(Modifier.width(8.dp))
                                Text(document.customer_number, style = MaterialTheme.typography.bodyMedium, color = Color(0xFF6A6A6A))
                            }
                        }
                        HorizontalDivider(
                            modifier = Modifier.padding(vertical = 4.dp),
                            thickness = 1.dp,
                            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
                        )
                        Row(
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.SpaceBetween,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // total is printed after "S/ " as received, without rounding or
                            // formatting; the date and time are joined with one space.
                            InfoItem(Icons.Default.Description, "Total", "S/ ${document.total}", highlight = true)
                            InfoItem(Icons.Default.Schedule, "Fecha", document.date_of_issue + " " + document.time_of_issue)
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                        InfoItem(Icons.Default.Person, "Usuario", document.user_name)
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
                // A fixed 154 dp height with vertical scrolling: when more buttons show than fit,
                // the column scrolls inside the card instead of making the card taller.
                Box(modifier = Modifier.height(154.dp).verticalScroll(rememberScrollState())) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        ActionsButton(Icons.Default.PictureAsPdf, "PDF", Color(0xFFE53E3E)) {
                            // The PDF request is sent only when none is pending, but
                            // onDetailsInclick(1) runs on every click, so the screen is told each
                            // time even when no new request went out.
                            if (!isProcessing) {
                                isProcessing = true
                                documentViewModel.obtenerPdf(token, fqdn, document.external_id)
                            }
                            onDetailsInclick(1, document)
                        }
                        if (!isVoided) {
                            ActionsButton(Icons.Filled.Whatsapp, "WhatsApp", Color(0xFF25D366)) {
                                onDetailsInclick(2, document)
                            }
                            // Printing passes only the id, as a string, not the Documents object.
                            ActionsButton(Icons.Default.Print, "Imprimir", Color(0xFF848484)) {
                                onRePrintInclick(document.id.toString())
                            }
                        }
                        // At most one of "Anular" (code 8) and "Nota" (code 4) is shown, and only
                        // for non-voided documents of type "01" or "03"; a non-empty group_ids
                        // picks Anular. For example, a "Rechazado" document of type "03" with no
                        // group shows PDF, WhatsApp, Imprimir and Nota.
                        if (canIssueNote) {
                            // A document paid in a split bill is voided with its group.
                            if (document.group_ids.isNotEmpty()) {
                                ActionsButton(Icons.Default.DeleteSweep, "Anular", MaterialTheme.colorScheme.error) {
                                    onDetailsInclick(8, document)
                                }
                            } else {
                                ActionsButton(Icons.Default.Description, "Nota", MaterialTheme.colorScheme.primary) {
                                    onDetailsInclick(4, document)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
