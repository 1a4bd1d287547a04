/*
 * Provides a customer search field with a dropdown of matches, backed by SearchCustomerViewModel.
 * Typing updates searchQuery. Once the text has three or more characters, this runs a search and
 * opens the menu, while the view model's clientes and isLoading flows decide what the menu shows.
 * A customer can be picked by an exact single match, by the trailing button or by a menu item.
 * Each path reports the customer through onClienteSelected, writes "number - name" into the field
 * and clears the results, setting skipNextSearch first so that this write does not start a new
 * search.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.viewModel.SearchCustomerViewModel
import kotlin.text.isBlank
import kotlin.text.isNullOrEmpty

/**
 * The token is passed to every search. The clientes read below come from the view model's state,
 * because the local val of that name shadows the clientes parameter.
 */
@Composable
fun SearchableDropdownClientes(
    token: String,
    clientes: List<Persons>,
    persons: Persons?,
    onClienteSelected: (Persons?) -> Unit,
    viewModel: SearchCustomerViewModel = viewModel()
) {
    var expanded by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }
    // One-shot flag: true means the next change to searchQuery came from a selection, not from
    // typing, so the search effect only resets it.
    var skipNextSearch by remember { mutableStateOf(false) }
    val clientes by viewModel.clientes.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val context = LocalContext.current

    // Inicializar ApiService con el FQDN guardado
    LaunchedEffect(Unit) {
        val fqdn = getSavedFqdn(context)
        if (!fqdn.isNullOrEmpty()) {
            viewModel.initializeApiService(fqdn)
        }
    }

    // Runs again on every change of searchQuery. For example, "ab" clears the results, while "abc"
    // starts a search with the token and opens the menu.
    LaunchedEffect(searchQuery) {
        if (skipNextSearch) {
            skipNextSearch = false
        } else if (searchQuery.length >= 3) {
            viewModel.searchClientes(token, searchQuery)
            expanded = true
        } else {
            viewModel.clearClientes()
        }
    }

    // Picks a customer automatically when the results narrow to exactly one whose number equals
    // the query, or whose name equals it ignoring case. For example, query "1042" with the single
    // result number "1042" and name "Centro" reports it and sets the field to "1042 - Centro".
    LaunchedEffect(clientes) {
        if (clientes.size == 1 && searchQuery.length >= 3) {
            val cliente = clientes.first()
            if (searchQuery == cliente.number || searchQuery.equals(cliente.name, true)) {
                onClienteSelected(cliente)
                // Writing the display text back is marked so the search effect skips it and
                // does not expand the menu again.
                skipNextSearch = searchQuery != "${cliente.number} - ${cliente.name}"
                searchQuery = "${cliente.number} - ${cliente.name}"
                expanded = false
                viewModel.clearClientes()
            }
        }
    }

    Box {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { query ->
                searchQuery = query
                if (query.isBlank()) {
                    // Blanking the field also clears the caller's selection and empties the
                    // results at once, instead of waiting for the search effect.
                    onClienteSelected(null)
                    viewModel.clearClientes()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { SearchCustomerLabel() },
            trailingIcon = {
                IconButton(
                    onClick = {
                        if (searchQuery.length >= 3) {
                            // Looks for an exact match among the current results, by number or by
                            // name ignoring case. If there is no match, or the query is shorter
                            // than three characters, the button only toggles the menu.
                            val matchCliente = clientes.find {
                                it.number == searchQuery || it.name.equals(searchQuery, ignoreCase = true)
                            }

                            if (matchCliente != null) {
                                onClienteSelected(matchCliente)
                                // The flag is set only when the text really changes. Assigning an
                                // equal string to the state triggers no effect, so a flag set in
                                // that case would stay set and swallow the next typed change.
                                skipNextSearch = searchQuery != "${matchCliente.number} - ${matchCliente.name}"
                                searchQuery = "${matchCliente.number} - ${matchCliente.name}"
                                viewModel.clearClientes()
                            } else {
                                expanded = !expanded
                            }
                        } else {
                            expanded = !expanded
                        }
                    }
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowDropDown,
                        contentDescription = "Toggle"
                    )
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(8.dp)
        )

        // A non-focusable popup leaves focus in the text field, so the user can keep typing while
        // the menu is open.
        DropdownMenu(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 250.dp)
                .background(Color.White),
            expanded = expanded,
            onDismissRequest = { expanded = false },
            properties = PopupProperties(focusable = false)
        ) {
            // The branches are checked in order: loading comes first, then no results for a query
            // of three or more characters, then the hint for a shorter query.
            if (isLoading) {
                DropdownMenuItem(
                    text = { SearchCustomerLoading() },
                    onClick = {}
                )
            } else if (clientes.isEmpty() && searchQuery.length >= 3) {
                DropdownMenuItem(
                    text = { SearchCustomerEmpty(searchQuery) },
                    onClick = {}
                )
            } else if (clientes.isEmpty() && searchQuery.length < 3) {
                DropdownMenuItem(
                    text = { SearchCustomerEmptyQuery() },
                    onClick = {}
                )
            } else if (clientes.size == 1 && searchQuery == clientes.first().number) {
                // seleccionado exacto -> se maneja por LaunchedEffect
            } else {
                // Each item repeats the selection steps of the auto-select effect and closes the
                // menu.
                clientes.forEach { cliente ->
                    DropdownMenuItem(
                        text = {
                            Text("${cliente.number} - ${cliente.name}")
                        },
                        onClick = {
                            onClienteSelected(cliente)
                            skipNextSearch = searchQuery != "${cliente.number} - ${cliente.name}"
                            searchQuery = "${cliente.number} - ${cliente.name}"
                            expanded = false
                            viewModel.clearClientes()
                        }
                    )
                }
            }
        }
    }
}
