/*
 * Renders the delivery-details form: a header with a close button, a client search field with a
 * suggestion menu, phone and alias fields, an address field, a references field and a send button.
 * FormDeliveryContent holds no state of its own. Every value it shows or edits lives in
 * MutableState holders passed in by the caller, so the caller and the form work on the same
 * values. FormDeliveryClienteMenu runs the search and the selection. Choosing a client fills
 * customerAddresses, and that list decides whether each contact and address field is shown as a
 * selector with prefilled options or as a plain text field. The send button hands all the states
 * and callbacks to sendDeliveryOrder and stays disabled while isSendingOrder is true.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talsadex.talsadex_food.models.api.AddressCustomer
import com.talsadex.talsadex_food.models.api.PersonsDeli
import com.talsadex.talsadex_food.viewModel.PersonsDeliveryViewModel
import com.talsadex.talsadex_food.viewModel.WaiterViewModel

/**
 * The fields that hold a MutableState are both read and written by Content and by the client menu,
 * so any change made here shows up in the caller's state. The plain lists (direccionesUnicas,
 * referenciasUnicas, numerosUnicos, aliasUnicos) are read only as dropdown options, and only while
 * customerAddresses is non-empty. isSendingOrder is a read-only State, so this class can only
 * observe it and never resets it.
 */
