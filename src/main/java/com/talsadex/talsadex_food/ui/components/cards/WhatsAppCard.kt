/*
 * Shows a dialog where the user types a phone number and sends a document's message by WhatsApp
 * through WhatsappViewModel. Input is filtered to digits and kept in local state together with a
 * sending flag. The send button points the view model at the saved domain and then calls
 * sendWhatsapp. Its callback clears the flag and either shows a success message and closes the
 * dialog, or shows an error and leaves the dialog open for another try.
 */
package com.talsadex.talsadex_food.ui.components.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageType
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.WhatsappViewModel

/**
 * Sends a document's message by WhatsApp to a number the user types: [documentId] and
 * [documentTypeId] ("01", "03", "80" ...) tell the server which document to attach.
 */
@Composable
fun WhatsAppCard(
    modifier: Modifier = Modifier,
    message: String,
    documentId: Int,
    documentTypeId: String,
    token: String,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // This is the floating message host taken from the composition. The send callback uses it to
    // report the outcome to the user.
    val floatingState = LocalFloatingMessageState.current
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner. Reopening the
    // dialog under the same owner therefore reuses that instance rather than creating a new one.
    val whatsappViewModel: WhatsappViewModel = viewModel()
    // Both values live only while the dialog is in composition. Closing and reopening it starts
    // again with an empty number and sending set to false.
    var phone by remember { mutableStateOf("") }
    // This flag is set before the request and cleared in its callback. While it is true the send
    // button is disabled, which stops a second tap from firing a duplicate send.
    var sending by remember { mutableStateOf(false) }

    // Setting usePlatformDefaultWidth to false lets the card's own modifier decide the width
    // instead of the platform's dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Card(
            modifier = modifier,
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    whatsAppIconContent()
                    Spacer(Modifier.width(8.dp))
                    Text("Enviar por WhatsApp", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
                Text(message, style = MaterialTheme.typography.bodyMedium, color = Color(0xFF6A6A6A))
                // Every change is stripped to digits only. Pasted spaces, dashes or a leading plus
                // therefore disappear; for example, "98 76-54" becomes "987654".
                OutlinedTextField(
                    value = phone,
                    onValueChange = { value -> phone = value.filter { it.isDigit() } },
                    label = { Text("Número de celular") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth()
                )
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    Button(
                        onClick = onDismiss,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF848484)),
                        content = cancelButtonContent
                    )
                    // The domain must be set on the view model before sendWhatsapp runs; with no
                    // saved domain, an empty string is passed. The button is enabled only with at
                    // least nine digits and no send in flight: 8 digits keep it disabled, and 9
                    // enable it.
                    Button(
                        onClick = {
                            sending = true
                            whatsappViewModel.initializeApiService(getSavedFqdn(context) ?: "")
                            whatsappViewModel.sendWhatsapp(token, message, documentId, documentTypeId, "talsadex", phone) { sent ->
                                sending = false
                                // The sending flag has already been reset for both outcomes. Only
                                // a successful send closes the dialog, while a failure leaves the
                                // number in place for a retry.
                                if (sent) {
                                    floatingState.show("Mensaje enviado por WhatsApp", FloatingMessageType.Success)
                                    onDismiss()
                                } else {
                                    floatingState.show("No se pudo enviar el mensaje por WhatsApp", FloatingMessageType.Error)
                                }
                            }
                        },
                        enabled = phone.length >= 9 && !sending,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF25D366)),
                        content = sendButtonContent
                    )
                }
            }
        }
    }
}
