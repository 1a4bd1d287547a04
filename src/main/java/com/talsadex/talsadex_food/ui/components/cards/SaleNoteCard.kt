/*
 * Renders one sale note as a Material card. A top row holds a colored status badge and the note's
 * full number, and a bottom row shows customer, total, date and user details beside a scrolling
 * column of action buttons. The status text sets the badge colors, icon and label, and also
 * decides whether the WhatsApp, print and options buttons appear. The PDF button asks the passed
 * SaleNoteViewModel for the document and sets a local flag that blocks repeat requests until the
 * view model's pdfResponse LiveData changes. The other buttons do nothing themselves: they report
 * to the caller through onClick with a numeric code, or through onPrintClick with the note's
 * external id.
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
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Whatsapp
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talsadex.talsadex_food.R
import com.talsadex.talsadex_food.models.api.SaleNotes
import com.talsadex.talsadex_food.ui.components.ActionsButton
import com.talsadex.talsadex_food.ui.components.rows.InfoItem
import com.talsadex.talsadex_food.ui.components.textFields.AutoScrollingTextSimple
import com.talsadex.talsadex_food.viewModel.SaleNoteViewModel

/**
 * The caller tells actions apart by the first onClick argument: 1 for PDF, 2 for WhatsApp and 3
 * for options. Printing goes to onPrintClick instead. fqdn and token are only used to build the
 * PDF request, and a null token is sent as an empty string.
 */
