/*
 * Shows a modal delivery-order form over a dimmed backdrop. It collects a customer, phone, alias,
 * address and reference, and can send the order through WaiterViewModel. FormDeliveryDialog owns
 * every form field as remembered MutableState and hands that state to FormDeliveryContent. Typing
 * three or more characters into the client field starts a server search through
 * PersonsDeliveryViewModel, and the results are then filtered locally. sendDeliveryOrder checks
 * the required fields, points the API service at the saved domain, and forwards the order.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.models.api.AddressCustomer
import com.talsadex.talsadex_food.models.api.PersonsDeli
import com.talsadex.talsadex_food.ui.maintenance.persons.FormPerson
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.PersonTablesViewModel
import com.talsadex.talsadex_food.viewModel.PersonsDeliveryViewModel
import com.talsadex.talsadex_food.viewModel.WaiterViewModel

/**
 * The modifier sizes only the Card, while the black backdrop always fills the screen. A null
 * tableId is turned into "" before it reaches the content.
 */
@Composable
fun FormDeliveryDialog(
    onDismiss: () -> Unit,
        modifier: Modifier,
    waiterViewModel: WaiterViewModel,
    tableId : String?,
    isDelivery: Boolean,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    val context = LocalContext.current
    // viewModel() returns instances that outlive recomposition, so search results and lookup
    // tables are not refetched on every redraw.
    val personsDeliveryViewModel: PersonsDeliveryViewModel = viewModel()
    val personTablesViewModel: PersonTablesViewModel = viewModel()
    // The token is read from "app_prefs" each time it is needed rather than stored once, so every
    // search or submit uses whatever value is saved at that moment.
    val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // When true, the FormPerson overlay is drawn inside the same Box, on top of the card.
    val showPersonForm = remember { mutableStateOf(false) }
    // Main client state
    var clientState = remember { mutableStateOf("") }
    // These four fields are cleared together by the effect below whenever the client field becomes
    // empty.
    val phoneState = remember { mutableStateOf("") }
    val aliasState = remember { mutableStateOf("") }
    val addressState = remember { mutableStateOf("") }
    val referenceState = remember { mutableStateOf("") }
    // Other vals
    val noAddress = remember { mutableStateOf(false) }
    val orderPayment = remember { mutableStateOf(false) }
    val orderProcess = remember { mutableStateOf(false) }
    val orderPaymentProcess = remember { mutableStateOf(false) }
    // Address selector vals
    val customerAddresses = remember { mutableStateOf<List<AddressCustomer>>(emptyList()) }
    val selectedPerson = remember { mutableStateOf<PersonsDeli?>(null) }
    // Header client expand vals
    var isExpanded = remember { mutableStateOf(false) }
    // Api Response and table
    val sendingOrder = waiterViewModel.isSendingOrder
    // collectAsState recomposes on every new emission of the search results, which in turn re-keys
    // filteredPersons.
    val personsDeliveryState by personsDeliveryViewModel.personsDelivery.collectAsState()
    // Obterner datos formulario cliente
    val personTablesState = personTablesViewModel.personTables.observeAsState()
    // Loop data para formulario de cliente
    val countries = personTablesState.value?.countries ?: emptyList()
    val departments = personTablesState.value?.departments ?: emptyList()
    val provinces = personTablesState.value?.provinces ?: emptyList()
    val districts = personTablesState.value?.districts ?: emptyList()
    val identityDocumentTypes = personTablesState.value?.identity_document_types ?: emptyList()
    // Filter de clientes
    val filteredPersons = remember(clientState.value, personsDeliveryState) {
        if (clientState.value.length >= 3) {
            personsDeliveryState.filter { person ->
                person.name.contains(clientState.value, ignoreCase = true) ||
                        person.number.contains(clientState.value, ignoreCase = true)
            }
        } else {
            emptyList()
        }
    }
    // Direccines
    val uniqueTelephones = remember(customerAddresses.value) {
        customerAddresses.value.map { it.telephone }.distinct()
    }
    val uniqueAliases = remember(customerAddresses.value) {
        customerAddresses.value.map { it.alias }.distinct()
    }
    val uniqueAddresses = remember(customerAddresses.value) {
        customerAddresses.value.map { it.address }.distinct()
    }
    val uniqueReferences = remember(customerAddresses.value) {
        customerAddresses.value.map { it.reference }.distinct()
    }
    // Cargar datos del formulario de cliente si hay token y dominio
    LaunchedEffect(Unit) {
        val token = sharedPref.getString("token", "") ?: ""
        val fqdn = getSavedFqdn(context) ?: ""
        if (token.isNotEmpty() && fqdn.isNotEmpty()) {
            personTablesViewModel.RecordsTables(token, fqdn)
        }
    }
    // Efect que se dispara cuando clientState cambia
    LaunchedEffect(clientState.value) {
        if (clientState.value.length >= 3) {
            val token = sharedPref.getString("token", "") ?: ""
            val fqdn = getSavedFqdn(context) ?: ""
            personsDeliveryViewModel.recordsPersonsDelivery(token, fqdn, clientState.value)
        } else {
            personsDeliveryViewModel.reset()
        }
    }
    // Limpiar datos del cliente cuando el campo queda vacio
    LaunchedEffect(clientState.value) {
        if (clientState.value.isEmpty()) {
            customerAddresses.value = emptyList()
            selectedPerson.value = null
            phoneState.value = ""
            aliasState.value = ""
            addressState.value = ""
            referenceState.value = ""
        }
    }
    // Efect para cerrar el menu de clientes cuando no hay resultados
    LaunchedEffect(filteredPersons) {
        if (filteredPersons.isEmpty()) {
            isExpanded.value = false
        }
    }
    val dialogShape = RoundedCornerShape(16.dp)
    val dialogElevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
    val dialogColors = CardDefaults.cardColors(containerColor = Color.White)
    // Centrar el Dialog
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f)),
        contentAlignment = Alignment.Center
    )
    {
        // Formulario de delivery
        Card(
            modifier = modifier,
            shape = dialogShape,
            colors = dialogColors,
            elevation = dialogElevation,
        )
        {
            // The arguments are positional, so their order must match FormDeliveryContent's
            // parameters exactly. Several of them are MutableState<String>, so a swap would still
            // compile but write to the wrong field.
            FormDeliveryContent(
                onDismiss,
                customerAddresses,
                addressState,
                uniqueAddresses,
                referenceState,
                uniqueReferences,
                onError,
                sharedPref,
                context,
                waiterViewModel,
                tableId ?: "",
                isDelivery,
                onSuccess,
                filteredPersons,
                isExpanded,
                clientState,
                personsDeliveryViewModel,
                selectedPerson,
                phoneState,
                aliasState,
                showPersonForm,
                uniqueTelephones,
                uniqueAliases,
                sendingOrder
            )
        }

        //Formulario de cliente
        if (showPersonForm.value) {
            // The token is read when the overlay composes and is shared by the form and its reload
            // callback.
            val token = sharedPref.getString("token", "") ?: ""
            FormPerson (
                countries = countries,
                departments = departments,
                provinces = provinces,
                districts = districts,
                identityDocumentTypes = identityDocumentTypes,
                onCancelar = { showPersonForm.value = false },
                token = token,
                itemKey = 0,
                onRecargar = {
                    if (clientState.value.length >= 3) {
                        personsDeliveryViewModel.recordsPersonsDelivery(token,
                            getSavedFqdn(context) ?: "",
                            clientState.value
                        )
                    }
                },
                onSuccess = { newClient ->
                    // Actualizar el clienteState con el nuevo cliente
                    clientState.value = newClient.name
                    showPersonForm.value = false // Cerrar el formulario
                },
                modifier = Modifier.fillMaxWidth(0.4f).fillMaxHeight(0.9f)
            )

        }

    }
}