internal class FormDeliveryContent(
    private val onDismiss: () -> Unit,
    private val customerAddresses: MutableState<List<AddressCustomer>>,
    private val direccionState: MutableState<String>,
    private val direccionesUnicas: List<String>,
    private val referenciaState: MutableState<String>,
    private val referenciasUnicas: List<String>,
    private val onError: (String) -> Unit,
    private val prefs: android.content.SharedPreferences,
    private val context: android.content.Context,
    private val waiterViewModel: WaiterViewModel,
    private val tableId: String,
    private val isToCarry: Boolean,
    private val onSuccess: () -> Unit,
    private val filteredPersons: List<PersonsDeli>,
    private val isExpanded: MutableState<Boolean>,
    private val clienteState: MutableState<String>,
    private val personsDeliveryViewModel: PersonsDeliveryViewModel,
    private val selectedPerson: MutableState<PersonsDeli?>,
    private val numeroState: MutableState<String>,
    private val aliasState: MutableState<String>,
    private val showFormPerson: MutableState<Boolean>,
    private val numerosUnicos: List<String>,
    private val aliasUnicos: List<String>,
    private val isSendingOrder: androidx.compose.runtime.State<Boolean>
) {
    /**
     * A member extension on ColumnScope, so it can only be called where a FormDeliveryContent
     * instance and a ColumnScope receiver are both in scope, for example with(form) { Content() }
     * inside a Column. The body lays out two stacked blocks: the gradient header and the padded
     * form content.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // HEADER
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(Color(0xFF073F68), Color(0xFF0157A8))
                        )
                    )
                    .padding(20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Inner column of the header. The trailing 12dp spacer adds space below the title
                // row inside the gradient.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Fila con título e icono de cerrar
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) takes all the row width the close button does not use, which
                        // pins the button to the right edge even when the title is long.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = "Datos de entrega",
                                color = Color.White,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        // Calls onDismiss directly. No state is cleared here, so whatever the user
                        // typed stays in the caller's states after the form is closed.
                        IconButton(
                            onClick = onDismiss,
                            modifier = Modifier
                                .size(44.dp)
                                .background(Color.White.copy(alpha = 0.2f), CircleShape)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "Cerrar",
                                tint = Color.White,
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                }
            }

            // CONTENIDO
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Sección Cliente
                Text(
                    text = "Información del Cliente",
                    color = Color(0xFF073F68),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(bottom = 12.dp)
                )

                // Campo de Cliente (ExposedDropdownMenu estilizado)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The menu opens only when three things are true: an open was requested, there
                    // are matching persons, and the query is at least 3 characters long. A close
                    // request (it == false) always sets the flag to false. For example, typing
                    // "An" with matches keeps the menu closed, and "Ana" with one match opens it.
                    ExposedDropdownMenuBox(
                        expanded = isExpanded.value,
                        onExpandedChange = {
                            isExpanded.value =
                                it && filteredPersons.isNotEmpty() && clienteState.value.length >= 3
                        },
                        modifier = Modifier.weight(1f)
                    ) {
                        // Called inside the ExposedDropdownMenuBox scope, so its menuAnchor and
                        // ExposedDropdownMenu attach to this box. It writes to the same states
                        // this class reads below.
                        FormDeliveryClienteMenu(
                            filteredPersons = filteredPersons,
                            isExpanded = isExpanded,
                            clienteState = clienteState,
                            personsDeliveryViewModel = personsDeliveryViewModel,
                            selectedPerson = selectedPerson,
                            customerAddresses = customerAddresses,
                            numeroState = numeroState,
                            aliasState = aliasState,
                            direccionState = direccionState,
                            referenciaState = referenciaState
                        )
                    }

                    // Botón + para agregar nuevo cliente
                    IconButton(
                        onClick = { showFormPerson.value = true },
                        modifier = Modifier
                            .size(48.dp)
                            .background(Color(0xFF073F68).copy(alpha = 0.1f), CircleShape)
                    ) {
                        // The surrounding button only sets showFormPerson to true. Nothing in this
                        // class reads that flag, so the caller decides what opens in response.
                        Icon(
                            imageVector = Icons.Default.Add,
                            contentDescription = "Agregar cliente",
                            tint = Color(0xFF073F68),
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Sección Contacto
                Text(
                    text = "Información de Contacto",
                    color = Color(0xFF073F68),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(bottom = 12.dp)
                )

                // Fila de inputs de contacto
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // This same switch is used for all four fields. Once a client with saved
                    // addresses is chosen, customerAddresses is non-empty and the field becomes a
                    // selector offering numerosUnicos. Otherwise it is a plain text field. Both
                    // branches read and write numeroState, so a typed value survives the switch.
                    if (customerAddresses.value.isNotEmpty()) {
                        SelectorEditableTarjeta(
                            valor = numeroState.value,
                            onValorChange = { numeroState.value = it },
                            etiqueta = "Teléfono",
                            opciones = numerosUnicos,
                            modifier = Modifier.weight(1f),
                            placeholder = "Número de contacto",
                            iconoNormal = Icons.Default.Phone,
                            singleLine = true
                        )
                    } else {
                        // Plain-entry branch, used when no client is chosen or the chosen client
                        // has no addresses. The icon is passed as a composable leadingIcon here,
                        // while the selector branch takes it as iconoNormal.
                        TextFieldTarjeta(
                            valor = numeroState.value,
                            onValorChange = { numeroState.value = it },
                            etiqueta = "Teléfono",
                            modifier = Modifier.weight(1f),
                            placeholder = "Número de contacto",
                            singleLine = true,
                            leadingIcon = {
                                Icon(imageVector = Icons.Default.Phone, contentDescription = null)
                            }
                        )
                    }

                    // Fixed 12dp gap between the two weighted fields. Both fields have weight 1f,
                    // so they split the remaining width equally and SpaceBetween has no leftover
                    // space to distribute.
                    Spacer(modifier = Modifier.width(12.dp))

                    // Same rule as the phone field, with aliasUnicos as the options and aliasState
                    // as the shared value.
                    if (customerAddresses.value.isNotEmpty()) {
                        SelectorEditableTarjeta(
                            valor = aliasState.value,
                            onValorChange = { aliasState.value = it },
                            etiqueta = "Alias",
                            opciones = aliasUnicos,
                            modifier = Modifier.weight(1f),
                            placeholder = "Ej: Casa, Trabajo",
                            iconoNormal = Icons.Default.LocationOn,
                            singleLine = true
                        )
                    } else {
                        // Alias entry without options. It writes to the same aliasState that the
                        // selector branch uses.
                        TextFieldTarjeta(
                            valor = aliasState.value,
                            onValorChange = { aliasState.value = it },
                            etiqueta = "Alias",
                            modifier = Modifier.weight(1f),
                            placeholder = "Ej: Casa, Trabajo",
                            singleLine = true,
                            leadingIcon = {
                                Icon(imageVector = Icons.Default.LocationOn, contentDescription = null)
                            }
                        )
                    }
                }

                // Separates the contact row from the address section.
                Spacer(modifier = Modifier.height(12.dp))

                // Sección Dirección
                Text(
                    text = "Dirección de Entrega",
                    color = Color(0xFF073F68),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(bottom = 12.dp)
                )

                // The address selector fills the full width rather than sharing a row, and offers
                // direccionesUnicas when the client has saved addresses.
                if (customerAddresses.value.isNotEmpty()) {
                    SelectorEditableTarjeta(
                        valor = direccionState.value,
                        onValorChange = { direccionState.value = it },
                        etiqueta = "Dirección completa",
                        opciones = direccionesUnicas,
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = "Ingresa la dirección de entrega",
                        iconoNormal = Icons.Default.Home,
                        singleLine = true
                    )
                } else {
                    // Free-text address entry, used while customerAddresses is empty.
                    TextFieldTarjeta(
                        valor = direccionState.value,
                        onValorChange = { direccionState.value = it },
                        etiqueta = "Dirección completa",
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = "Ingresa la dirección de entrega",
                        singleLine = true,
                        leadingIcon = {
                            Icon(imageVector = Icons.Default.Home, contentDescription = null)
                        }
                    )
                }

                // Separates the address field from the references field.
                Spacer(modifier = Modifier.height(12.dp))

                // Sección Referencia
                if (customerAddresses.value.isNotEmpty()) {
                    // References are multi-line in both branches (singleLine = false). Only the
                    // text-field branch below caps the height with maxLines.
                    SelectorEditableTarjeta(
                        valor = referenciaState.value,
                        onValorChange = { referenciaState.value = it },
                        etiqueta = "Referencias adicionales",
                        opciones = referenciasUnicas,
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = "Ej: Color de casa, puntos de referencia",
                        iconoNormal = Icons.Default.Info,
                        singleLine = false
                    )
                } else {
                    // maxLines = 2 limits how tall the field grows. Longer text is still accepted
                    // and stored in referenciaState.
                    TextFieldTarjeta(
                        valor = referenciaState.value,
                        onValorChange = { referenciaState.value = it },
                        etiqueta = "Referencias adicionales",
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = "Ej: Color de casa, puntos de referencia",
                        singleLine = false,
                        maxLines = 2,
                        leadingIcon = {
                            Icon(imageVector = Icons.Default.Info, contentDescription = null)
                        }
                    )
                }

                // Extra 16dp, rather than the 12dp used between sections, before the full-width
                // send button.
                Spacer(modifier = Modifier.height(16.dp))

                // Botón enviar - Se desactiva mientras se envía la orden
                Button(
                    onClick = {
                        sendDeliveryOrder(
                            clienteState = clienteState,
                            onError = onError,
                            direccionState = direccionState,
                            referenciaState = referenciaState,
                            prefs = prefs,
                            context = context,
                            waiterViewModel = waiterViewModel,
                            aliasState = aliasState,
                            tableId = tableId,
                            numeroState = numeroState,
                            selectedPerson = selectedPerson,
                            isToCarry = isToCarry,
                            onSuccess = onSuccess,
                            onDismiss = onDismiss
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp),
                    enabled = !isSendingOrder.value,
                    shape = RoundedCornerShape(12.dp),
                    colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                        containerColor = if (!isSendingOrder.value) Color(0xFF073F68) else Color(0xFF6B6B6B),
                        contentColor = Color.White
                    ),
                    elevation = androidx.compose.material3.ButtonDefaults.buttonElevation(
                        defaultElevation = 4.dp,
                        pressedElevation = 2.dp
                    )
                ) {
                    // The button is disabled and turns gray while isSendingOrder is true, which
                    // blocks a second tap from sending the order twice. It becomes active again
                    // only when the caller's state changes. On click, sendDeliveryOrder receives
                    // the current states plus onError, onSuccess and onDismiss, so validation and
                    // the outcome are handled there. SendButtonContent gets the same flag so its
                    // label can reflect the sending state.
                    SendButtonContent(
                        isSending = isSendingOrder.value
                    )
                }
            }
        }
    }
}

/**
 * Must run inside an ExposedDropdownMenuBox, because it uses that scope's menuAnchor and
 * ExposedDropdownMenu. It does not read search results from the view model. It renders the
 * filteredPersons list it is given, so new results appear only after the caller recomposes with an
 * updated list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.FormDeliveryClienteMenu(
    filteredPersons: List<PersonsDeli>,
    isExpanded: MutableState<Boolean>,
    clienteState: MutableState<String>,
    personsDeliveryViewModel: PersonsDeliveryViewModel,
    selectedPerson: MutableState<PersonsDeli?>,
    customerAddresses: MutableState<List<AddressCustomer>>,
    numeroState: MutableState<String>,
    aliasState: MutableState<String>,
    direccionState: MutableState<String>,
    referenciaState: MutableState<String>
) {

    // PrimaryEditable makes the text field the anchor while keeping it editable, so the user can
    // keep typing with the menu open. Each keystroke stores the text and calls searchClients with
    // the full current query.
    TextField(
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(MenuAnchorType.PrimaryEditable),
        value = clienteState.value,
        onValueChange = {
            clienteState.value = it
            personsDeliveryViewModel.searchClients(it)
        },
        label = { Text("Buscar cliente") },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = "Buscar",
                tint = Color(0xFF073F68)
            )
        },
        colors = androidx.compose.material3.TextFieldDefaults.colors(
            unfocusedIndicatorColor = Color(0xFFE0E0E0),
            focusedIndicatorColor = Color(0xFF073F68),
            focusedContainerColor = Color(0xFFF7F7F7),
            unfocusedContainerColor = Color(0xFFF7F7F7)
        ),
        shape = RoundedCornerShape(12.dp)
    )
    // Requiring a non-empty filteredPersons here as well hides the menu when a new search returns
    // no matches, even if isExpanded is still true.
    ExposedDropdownMenu(
        expanded = isExpanded.value && filteredPersons.isNotEmpty(),
        onDismissRequest = { isExpanded.value = false }
    ) {
        // Each match becomes one menu item showing nombres. Choosing an item records the person,
        // puts their name in the search field and copies their addresses into customerAddresses,
        // which switches the fields above between selectors and text fields. It also closes the
        // menu. Setting clienteState here does not go through onValueChange, so no new search is
        // started.
        filteredPersons.forEach { person ->
            DropdownMenuItem(
                onClick = {
                    selectedPerson.value = person
                    clienteState.value = person.nombres
                    customerAddresses.value = person.addresses
                    isExpanded.value = false
                    if (person.addresses.isNotEmpty()) {
                        // Fields are cleared only when the chosen person has saved addresses, so
                        // the user starts from empty selectors. For example, picking a person with
                        // 2 addresses empties all four fields and shows selectors. Picking a
                        // person with none makes customerAddresses empty, shows plain text fields
                        // and keeps whatever was already typed.
                        numeroState.value = ""
                        aliasState.value = ""
                        direccionState.value = ""
                        referenciaState.value = ""
                    }
                },
                text = { Text(person.nombres) }
            )
        }
    }

}
