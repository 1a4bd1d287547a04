/*
 * Shows a landscape product panel: a bordered card with a category toggle row, a category dropdown
 * next to a search field, and a two-column paged product grid. SectionListProduct keeps no search
 * or selection state of its own. It reads the search text and selected category from its caller
 * and reports changes through callbacks, so the caller must pass the new values back before the
 * controls update. The category and search text reach ProductListLandscape only to choose an
 * empty-state message; the grid shows whatever foodsPagingData holds and does not filter it. After
 * the loaded items, the grid adds status cells for loading, errors, empty results and loading
 * more, chosen from the paging load states.
 */
package com.talsadex.talsadex_food.ui.components.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.Categories
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.components.dropdown.SelectorTarjeta
import com.talsadex.talsadex_food.ui.components.cards.ProductListItem
import com.talsadex.talsadex_food.ui.components.empty.EmptyFilters
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage
import com.talsadex.talsadex_food.ui.components.error.ErrorState
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import com.talsadex.talsadex_food.ui.components.toggleButton.CategoryToggleRow
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.ItemTablesViewModel
import com.talsadex.talsadex_food.viewModel.RecetaStockViewModel

/**
 * The selectedIndex, onIndexSelected and onAddClick parameters pass through unchanged to
 * CategoryToggleRow, so the caller owns that selection as well.
 */