/**
 * The checks run in the order client, address, phone. The first empty field reports its message
 * and returns without touching the view model, while alias and reference may be empty.
 */
fun sendDeliveryOrder(
    clienteState: MutableState<String>,
    onError: (String) -> Unit,
    direccionState: MutableState<String>,
    numeroState: MutableState<String>,
    prefs: SharedPreferences,
    context: Context,
    waiterViewModel: WaiterViewModel,
    aliasState: MutableState<String>,
    tableid : String?,
    referenciaState: MutableState<String>,
    selectedPerson: MutableState<PersonsDeli?>,
    isToCarry: Boolean,
    onSuccess: () -> Unit,
    onDismiss: () -> Unit
)
{
    // Validar campos requeridos
    if (clienteState.value.isEmpty()) {
        onError("Debe seleccionar un cliente")
        return
    }
    if (direccionState.value.isEmpty()) {
        onError("La dirección de entrega es requerida")
        return
    }
    if (numeroState.value.isEmpty()) {
        onError("El número de teléfono es requerido")
        return
    }
    // A missing token becomes "", and a null tenant is also passed as "" to initializeApiService
    // before sending.
    val token = prefs.getString("token", "") ?: ""
    val tenant = getSavedFqdn(context)
    waiterViewModel.initializeApiService(tenant ?: "")
    // A null or non-numeric tableid becomes 0, so "12" sends 12 and "" sends 0. customerId is 0
    // when no person was picked, for example when a name was typed but not selected. mozoId is
    // always null here.
    waiterViewModel.sendOrderDelivery(
        token = token,
        reference = referenciaState.value,
        isToCarry = isToCarry,
        tableid = tableid?.toIntOrNull() ?: 0,
        mozoId = null,
        deliveryAdress = direccionState.value,
        ref = aliasState.value,
        customerId = selectedPerson.value?.id ?: 0,
        telephone = numeroState.value,
            onSuccess = {
            onSuccess()
            onDismiss()
        },
            onError = { error ->
                onError(error)
            }
    )
}
