package com.talsadex.talsadex_food.ui.components.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MenuAnchorType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.talsadex.talsadex_food.models.api.AddressCustomer
import com.talsadex.talsadex_food.models.api.PersonsDeli
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.viewModel.PersonsDeliveryViewModel

/**
 * Contenido del ExposedDropdownMenuBox para búsqueda de cliente
 */
@Composable
private fun ExposedDropdownMenuBoxScope.ClienteSearchDropdownContent(
    clienteState: MutableState<String>,
    filteredPersons: List<PersonsDeli>,
    isExpanded: MutableState<Boolean>,
    personsDeliveryViewModel: PersonsDeliveryViewModel,
    selectedPerson: MutableState<PersonsDeli?>,
    customerAddresses: MutableState<List<AddressCustomer>>,
    numeroState: MutableState<String>,
    aliasState: MutableState<String>,
    direccionState: MutableState<String>,
    referenciaState: MutableState<String>
) {
    // onValueChange only records whether the text has at least 3 characters; the menu also checks
    // the filteredPersons list of the current composition, so it follows the results for the text
    // just typed. For example, "ab" always closes the menu, while "abc" shows it once it has results.
    TextFieldTarjeta(
        value = clienteState.value,
        onValueChange = { nuevoValor ->
            clienteState.value = nuevoValor

            // Mostrar sugerencias SOLO si hay más de 2 caracteres Y hay persons
            isExpanded.value = nuevoValor.length >= 3
        },
        label = "Buscar cliente",
        modifier = Modifier.Companion
            .fillMaxWidth()
            .menuAnchor(MenuAnchorType.PrimaryEditable),
        placeholder = "Ingresa al menos 3 caracteres",
        singleLine = true,
        trailingIcon = {
            ClienteSearchResults(
                clienteState,
                personsDeliveryViewModel,
                selectedPerson,
                customerAddresses,
                numeroState,
                aliasState,
                direccionState,
                referenciaState,
                isExpanded
            )
        }
    )

    // Dismissing only collapses the menu. The typed search text and any selected person stay as
    // they are, so reopening depends on the next edit.
    ExposedDropdownMenu(
        expanded = isExpanded.value && filteredPersons.isNotEmpty(),
        onDismissRequest = { isExpanded.value = false },
        modifier = Modifier.Companion.background(Color.White),
        content = {
            ClienteSuggestionsMenuContent(
                clienteState,
                filteredPersons,
                isExpanded,
                selectedPerson,
                customerAddresses,
                numeroState,
                aliasState,
                direccionState,
                referenciaState,
            )
        }
    )
}
