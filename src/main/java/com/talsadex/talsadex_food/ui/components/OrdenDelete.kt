/*
 * Shows a dimmed modal dialog that collects a cancellation reason and a four-digit PIN, then
 * cancels an order or a pedido through the matching view model. OrdenDelete keeps both inputs as
 * remembered state, and the on-screen keypad built from PinButton adds or removes digits. Only the
 * confirm key compares the entered PIN with the one stored under "pin" in the "app_prefs" shared
 * preferences and sends the request. The dato argument chooses the title and the view model: "1"
 * cancels an order and "2" a pedido. On success onDismiss and onOrderDeleted both run, in opposite
 * order for the two paths; on failure only a log entry is written.
 */
package com.talsadex.talsadex_food.ui.components

import android.content.Context
import android.util.Log
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.viewModel.cancelOrden.CancelOrdenViewModel
import com.talsadex.talsadex_food.viewModel.cancelOrden.CancelPedidoViewModel

/**
 * token and fqdn go straight to the chosen view model. A null ordenId, or a dato other than "1" or
 * "2", lets the keypad work but makes confirm send nothing.
 */
@Composable
fun OrdenDelete(
    onDismiss: () -> Unit,
    onOrderDeleted: () -> Unit,
    token: String,
    fqdn: String,
    ordenId: Int?,
    dato: String,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Only "2" gives the pedido title; "1" and any unknown value both show "Eliminar Orden".
    val titulo = if (dato == "2") "Eliminar Pedido" else "Eliminar Orden"
    // Holds the entered digits as text, capped at four characters by the length check in every
    // digit button. It is remembered, so it survives recomposition while the dialog stays
    // composed.
    val pinValue = remember { mutableStateOf("") }
    // Holds the reason text, which must be non-blank before confirm sends anything.
    val removeValue = remember { mutableStateOf("") }
    
    // Sits in the composable body, so it logs again on every recomposition, such as each digit or
    // reason keystroke.
    Log.d("OrdenDelete", "Mostrando diálogo de eliminación para dato: $dato y ordenId: $ordenId")

    // Overlay solo para oscurecer el fondo
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f)),
        contentAlignment = Alignment.Center
    ) {
        // Uses the caller's modifier, so the caller sets the dialog's size. The dimmed Box around
        // it has no click handler, and onDismiss is called only by the close button or after a
        // successful cancel.
        Card(
            modifier = modifier,
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 16.dp)
        ) {
            Column(
                modifier = Modifier
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header con título y botón cerrar
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically

                ) {
                    Text(
                        text = titulo,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF003366)
                    )
                    // Calls onDismiss directly, so the typed PIN and reason are never sent.
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier
                            .size(32.dp)
                            .background(Color(0xFFF5F5F5), CircleShape)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = null
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                val cardShape = RoundedCornerShape(12.dp)

                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    shape = cardShape,
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFEBF5FF)),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {}
                Spacer(modifier = Modifier.height(16.dp))

                // Campo para ingresar el motivo de eliminación
                OutlinedTextField(
                    value = removeValue.value,
                    onValueChange = { removeValue.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Motivo de la eliminación") },
                    maxLines = 2,
                    shape = RoundedCornerShape(8.dp),
                )
                Spacer(modifier = Modifier.height(24.dp))

                // Contenedor principal del PIN
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Título del PIN
                    Text(
                        text = "Ingrese su PIN de seguridad",
                        modifier = Modifier.padding(bottom = 16.dp),
                        color = Color(0xFF333333),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )

                    // Indicadores de dígitos
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A dot is filled when its index is below the PIN length. For example,
                        // with "37" entered (length 2), dots 0 and 1 are filled and dots 2 and 3
                        // are outlined.
                        repeat(4) { index ->
                            Box(
                                modifier = Modifier
                                    .size(16.dp)
                                    .clip(CircleShape)
                                    .background(
                                        if (index < pinValue.value.length)
                                            Color(0xFF003366)
                                        else
                                            Color.Transparent
                                    )
                                    .border(
                                        width = 1.5.dp,
                                        color = Color(0xFF003366),
                                        shape = CircleShape
                                    )
                            )
                            // Adds a gap only after indexes 0 to 2, giving three gaps between four
                            // dots and none after the last.
                            if (index < 3) Spacer(modifier = Modifier.size(16.dp))
                        }
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    // Teclado numérico
                    Column(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Primera fila: 1, 2, 3
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // i runs 0..2, so these keys show 1 to 3. Each lambda captures its own
                            // i and appends that digit.
                            repeat(3) { i ->
                                PinButton(
                                    text = "${i + 1}",
                                    onPinButtonClick = {
                                        if (pinValue.value.length < 4) {
                                            // Adding an Int to a String appends its decimal text,
                                            // so "12" plus 3 becomes "123". The length guard
                                            // blocks a fifth digit.
                                            pinValue.value += (i + 1)
                                        }
                                    }
                                )
                            }
                        }

                        // Segunda fila: 4, 5, 6
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // An offset of 4 turns i = 0..2 into the digits 4 to 6.
                            repeat(3) { i ->
                                PinButton(
                                    text = "${i + 4}",
                                    onPinButtonClick = {
                                        if (pinValue.value.length < 4) {
                                            pinValue.value += (i + 4)
                                        }
                                    },
                                )
                            }
                        }

                        // Tercera fila: 7, 8, 9
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // An offset of 7 turns i = 0..2 into the digits 7 to 9.
                            repeat(3) { i ->
                                PinButton(
                                    text = "${i + 7}",
                                    onPinButtonClick = {
                                        if (pinValue.value.length < 4) {
                                            pinValue.value += (i + 7)
                                        }
                                    },
                                )
                            }
                        }

                        // Cuarta fila: Borrar, 0, Confirmar
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Backspace key, drawn with the Close icon in the danger colour. The
                            // isNotEmpty guard makes it do nothing on an empty PIN.
                            PinButton(
                                icon = Icons.Default.Close,
                                onPinButtonClick = {
                                    if (pinValue.value.isNotEmpty()) {
                                        // Removes only the last digit, so "123" becomes "12".
                                        pinValue.value = pinValue.value.dropLast(1)
                                    }
                                },
                                isDanger = true
                            )
                            // Zero is appended as the string "0" and is under the same four-digit
                            // cap as the other keys.
                            PinButton(
                                text = "0",
                                onPinButtonClick = {
                                    if (pinValue.value.length < 4) {
                                        pinValue.value += "0"
                                    }
                                },
                            )
                            // Confirm key. It is enabled only at exactly four digits, and its
                            // click handler checks the length again.
                            PinButton(
                                icon = Icons.Default.Check,
                                onPinButtonClick = {
                                    if (pinValue.value.length == 4) {
                                        // Preferences are read on each press, so a PIN saved
                                        // elsewhere in the meantime is used at the next confirm.
                                        val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                                        // Gives null when no PIN has been saved. A four-character
                                        // input never equals null, so that case falls to the
                                        // incorrect-PIN branch.
                                        val storedPin = sharedPreferences.getString("pin", null)

                                        // A mismatch leaves pinValue unchanged, so the user must
                                        // erase digits with backspace before trying again.
                                        if (pinValue.value == storedPin) {
                                            Log.d("OrdenDelete", "PIN correcto, procediendo a eliminar orden")
                                            // If ordenId is null or the reason is blank, the press
                                            // does nothing and logs nothing, and both inputs stay
                                            // as typed.
                                            if (ordenId != null && removeValue.value.isNotBlank()) {
                                                if (dato == "1") {
                                                    // A new view model is built on each press by calling
                                                    // its constructor, not obtained from a
                                                    // ViewModelProvider. It is given fqdn just before
                                                    // the request.
                                                    val cancelOrdenViewModel = CancelOrdenViewModel()
                                                    cancelOrdenViewModel.initializeApiService(fqdn)
                                                    // Sends the token, id, entered PIN and reason, and
                                                    // reports the outcome through the exito callback.
                                                    cancelOrdenViewModel.cancelOrden(
                                                        token = token,
                                                        id = ordenId,
                                                        pin = pinValue.value,
                                                        reason = removeValue.value
                                                    ) { exito ->
                                                        if (exito) {
                                                            Log.d("OrdenDelete", "Orden eliminada exitosamente")
                                                            // For orders the dialog is dismissed first and the
                                                            // caller is told of the deletion after that.
                                                            onDismiss()
                                                            onOrderDeleted()
                                                        } else {
                                                            // On failure the dialog stays open with the PIN and
                                                            // reason intact, so confirm can be pressed again.
                                                            Log.e("OrdenDelete", "Error al eliminar la orden")
                                                        }
                                                    }
                                                }
                                                else if(dato == "2") {
                                                    // Same sequence as the order path, but through
                                                    // CancelPedidoViewModel for dato "2".
                                                    val cancelPedidoViewModel = CancelPedidoViewModel()
                                                    cancelPedidoViewModel.initializeApiService(fqdn)
                                                    cancelPedidoViewModel.cancelPedido(
                                                        token = token,
                                                        id = ordenId,
                                                        pin = pinValue.value,
                                                        reason = removeValue.value
                                                    ) { exito ->
                                                        if (exito) {
                                                            Log.d("OrdenDelete", "Pedido eliminado exitosamente")
                                                            // For pedidos the deletion callback runs before
                                                            // onDismiss, the reverse of the order path.
                                                            onOrderDeleted()
                                                            onDismiss()
                                                        }else {
                                                            Log.e("OrdenDelete", "Error al eliminar el pedido")
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // A wrong PIN is only logged; the dialog shows no
                                            // message.
                                            Log.d("OrdenDelete", "PIN incorrecto, no se puede eliminar la orden")
                                        }
                                    }
                                },
                                isAlternate = true,
                                enabled = pinValue.value.length == 4
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a 64dp round key that shows text when given, otherwise the icon. With neither, the key is
 * blank but still clickable.
 */
@Composable
fun PinButton(
    text: String? = null,
    icon: androidx.compose.ui.graphics.vector.ImageVector? = null,
    onPinButtonClick: () -> Unit,
    isDanger: Boolean = false,
    isAlternate: Boolean = false,
    enabled: Boolean = true
) {
    // The same interaction source is passed to clickable and to collectIsPressedAsState. This lets
    // the press state drive the colour, scale and elevation animations.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // Color según el estado del botón
    val buttonColor by animateColorAsState(
        targetValue = when {
            // The when checks run in order, so disabled overrides danger and alternate. For
            // example, the confirm key with three digits is grey even though isAlternate is true.
            !enabled -> Color(0xFFCCCCCC) // Gris claro para deshabilitado
            isDanger -> if (isPressed) Color(0xFFD32F2F) else Color(0xFFFF5252) // Rojo
            isAlternate -> if (isPressed) Color(0xFF388E3C) else Color(0xFF4CAF50) // Verde
            else -> if (isPressed) Color(0xFF002244) else Color(0xFF003366) // Azul
        },
        label = "buttonColor"
    )

    // Shrinks to 85% while pressed. The spring's damping ratio of 0.6 is below 1, so it overshoots
    // slightly when it springs back.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.85f else 1f,
        animationSpec = spring(dampingRatio = 0.6f, stiffness = 800f),
        label = "buttonScale"
    )

    // Elevation drops from 6dp to 2dp while pressed, so the key looks pushed in.
    val elevation by animateDpAsState(
        targetValue = if (isPressed) 2.dp else 6.dp,
        label = "buttonElevation"
    )

    // scale comes after size, so layout still reserves 64dp while only the drawing shrinks.
    Card(
        modifier = Modifier
            .size(64.dp)
            .scale(scale),
        shape = CircleShape,
        colors = CardDefaults.cardColors(containerColor = buttonColor),
        elevation = CardDefaults.cardElevation(defaultElevation = elevation)
    ) {
        // The click area fills the card and has indication set to null, so press feedback comes
        // only from the animations. With enabled false, onPinButtonClick never runs.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    onClick = onPinButtonClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // Text takes precedence, so the icon is ignored when both are given.
            if (text != null) {
                Text(
                    text = text,
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            } else if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = Color.White
                )
            }
        }
    }
}
