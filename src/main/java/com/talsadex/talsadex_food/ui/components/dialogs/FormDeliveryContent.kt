/*
 * Renders the delivery-details part of a dialog as a Compose column with a gradient header, a
 * customer search dropdown, phone and alias fields, address and reference fields, and a send
 * button. Every piece of form data is a MutableState or State owned by the caller, and this
 * composable only reads and writes those objects. Picking a customer from the dropdown sets
 * selectedPerson, clienteState and customerAddresses, and copies the first address into the phone,
 * alias, street and reference states. Typing in the search box undoes part of that by clearing
 * selectedPerson, customerAddresses, phone and alias. Whether customerAddresses is empty decides,
 * for each of the four lower fields, if a suggestion selector or a plain text field is shown.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import com.talsadex.talsadex_food.models.api.AddressCustomer
import com.talsadex.talsadex_food.models.api.PersonsDeli
import com.talsadex.talsadex_food.ui.components.SelectorEditableTarjeta
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.viewModel.PersonsDeliveryViewModel
import com.talsadex.talsadex_food.viewModel.WaiterViewModel

/**
 * OptIn is needed because ExposedDropdownMenuBox and menuAnchor are experimental Material 3 APIs.
 * The function is an extension on ColumnScope, so it can only be called inside a Column.
 * filteredPersons and the four ...Unicos suggestion lists come in already computed; this code does
 * not filter or deduplicate them. prefs, context, waiterViewModel, tableid, isToCarry and
 * onSuccess are not read here and are only forwarded to sendDeliveryOrder. onDismiss is both the
 * close button's action and another argument to that call.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ColumnScope.FormDeliveryContent(
    onDismiss: () -> Unit,

    customerAddresses: MutableState<List<AddressCustomer>>,

    direccionState: MutableState<String>,
    direccionesUnicas: List<String>,
    referenciaState: MutableState<String>,
    referenciasUnicas: List<String>,
    onError: (String) -> Unit,

    prefs: SharedPreferences,
    context: Context,
    waiterViewModel: WaiterViewModel,
    tableid: String,
    isToCarry: Boolean,
    onSuccess: () -> Unit,

    filteredPersons: List<PersonsDeli>,
    isExpanded: MutableState<Boolean>,
    clienteState: MutableState<String>,
    personsDeliveryViewModel: PersonsDeliveryViewModel,
    selectedPerson: MutableState<PersonsDeli?>,
    numeroState: MutableState<String>,
    aliasState: MutableState<String>,
    showFormPerson: MutableState<Boolean>,
    numerosUnicos: List<String>,
    aliasUnicos: List<String>,
    isSendingOrder: State<Boolean>,

    ) {

    // The outer Column wraps its height, so the dialog grows with its content. It stacks two
    // children: the gradient header box and the padded form column.
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
// Header con gradiente
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            Color(0xFF073F68),
                            Color(0xFF0157A8)
                        )
                    )
                )
                .padding(20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The header column holds the title row and then a 12dp Spacer. That Spacer adds room
            // below the title inside the gradient, on top of the box's 20dp padding.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With SpaceBetween, the title column on the left takes the weighted width and the
                // close button sits at the far end.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the title all the width the 44dp close button does not use.
                    // A long title wraps inside that space instead of pushing the button out of
                    // the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Datos de entrega",
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )
                    }
                    // The click calls onDismiss directly and touches none of the form states, so
                    // closing the dialog leaves the caller's values as they were.
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier
                            .size(44.dp)
                            .background(Color.White.copy(alpha = 0.2f), CircleShape)
                    ) {
                        // The 24dp icon sits inside a 44dp circular button whose background is
                        // white at 20% alpha.
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "Cerrar",
                            tint = Color.White,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }
                // This gap sits inside the gradient, so it lengthens the header rather than
                // separating it from the form.
                Spacer(modifier = Modifier.height(12.dp))
            }
        }
        // Contenido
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
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF073F68),
                modifier = Modifier.padding(bottom = 12.dp)
            )
            // The search dropdown takes the weighted width of this row, and the fixed 48dp
            // add-customer button takes the rest, 8dp apart.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The dropdown opens only when all three checks hold at the moment the box asks to
                // expand. For example, "An" with five matches stays closed because its length is
                // 2. "Ana" with no matches also stays closed. "Ana" with two matches opens. A
                // request to close always succeeds, because `it` is false.
                ExposedDropdownMenuBox(
                    expanded = isExpanded.value,
                    onExpandedChange = {
                        // Solo expandir si hay resultados válidos y texto válido
                        isExpanded.value =
                            it && filteredPersons.isNotEmpty() && clienteState.value.length >= 3
                    },
                    modifier = Modifier.weight(1f)
                ) {
                    // While the view model's isLoading flow emits true, the field shows an empty
                    // string and is disabled. clienteState itself is not cleared, so the typed
                    // text comes back once loading turns false. Each keystroke drops the selected
                    // person, empties customerAddresses, and clears phone and alias.
                    // direccionState and referenciaState keep their values, so a street filled
                    // from an earlier pick stays after the search text changes. Emptying
                    // customerAddresses also switches the lower fields back to plain text fields.
                    // The menuAnchor of type PrimaryEditable makes this field the anchor the menu
                    // attaches to while keeping it typeable.
                    OutlinedTextField(
                        value = if (personsDeliveryViewModel.isLoading.collectAsState().value) "" else clienteState.value,
                        onValueChange = {

                            clienteState.value = it
                            selectedPerson.value = null

                            // Limpiar campos relacionados
                            customerAddresses.value = emptyList()
                            numeroState.value = ""

                            aliasState.value = ""

                        },
                        label = {
                            Text(
                                "Buscar Cliente",
                                style = MaterialTheme.typography.bodySmall
                            )
                        },
                        placeholder = { Text("Escribe al menos 3 caracteres...") },
                        modifier = Modifier.menuAnchor(type = MenuAnchorType.PrimaryEditable,enabled = true).fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        textStyle = MaterialTheme.typography.bodySmall,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        trailingIcon = {
                            if (isExpanded.value) {
                                // The arrow only mirrors isExpanded. It has no click handler of
                                // its own, so opening and closing still go through
                                // onExpandedChange.
                                Icon(
                                    Icons.Default.KeyboardArrowUp,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp)
                                )
                            } else {
                                // A null contentDescription keeps both arrow icons out of
                                // accessibility announcements.
                                Icon(
                                    Icons.Default.KeyboardArrowDown,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                        },
                        enabled = !personsDeliveryViewModel.isLoading.collectAsState().value,
                        readOnly = false
                    )

                    // exposedDropdownSize with matchAnchorWidth makes the menu exactly as wide as
                    // the search field above it. onDismissRequest, for example a tap outside the
                    // menu, only sets isExpanded to false.
                    ExposedDropdownMenu(
                        expanded = isExpanded.value,
                        onDismissRequest = { isExpanded.value = false },
                        modifier = Modifier.exposedDropdownSize(matchAnchorWidth = true)
                    ) {
                        // The branches are tested in order. Because the length check comes first,
                        // a query shorter than 3 characters shows the hint even when
                        // filteredPersons still holds entries from an earlier query.
                        when {
                            // This hint item is disabled and has an empty onClick, so tapping it
                            // neither selects anything nor closes the menu.
                            clienteState.value.length < 3 -> {
                                // Mostrar mensaje informativo
                                DropdownMenuItem(
                                    text = {
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Icon(
                                                Icons.Default.Info,
                                                contentDescription = null,
                                                modifier = Modifier.size(16.dp),
                                                tint = Color.Gray
                                            )
                                            Spacer(modifier = Modifier.width(8.dp))
                                            Text(
                                                "Escribe al menos 3 caracteres para buscar",
                                                style = MaterialTheme.typography.bodySmall,
                                                color = Color.Gray
                                            )
                                        }
                                    },
                                    onClick = {},
                                    enabled = false
                                )
                            }

                            // This is reached only when the query has at least 3 characters and
                            // the list is empty. Like the hint, it is a disabled item that cannot
                            // be picked.
                            filteredPersons.isEmpty() -> {
                                DropdownMenuItem(
                                    text = {
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Icon(
                                                Icons.Default.Info,
                                                contentDescription = null,
                                                modifier = Modifier.size(16.dp),
                                                tint = Color.Gray
                                            )
                                            Spacer(modifier = Modifier.width(8.dp))
                                            Text(
                                                "No se encontraron clientes",
                                                style = MaterialTheme.typography.bodySmall,
                                                color = Color.Gray
                                            )
                                        }
                                    },
                                    onClick = {},
                                    enabled = false
                                )
                            }

                            else -> {
                                // One item is shown per entry, in the order of filteredPersons.
                                // Duplicate entries appear as duplicate rows, and picking either
                                // one runs the same selection.
                                filteredPersons.forEach { person ->
                                    DropdownMenuItem(
                                        text = {
                                            Row(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .padding(vertical = 4.dp),
                                                verticalAlignment = Alignment.CenterVertically,
                                                horizontalArrangement = Arrangement.spacedBy(12.dp)
                                            ) {
                                                // Avatar simple con iniciales
                                                Box(
                                                    modifier = Modifier
                                                        .size(32.dp)
                                                        .background(
                                                            color = Color(0xFF073F68).copy(alpha = 0.1f),
                                                            shape = CircleShape
                                                        ),
                                                    contentAlignment = Alignment.Center
                                                ) {
                                                    // take(2) takes the first two characters of the
                                                    // whole name, not the first letter of each word.
                                                    // "juan pérez" shows "JU", a one-letter name shows
                                                    // one letter, and an empty name leaves the circle
                                                    // blank.
                                                    Text(
                                                        text = person.name.take(2).uppercase(),
                                                        color = Color(0xFF073F68),
                                                        fontSize = 12.sp,
                                                        fontWeight = FontWeight.Bold
                                                    )
                                                }
                                                // Solo nombre
                                                Column(modifier = Modifier.weight(1f)) {
                                                    // The full name takes the remaining row width after
                                                    // the 32dp avatar and the 12dp spacing.
                                                    Text(
                                                        text = person.name,
                                                        fontWeight = FontWeight.SemiBold,
                                                        style = MaterialTheme.typography.bodySmall
                                                    )
                                                }
                                            }
                                        },
                                        onClick = {
                                            selectedPerson.value = person
                                            isExpanded.value = false
                                            // Llenar campos principales
                                            clienteState.value = person.name
                                            customerAddresses.value = person.addressesCustomer

                                            // Llenar con la primera dirección disponible
                                            if (person.addressesCustomer.isNotEmpty()) {
                                                // Only the first address fills the form. A person
                                                // with an empty address list leaves phone, alias,
                                                // street and references unchanged.
                                                val firstAddress = person.addressesCustomer.first()
                                                // customerAddresses is set before these writes in
                                                // the same click. On the next recomposition, all
                                                // four lower fields have switched to selectors and
                                                // already show this first address's values.
                                                numeroState.value = firstAddress.telephone
                                                aliasState.value = firstAddress.alias
                                                direccionState.value = firstAddress.address
                                                referenciaState.value = firstAddress.reference
                                            }
                                        },



                                        )
                                }
                            }
                        }
                    }

                }
                // Botón agregar cliente
                IconButton(
                    onClick = { showFormPerson.value = true },
                    modifier = Modifier
                        .size(48.dp)
                        .background(
                            Color(0xFF073F68).copy(alpha = 0.1f),
                            CircleShape
                        )
                ) {
                    // The button only sets showFormPerson to true. Anything that opens in response
                    // depends on the caller reading that flag. No search or form state is cleared
                    // here.
                    Icon(
                        Icons.Default.PersonAdd,
                        contentDescription = "Agregar cliente",
                        tint = Color(0xFF073F68),
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
            // This starts the contact section, which holds the phone and alias fields side by
            // side.
            Spacer(modifier = Modifier.height(12.dp)) // Sección Información de Contacto
            Text(
                text = "Información de Contacto",
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF073F68),
                modifier = Modifier.padding(bottom = 12.dp)
            )
            // Both fields get weight(1f), so they split the row width equally after the 12dp
            // Spacer between them. Top alignment keeps their labels level even when the two
            // components differ in height.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {

                // The choice depends only on customerAddresses, not on selectedPerson. A picked
                // person with zero addresses leaves customerAddresses empty, so the phone stays a
                // plain text field. In that case it keeps its old value, since the first-address
                // fill was skipped.
                if (customerAddresses.value.isNotEmpty()) {
                    SelectorEditableTarjeta(
                        value = numeroState.value,
                        onValueChange = { numeroState.value = it },
                        label = "Teléfono",
                        sugerencias = numerosUnicos,
                        placeholder = "Número de contacto",
                        leadingIcon = Icons.Default.Phone,
                        required = true,
                        modifier = Modifier.weight(1f)

                    )
                } else {
                    // Campo 2: Número telefónico personalizado
                    TextFieldTarjeta(
                        value = numeroState.value,
                        onValueChange = { numeroState.value = it },
                        label = "Teléfono",
                        placeholder = "Número de contacto",
                        leadingIcon = { Icon(Icons.Default.Phone, null, tint = Color(0xFF073F68)) },
                        required = true,
                        modifier = Modifier.weight(1f)
                    )
                }

                // A fixed 12dp gap that the two weighted fields around it do not share.
                Spacer(modifier = Modifier.width(12.dp))

                // The same switch as for the phone. With addresses present, the selector is
                // offered aliasUnicos as suggestions. Otherwise the text field accepts any alias,
                // and both variants are marked required.
                if (customerAddresses.value.isNotEmpty()) {
                    SelectorEditableTarjeta(
                        value = aliasState.value,
                        onValueChange = { aliasState.value = it },
                        label = "Alias",
                        sugerencias = aliasUnicos,
                        placeholder = "Ej: Casa, Trabajo",
                        leadingIcon = Icons.Default.LocationOn,
                        required = true,
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    // Campo 4: Alias personalizado
                    TextFieldTarjeta(
                        value = aliasState.value,
                        onValueChange = { aliasState.value = it },
                        label = "Alias",
                        placeholder = "Ej: Casa, Trabajo",
                        leadingIcon = {
                            Icon(
                                Icons.Default.LocationOn,
                                null,
                                tint = Color(0xFF073F68)
                            )
                        },
                        required = true,
                        modifier = Modifier.weight(1f)
                    )
                }

            }
            // This separates the contact row from the delivery address section below it.
            Spacer(modifier = Modifier.height(12.dp))

            // Sección Dirección
            Text(
                text = "Dirección de Entrega",
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF073F68),
                modifier = Modifier.padding(bottom = 12.dp)
            )
            // The street switches between a selector suggesting direccionesUnicas and a free text
            // field, on the same customerAddresses test as the contact fields. It takes the full
            // width rather than sharing a row.
            if (customerAddresses.value.isNotEmpty()) {
                // Selector editable de direcciones
                SelectorEditableTarjeta(
                    value = direccionState.value,
                    onValueChange = { direccionState.value = it },
                    label = "Dirección completa",
                    sugerencias = direccionesUnicas,
                    placeholder = "Ingresa la dirección de entrega",
                    leadingIcon = Icons.Default.Home,
                    required = true,
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                // Campo personalizado cuando el cliente no tiene direcciones
                TextFieldTarjeta(
                    value = direccionState.value,
                    onValueChange = { direccionState.value = it },
                    label = "Dirección completa",
                    placeholder = "Ingresa la dirección de entrega",
                    leadingIcon = { Icon(Icons.Default.Home, null, tint = Color(0xFF073F68)) },
                    required = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // This separates the street field from the references field below it.
            Spacer(modifier = Modifier.height(12.dp))
            // References are marked not required in both branches. Only the plain text branch
            // below sets minLines = 2; the selector branch passes no line count.
            if (customerAddresses.value.isNotEmpty()) {
                SelectorEditableTarjeta(
                    value = referenciaState.value,
                    onValueChange = { referenciaState.value = it },
                    label = "Referencias adicionales",
                    sugerencias = referenciasUnicas,
                    placeholder = "Ej: Color de casa, puntos de referencia",
                    leadingIcon = Icons.Default.Info,
                    required = false,
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                // This free text field is shown when the customer has no stored addresses, or when
                // the search text has changed since the last pick.
                TextFieldTarjeta(
                    value = referenciaState.value,
                    onValueChange = { referenciaState.value = it },
                    label = "Referencias adicionales",
                    placeholder = "Ej: Color de casa, puntos de referencia",
                    leadingIcon = { Icon(Icons.Default.Info, null, tint = Color(0xFF073F68)) },
                    required = false,
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The send button below passes every form state plus the forwarded parameters to
            // sendDeliveryOrder; the form itself checks nothing before that call. Both enabled and
            // the container color read isSendingOrder. While it is true, clicks are ignored and
            // the second color value is used, which blocks a second send until the caller resets
            // the flag.
            Spacer(modifier = Modifier.height(16.dp))
            // Botón enviar
            Button(
                onClick = {
                    sendDeliveryOrder(
                        clienteState = clienteState,
                        onError = onError,
                        direccionState = direccionState,
                        numeroState = numeroState,
                        prefs = prefs,
                        context = context,
                        waiterViewModel = waiterViewModel,
                        referenciaState = referenciaState,
                        tableid = tableid,
                        aliasState = aliasState,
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
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (!isSendingOrder.value)
                        Color(0xFF073F68)
                    else
                        Color(0xFF6B6B6B),
                    contentColor = Color.White
                ),
                elevation = ButtonDefaults.buttonElevation(
                    defaultElevation = 4.dp,
                    pressedElevation = 2.dp
                )
            ) {
                // The centered full-width row keeps the cross-faded content in the middle of the
                // 54dp button in both states.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Crossfade keys on isSendingOrder.value and fades over 200 ms. Its lambda
                    // receives the state being drawn as isLoading, so during a switch both the
                    // sending content and the ready content render briefly, overlapped.
                    Crossfade(
                        targetState = isSendingOrder.value,
                        animationSpec = tween(durationMillis = 200),
                        label = "ButtonTextAnimation"
                    ) { isLoading ->
                        if (isLoading) {
                            // Estado: Enviando pedido
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                // The 18dp spinner matches the size of the send icon in the other
                                // state, and the button's fixed 54dp height keeps its size the
                                // same either way.
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp
                                )
                                // This gives the spinner 12dp of space before the text, wider than
                                // the 8dp next to the send icon.
                                Spacer(modifier = Modifier.width(12.dp))
                                // Color is not set, so the text takes the button's white content
                                // color.
                                Text(
                                    "Enviando pedido...",
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        } else {
                            // Estado: Listo para enviar
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                // Unlike the spinner, this icon has a content description, so
                                // screen readers announce it in the ready state.
                                Icon(
                                    Icons.Default.Send,
                                    contentDescription = "Enviar",
                                    modifier = Modifier.size(18.dp),
                                    tint = Color.White
                                )
                                // An 8dp gap separates the icon from the label in the ready state.
                                Spacer(modifier = Modifier.width(8.dp))
                                // This label is shown only while isSendingOrder is false, which is
                                // also the only time the button accepts clicks.
                                Text(
                                    "Enviar",
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
