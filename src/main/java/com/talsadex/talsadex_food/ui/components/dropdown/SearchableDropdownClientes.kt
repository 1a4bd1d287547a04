/*
 * A Compose customer picker that searches customers through SearchCustomerViewModel as the user
 * types and shows the matches in an exposed dropdown menu. Local state holds the query, the menu's
 * expansion, a searching flag and whether the user has interacted. The view model's clientes and
 * isLoading flows drive the listed customers and the spinner. Effects react to key changes: the
 * saved domain initialises the API once, a selected customer rewrites the query, a query of three
 * or more characters searches, and a lone exact match is selected automatically. The smaller
 * composables below define the trailing icon and the menu texts.
 */
package com.talsadex.talsadex_food.ui.components.dropdown

import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.models.api.Persons
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.SearchCustomerViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchableDropdownClientes(
    token: String,
    clientes: List<Persons>,
    selectedCliente: Persons?,
    onClienteSelected: (Persons) -> Unit,
    documentType: String = "03",
    viewModel: SearchCustomerViewModel = viewModel(),
    modifier: Modifier = Modifier
) {

    val context = LocalContext.current
    val expanded = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val isSearching = remember { mutableStateOf(false) }
    // Searching and collapsing from the query effect only happen while this is true.
    // onExpandedChange sets it, and auto-selection resets it so that a query written by code does
    // not start a search.
    val hasInteracted = remember { mutableStateOf(false) }
    val clientesState = viewModel.clientes.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val focusManager = LocalFocusManager.current

    // Inicializar el API con el dominio guardado
    LaunchedEffect(Unit) {
        // Without a saved domain, initializeApiService is not called.
        val fqdn = getSavedFqdn(context)
        if (!fqdn.isNullOrEmpty()) {
            viewModel.initializeApiService(fqdn)
        }
    }


    // Filtrar según el tipo de documento
    val clientesFiltrados = remember(clientesState.value, documentType) {
        if (documentType == "01") { // FACTURA
            clientesState.value.filter { it.identity_document_type_id == "6" } // Solo R.U.C
        } else {
            clientesState.value // BOLETA: todos
        }
    }

    // This also runs on first composition, so a preset customer fills the field and a null one
    // leaves it empty. Because hasInteracted starts false, the query change this causes only
    // clears the list.
    LaunchedEffect(selectedCliente) {
        searchQuery.value = selectedCliente?.let {
            "${it.number} - ${it.name}"
        } ?: ""
    }

    // Búsqueda automática al escribir
    LaunchedEffect(searchQuery.value) {
        // For example, "ab" clears the list and "abc" searches. Before any interaction, even a
        // long query clears the list and leaves expanded as it is.
        if (searchQuery.value.length >= 3 && hasInteracted.value) {
            isSearching.value = true
            viewModel.searchClientes(token, searchQuery.value)
            expanded.value = true // forzar que se expanda
        } else {
            viewModel.clearClientes()
            isSearching.value = false
            if (hasInteracted.value) {
                expanded.value = false
            }
        }
    }

    // Selección automática si queda un único resultado válido
    LaunchedEffect(clientesFiltrados, searchQuery.value) {
        // Exactly one filtered result is required. The query must equal its number exactly, or its
        // name ignoring case. For example, "abc" matches the name "ABC", but a partial number does
        // not.
        if (clientesFiltrados.size == 1 && searchQuery.value.length >= 3) {
            val unico = clientesFiltrados.first()
            // Verifica que la búsqueda coincida de forma relevante
            val coincideExacto = searchQuery.value == unico.number || searchQuery.value.equals(unico.name, ignoreCase = true)
            if (coincideExacto) {
                onClienteSelected(unico)
                // Rewriting the query to "number - name" reruns the search effect with that text,
                // so the interaction flag is reset first and that rerun only clears the list.
                hasInteracted.value = false
                searchQuery.value = "${unico.number} - ${unico.name}"
                expanded.value = false
                viewModel.clearClientes()
            }
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Any open or close request counts as interaction, so later typing can search.
        ExposedDropdownMenuBox(
            expanded = expanded.value,
            onExpandedChange = {
                hasInteracted.value = true // marcar que el usuario ya interactuó
                if (it) {
                    // Si intenta abrir, sólo lo logra si hay algo que mostrar (>=3 letras)
                    expanded.value = clientesFiltrados.isNotEmpty() && searchQuery.value.length >= 3
                } else {
                    // si el menú pretende colapsar, lo obedecemos
                    expanded.value = false
                    // Dropping focus on collapse keeps the text field from staying active after
                    // the menu closes.
                    focusManager.clearFocus()
                }
            },
        ) {
            // The shared state holders are passed through, so the box's content reads and writes
            // the same query, expansion and interaction flag as the effects above.
            with(
                SearchableDropdownClientesBoxContent(
                    documentType, clientesFiltrados, searchQuery, hasInteracted, expanded, onClienteSelected, viewModel, isLoading
                )
            ) { Content() }
        }
    }
}

// Pieces of the customer field: the clear button and the texts of its menu.
@Composable
internal fun SearchableDropdownClientesTrailing(
    onClienteSelected: (Persons) -> Unit,
    viewModel: SearchCustomerViewModel,
    searchQuery: MutableState<String>,
    expanded: MutableState<Boolean>,
    isLoading: State<Boolean>
) {
    // The spinner takes precedence over the clear button, and the clear button over the search
    // icon.
    when {
        isLoading.value -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        // Emptying the query also reruns the query effect, which clears the list once more because
        // the length is below three.
        searchQuery.value.isNotEmpty() -> IconButton(onClick = {
            searchQuery.value = ""
            expanded.value = false
            viewModel.clearClientes()
        }) { Icon(Icons.Default.Clear, contentDescription = "Limpiar") }
        else -> Icon(Icons.Default.Search, contentDescription = null)
    }
}

@Composable
internal fun SearchableDropdownClientesTypeFirstText() = Text("Escriba al menos 3 caracteres")

@Composable
internal fun SearchableDropdownClientesLoadingText() = Text("Buscando clientes...")

/**
 * This mirrors the filter above: with "01" only RUC customers are listed, so the empty message
 * says so.
 */
@Composable
internal fun SearchableDropdownClientesEmptyText(tipoComprobante: String) =
    Text(if (tipoComprobante == "01") "No se encontraron clientes con RUC" else "No se encontraron clientes")

/**
 * This uses the same "number - name" format as the query text set on selection, so the field shows
 * a chosen customer exactly as its menu item.
 */
@Composable
internal fun SearchableDropdownClientesItemText(cliente: Persons) = Text("${cliente.number} - ${cliente.name}")