@Composable
fun SalesNoteCard(
    doc: SaleNotes,
    saleNoteViewModel: SaleNoteViewModel,
    fqdn: String,
    token: String?,
    onPrintClick: (String) -> Unit,
    onClick: (Int, SaleNotes) -> Unit
) {
    // --- CONTROL DE ESTADO PARA PDF ---
    var isProcessing by remember { mutableStateOf(false) }
    // Observing the LiveData here recomposes the card whenever a new PDF response is posted; the
    // value itself is only used as the key of the effect below.
    val body by saleNoteViewModel.pdfResponse.observeAsState()
// Liberar botón cuando cambie la respuesta del PDF
    LaunchedEffect(body) {
        // The effect runs on first composition and again each time body changes. So the flag is
        // cleared by any change of the view model's pdfResponse, with no check that the response
        // belongs to this card's note. Until such a change arrives, the PDF button stays blocked.
        isProcessing = false
    }

    // --- CONFIGURACIÓN DE ALTURA ---
    val gridRows = 3
    val itemHeight = 46.dp
    // Also used as the gap between buttons in the column, so changing it changes both the gap and
    // the computed height.
    val verticalSpacing = 8.dp
    // The button column gets a fixed height of three itemHeight slots with verticalSpacing between
    // them: 46 × 3 + 8 × 2 = 154dp. Because the Box below applies verticalScroll, buttons that do
    // not fit in that height are reached by scrolling.
    val gridHeight = (itemHeight * gridRows) + (verticalSpacing * (gridRows - 1))

    Card(
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 8.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(8.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
        ) {
            // --- FILA SUPERIOR: ESTADO Y NÚMERO ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Colores de fondo y de contenido según el estado
                val (containerColor, contentColor) = if ( doc.state_type_description=="Aceptado") Color(
                    0xFF4CAF50
                ) to Color.White
        else if ( doc.state_type_description=="Rechazado") Color(0xFFE53E3E) to Color.White
        else if ( doc.state_type_description=="Enviado") Color(0xFFEAD638) to Color.Black
        else if ( doc.state_type_description=="Por anular") Color(0xFFEAD638) to Color.Black
        else if ( doc.state_type_description=="Anulado") Color(0xFFE53E3E) to Color.White
        else Color(0xFF848484) to Color.White

              // The badge colors come from the if chain above, and the icon and label come from
              // the when below. Both key on the same state strings, so a new state must be added
              // to both, or it falls to the gray default with the Pendiente label. Enviado and Por
              // anular share yellow with black text, and Rechazado and Anulado share red with
              // white text.
              Surface(
                  modifier = Modifier.padding(0.dp),
                shape = RoundedCornerShape(20.dp),
                color = containerColor
            ) {
                // Icono y texto del estado usando el color de contenido
                val vectorResource: ImageVector
                // Both vals are declared without a value and assigned once in each when branch.
                // The else branch makes the assignment definite for the compiler and catches any
                // unlisted or differently spelled state.
                val text: String

                when (doc.state_type_description) {
                    "Aceptado" -> {
                        vectorResource = Icons.Default.CheckCircle
                        text = "Aceptado"
                    }

                    "Rechazado" -> {
                        vectorResource = Icons.Default.Cancel
                        text = "Rechazado"
                    }

                    "Enviado" -> {
                        vectorResource = Icons.Default.Send
                        text = "Enviado"
                    }

                    "Por anular" -> {
                        vectorResource = Icons.Default.DeleteSweep
                        text = "Por anular"
                    }

                    "Anulado" -> {
                        vectorResource = Icons.Default.Block
                        text = "Anulado"
                    }

                    else -> {
                        // Any state text not matched above shows as Pendiente with a clock icon,
                        // while keeping the gray colors from the if chain.
                        vectorResource = Icons.Default.Schedule
                        text = "Pendiente"
                    }
                }

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    // The icon has no content description; the state text next to it names the
                    // state.
                    Icon(
                        imageVector = vectorResource,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = contentColor
                    )
                    Spacer(modifier = Modifier.width(7.dp))
                    Text(
                        text = text,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = contentColor
                    )
                }
            }

                // Placed at the opposite end from the badge because the row uses SpaceBetween.
                Text(
                    text = doc.full_number,
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )
                )
            }

            Spacer(modifier = Modifier.height(7.dp))

            // --- FILA INFERIOR: INFORMACIÓN Y BOTONES ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // 1. LADO IZQUIERDO: BLOQUE DE INFORMACIÓN
                Box(modifier = Modifier.weight(1f)) {

                    // Fondo general de la celda (Card interna)
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                color = Color(0xFFF0F6FF), // Un tono muy claro
                                shape = RoundedCornerShape(12.dp)
                            )
                    ) {

                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp)
                        ) {
                            //  Cabecera: Nombre Cliente
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    Icons.Default.Person,
                                    null,
                                    Modifier.size(20.dp),
                                    tint = MaterialTheme.colorScheme.primary
                                )
                                Spacer(Modifier.width(8.dp))
                                // weight(1f) gives the name whatever width the person icon and
                                // spacer leave in the row.
                                AutoScrollingTextSimple(
                                    doc.customer_name,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier.weight(1f),
                                )
                            }

                            // A. Ruc o dni

                            if (doc.customer_number.length > 0) {
                                // The document-number row and its spacer appear only when
                                // customer_number has at least one character. Otherwise the
                                // divider follows the name directly.
                                Spacer(modifier = Modifier.height(8.dp))

                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {

                                    Icon(
                                        Icons.Default.Badge,
                                        contentDescription = null,
                                        tint = Color(0xFF6A6A6A),
                                        modifier = Modifier.size(16.dp)
                                    )
                                    Spacer(Modifier.width(8.dp))

                                    Text(
                                        text = doc.customer_number,
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = Color(0xFF6A6A6A)
                                    )
                                }
                            }
                            // Separador sutil
                            HorizontalDivider(
                                modifier = Modifier.padding(vertical = 4.dp),
                                thickness = 1.dp,
                                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
                            )

                            // SpaceBetween puts Total at the left edge and the date at the right
                            // edge of the panel.
                            Row(
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.SpaceBetween,
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                // A space is appended to the total text, which is otherwise shown
                                // as received, with no number formatting.
                                InfoItem(
                                    icon = Icons.Default.AttachMoney,
                                    label = "Total",
                                    value = doc.total + " ",
                                )

                                // Date and time of issue are shown as one value, joined by a
                                // single space.
                                InfoItem(
                                    Icons.Default.Schedule,
                                    "Fecha",
                                    doc.date_of_issue + " " + doc.time_of_issue
                                )
                            }

                            // The user row sits below the total and date row and spans the panel's
                            // full width.
                            Spacer(modifier = Modifier.height(10.dp))
                            // 3.2 USUARIO
                            InfoItem(Icons.Default.Person, "Usuario", doc.user_name)
                        }
                    }
                }
                // The info block on the left is weighted to take all width not used by this spacer
                // and the button column, so the buttons keep their natural width.
                Spacer(modifier = Modifier.width(8.dp))
                // 2. LADO DERECHO: BOTONES EN UNA COLUMNA
                Box(
                    modifier = Modifier
                        .height(gridHeight)
                        .verticalScroll(rememberScrollState())
                ) {
                    // Items are spaced by verticalSpacing, the same value used in gridHeight, so
                    // the computed height matches the spacing actually drawn.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(verticalSpacing),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        // The PDF button is shown for every state, including Anulado.
                        ActionsButton(Icons.Default.PictureAsPdf, "PDF", Color(0xFFE53E3E)) {
                            // The flag stops a second request while one is pending. Only the
                            // LaunchedEffect above resets it.
                            if (!isProcessing) {
                                isProcessing = true
                                saleNoteViewModel.obtenerPdf(
                                    token ?: "",
                                    fqdn,
                                    doc.external_id
                                )
                            }
                            // onClick(1, doc) runs on every tap, including taps where the request
                            // was skipped because the flag was set.
                            onClick(1, doc)
                        }

                        // An annulled note shows only the PDF button; WhatsApp, print and options
                        // are hidden for it.
                        if (doc.state_type_description != "Anulado") {

                            ActionsButton(
                                Icons.Filled.Whatsapp,
                                "WhatsApp",
                                Color(0xFF25D366)
                            ) {
                                // Code 2 reports the WhatsApp action; the card sends nothing
                                // itself.
                                onClick(2, doc)
                            }
                            ActionsButton(
                                Icons.Default.Print,
                                "Imprimir",
                                Color(0xFF848484)
                            ) {
                                // Printing passes only the note's external id, the same id used
                                // for the PDF request.
                                onPrintClick(doc.external_id)
                            }
                            ActionsButton(
                                Icons.Default.MoreVert,
                                "Opciones",
                                MaterialTheme.colorScheme.primary
                            ) {
                                // Code 3 reports the options action; what it opens is decided by
                                // the caller.
                                onClick(3, doc)
                            }
                        }

                    }
                }
            }
        }
    }
}