@Composable
fun SectionListProduct(
    navController: NavController,
    foodsPagingData: LazyPagingItems<Foods>,
    cashViewModel: CashViewModel,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    categories: Categories?,
    onSelectedCategoryChange: (Categories?) -> Unit,
    configurationViewModel: ConfigurationViewModel,
    onProductClick: (Foods) -> Unit,
    itemTablesViewModel: ItemTablesViewModel,
    modifier: Modifier = Modifier,
    selectedIndex: Int?,
    onIndexSelected: (Int) -> Unit = {},
    onAddClick: (Int, Float) -> Unit
) {
    // ✅ Obtener categorías de ItemTables
    val allCategoriesFromItems by itemTablesViewModel.categories.observeAsState(emptyList())

    // ✅ Filtrar categorías
    val filteredItemCategories = remember(allCategoriesFromItems) {
        // orEmpty turns a null list into an empty one. The name checks ignore case, so ["Bebidas",
        // "insumos", "Promo"] filters down to ["Bebidas"].
        allCategoriesFromItems.orEmpty().filter { category ->
            !category.name.equals("INSUMOS", ignoreCase = true) &&
                    !category.name.equals("PROMO", ignoreCase = true)
        }
    }

    // ✅ Lista de nombres para el dropdown (solo filtradas)
    val categoryNames = remember(filteredItemCategories) {
        // The list is rebuilt only when the filtered categories change. Because the fixed label
        // comes first, dropdown position i matches filteredItemCategories at i - 1.
        val names = mutableListOf<String>()
        names.add("Todas las categorías")
        names.addAll(filteredItemCategories.map { it.name })
        names
    }

    // ✅ Estado para categoría seleccionada
    val selectedItemCategory = remember(categories) { categories?.name ?: "Todas las categorías" }

    // ✅ Tarjeta principal
    Column(
        modifier = modifier
            .fillMaxSize()
            .then(
                Modifier
                    .background(Color.White, shape = RoundedCornerShape(12.dp))
                    .border(1.dp, color = MaterialTheme.colorScheme.primary, shape = RoundedCornerShape(12.dp))
                    .padding(12.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ✅ Categorías de FOODS
        CategoryToggleRow(
            navController = navController,
            configurationViewModel = configurationViewModel,
            cashViewModel = cashViewModel,
            cashStatus = selectedIndex,
            modifier = Modifier.padding(vertical = 8.dp),
            onItemClick = onIndexSelected,
            onAddClick = onAddClick
        )
        Spacer(modifier = Modifier.height(8.dp))
        // ✅ Título Productos
        Text(
            text = "Productos",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )

        // ✅ Fila de filtros (con ancho exacto)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // ✅ Dropdown con 40% del ancho
            SelectorTarjeta(
                label = "Categorías",
                selected = selectedItemCategory,
                options = categoryNames,
                onSelected = { selected ->
                    if (selected == "TODAS LAS CATEGORIAS") {
                        onSelectedCategoryChange(null)
                    } else {
                        // Matching uses exact, case-sensitive equality against the filtered
                        // categories. find returns null for any label with no match, so that label
                        // passes null, the same as clearing the category.
                        val category = filteredItemCategories.find { it.name == selected }
                        onSelectedCategoryChange(category)
                    }
                },
                modifier = Modifier.weight(0.4f)
            )

            // The weights split only the width left after this fixed 8dp gap. For example, a 408dp
            // row leaves 400dp, giving 160dp to the dropdown and 240dp to the search field.
            Spacer(modifier = Modifier.width(8.dp))

            // ✅ Campo de búsqueda con 60% del ancho
            TextFieldTarjeta(
                value = searchText,
                onValueChange = onSearchTextChange,
                label = "Buscar producto",
                placeholder = "Buscar producto...",
                leadingIcon = {  },
                trailingIcon = {
                    if (searchText.isNotEmpty()) {
                        // The clear button appears only while there is search text. Clicking it
                        // also resets the category to null, so a category chosen with an empty
                        // search has no clear button here.
                        IconButton(
                            onClick = {
                                onSearchTextChange("")
                                onSelectedCategoryChange(null)
                            }
                        ) {
                            Icon(Icons.Default.Clear, "Limpiar", modifier = Modifier.size(32.dp))
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                modifier = Modifier.weight(0.6f)
            )
        }

        // The grid below fills the rest of the card's height through its own fillMaxSize.
        Spacer(modifier = Modifier.height(8.dp))

        // ✅ Lista de productos
        ProductListLandscape(
            foodsPagingData = foodsPagingData,
            searchText = searchText,
            categories = categories,
            onProductClick = onProductClick,
            configurationViewModel = configurationViewModel,
            onClearFilters = {
                onSearchTextChange("")
                onSelectedCategoryChange(null)
            },
            onRetry = { foodsPagingData.retry() }
        )
    }
}

/**
 * Lays out the paged foods in a two-column grid and adds status cells after them. Each status cell
 * is a plain item with no span, so it takes one column, not the whole row.
 */
@Composable
fun ProductListLandscape(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    categories: Categories?,
    onProductClick: (Foods) -> Unit,
    configurationViewModel: ConfigurationViewModel,
    onClearFilters: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val floatingState = LocalFloatingMessageState.current

    // checkNotNull throws IllegalStateException with this message when no owner is provided. The
    // viewModel call below needs a non-null owner.
    val viewModelStoreOwner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }

    // ✅ 2. CREAR VIEWMODEL MANUALMENTE
    val recetaStockViewModel: RecetaStockViewModel = viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        extras = (
                if (viewModelStoreOwner
                    is HasDefaultViewModelProviderFactory
                )
                    viewModelStoreOwner.defaultViewModelCreationExtras
                else CreationExtras.Empty
                ))
    // ✅ 3. STATE FLOW
    val configurationsFlow = configurationViewModel.configurations

    // ✅ GRID DE 2 COLUMNAS
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 2.dp),
        contentPadding = PaddingValues(4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Reading foodsPagingData[index] also tells the paging library which item was accessed,
        // which is what starts loading further pages during scrolling. A null entry renders
        // nothing but still takes up its grid cell.
        items(
            count = foodsPagingData.itemCount
        ) { index ->
            val food = foodsPagingData[index]
            food?.let { ProductListItem(it, onClick = onProductClick, configurations = configurationsFlow.value) }
        }

        // These flags are recomputed each time the grid content is rebuilt, so the status cells
        // follow every change in load state.
        val loadState = foodsPagingData.loadState
        val isRefreshLoading = loadState.refresh is LoadState.Loading
        // Refresh loading means a first load or reload is in progress. Append loading means the
        // next page is being fetched at the end of the list.
        val isAppendLoading = loadState.append is LoadState.Loading
        // A refresh or append error shows the retry cell after the loaded items.
        val isRefreshError = loadState.refresh is LoadState.Error || loadState.append is LoadState.Error
        // Sin resultados tras completar la carga inicial
        val isEmpty = foodsPagingData.itemCount == 0 &&
                loadState.refresh is LoadState.NotLoading

        // ✅ LOADING INITIAL (NUEVA BÚSQUEDA O RELOAD)
        if (isRefreshLoading) {
            // The 200dp height keeps the initial spinner visible even though fillMaxSize has no
            // fixed height to fill inside a lazy grid cell.
            item {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .height(200.dp)
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                }
            }
        }

        // Refresh and append errors share one retry cell. A refresh Loading state alongside an
        // append Error can still show both the spinner and this cell.
        if (isRefreshError) {
            item { ErrorState(onRetry = onRetry) }
        }

        // ✅ VERIFICAR SI NO HAY RESULTADOS (DESPUÉS DE BÚSQUEDA)
        if (isEmpty && (searchText.isNotEmpty() || categories != null)) {
            // isEmpty needs refresh to be NotLoading, so the empty messages never appear together
            // with the initial spinner. With zero items and search text "pan", this branch shows
            // EmptyFilters, whose clear action resets both search and category.
            item {
                EmptyFilters(searchText = searchText, onClear = onClearFilters)
            }
        }

        // This branch only applies when no filter is active, so it never overlaps the branch
        // above. For example, zero items with empty search text and a null category shows the
        // generic "productos" message.
        if (isEmpty && searchText.isEmpty() && categories == null) {
            item { EmptyListMessage("productos") }
        }

        // ✅ LOADING MORE (SCROLL PAGINATION)
        if (isAppendLoading) {
            // The load-more cell is shorter (100dp) and its spinner thinner (2dp instead of 3dp)
            // than the initial-load one, so it reads as a lighter indicator at the end of the
            // list.
            item {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .height(100.dp)
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator(
                            color = MaterialTheme.colorScheme.primary,
                            strokeWidth = 2.dp
                        )
                    }
                }
            }
        }
    }
}
