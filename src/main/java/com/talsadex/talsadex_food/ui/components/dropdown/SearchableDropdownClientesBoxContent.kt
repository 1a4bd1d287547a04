/*
 * Renders a customer search text field and its dropdown of matches, and must be called inside an
 * ExposedDropdownMenuBox because Content extends that box's scope. The caller owns every state:
 * the query, interaction flag and expanded flag are written here, while the filtered list and
 * loading flag are only read. Typing updates the query and decides whether the menu opens. The
 * menu then shows one of four states: too short, loading, no results or up to five matches.
 * Picking a match reports it, writes it into the field, closes the menu and clears the view
 * model's customer list.
 */
package com.talsadex.talsadex_food.ui.components.dropdown

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MenuAnchorType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.viewModel.SearchCustomerViewModel

@OptIn(ExperimentalMaterial3Api::class)
internal class SearchableDropdownClientesBoxContent(

    private val tipoComprobante: String,

    private val clientesFiltrados: List<Persons>,

    private val searchQuery: MutableState<String>,

    private val hasInteracted: MutableState<Boolean>,

    private val expanded: MutableState<Boolean>,

    private val onClienteSelected: (Persons) -> Unit,

    private val viewModel: SearchCustomerViewModel,

    private val isLoading: State<Boolean>

) {

    @Composable

    fun ExposedDropdownMenuBoxScope.Content() {

        val searchText = searchQuery.value

        // A tipoComprobante of "01" selects the RUC-only wording for both label and placeholder,
        // and every other code gets the generic wording.
        val textFieldLabel = if (tipoComprobante == "01") "Buscar cliente (Solo RUC)" else "Buscar cliente"

        val placeholderText = if (tipoComprobante == "01") "Ingrese RUC o razón social" else "Ingrese documento o nombre"

        // menuAnchor ties the dropdown's position to this field. Refocusing a field that already
        // holds text marks interaction again but does not reopen the menu.
        val textFieldModifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryEditable).onFocusChanged {

            if (it.isFocused) {

                if (searchQuery.value.isNotEmpty()) hasInteracted.value = true

            }

        }

        TextFieldTarjeta(

            value = searchText,

            onValueChange = { newValue: String ->

                hasInteracted.value = true

                searchQuery.value = newValue

                // The menu only opens once at least three characters are typed and there are results
                expanded.value = newValue.length >= 3 && clientesFiltrados.isNotEmpty()

            },

            label = textFieldLabel,

            modifier = textFieldModifier,

            placeholder = placeholderText,

            singleLine = true,

            trailingIcon = {

                SearchableDropdownClientesTrailing(

                    onClienteSelected = onClienteSelected,

                    viewModel = viewModel,

                    searchQuery = searchQuery,

                    expanded = expanded,

                    isLoading = isLoading

                )

            }

        )

        ExposedDropdownMenu(

            expanded = expanded.value,

            onDismissRequest = { expanded.value = false },

            modifier = Modifier.background(Color.White).heightIn(max = 250.dp)

        ) {

            // Branch order matters: with "ab" typed, the prompt to keep typing shows even if
            // results exist, and loading is checked before emptiness so a pending search is not
            // reported as having no matches.
            if (searchQuery.value.length < 3) {

                DropdownMenuItem(

                    text = { SearchableDropdownClientesTypeFirstText() },

                    onClick = { expanded.value = false }

                )

            } else if (isLoading.value) {

                // The item is disabled, so clicks are ignored and the menu stays open until
                // loading ends.
                DropdownMenuItem(

                    text = { SearchableDropdownClientesLoadingText() },

                    onClick = { },

                    enabled = false

                )

            } else if (clientesFiltrados.isEmpty()) {

                DropdownMenuItem(

                    text = { SearchableDropdownClientesEmptyText(tipoComprobante = tipoComprobante) },

                    onClick = { expanded.value = false }

                )

            } else {

                // At most five matches are listed. For example, twelve results yield five items,
                // and the menu's height is capped at 250dp.
                val limitedClientes = clientesFiltrados.take(5)

                val onSelected = onClienteSelected

                val vm = viewModel

                val query = searchQuery

                val exp = expanded

                // Assigning query.value directly skips onValueChange, so expanded is not
                // recomputed and is closed explicitly. A customer with number 7 and name X leaves
                // "7 - X" in the field.
                limitedClientes.forEach { cliente ->

                    DropdownMenuItem(

                        text = { SearchableDropdownClientesItemText(cliente = cliente) },

                        onClick = {

                            onSelected(cliente)

                            hasInteracted.value = false

                            query.value = "${cliente.number} - ${cliente.name}"

                            exp.value = false

                            vm.clearClientes()

                        }

                    )

                }

            }

        }

    }

}
