/*
 * Keeps the search text and the chosen category as remembered state outside the sliding panel.
 * Inside the panel it builds a paged food query from them through FoodsViewModel.RecordsFoods and
 * collects it as lazy paging items. Session values are read from preferences on each
 * recomposition; without a token or fqdn no request is made and an empty PagingData is used
 * instead. The list shows either the foods or, once a finished load returns none, the single
 * search-result item. Tapping a food hands it to WaiterViewModel.addProduct.
 */
package com.talsadex.talsadex_food.ui.waiter

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.talsadex.talsadex_food.models.api.Categories
import com.talsadex.talsadex_food.ui.waiter.order.ProductListItemTablet
import com.talsadex.talsadex_food.util.sharedPreferences.GetAppPreferences
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.FoodsViewModel
import com.talsadex.talsadex_food.viewModel.ItemTablesViewModel
import com.talsadex.talsadex_food.viewModel.WaiterViewModel
import kotlinx.coroutines.flow.flowOf

/**
 * Side panel of the mobile waiter screen with the menu: search, categories (none = all, category 0)
 * and the paged foods; a tap adds the food to the waiter's cart. With no result it shows
 * [WaiterCartSearchResultItem].
 */
@Composable
fun WaiterCartPanel(
    showCartPanel: Boolean,
    onToggleCartPanel: () -> Unit,
    waiterViewModel: WaiterViewModel,
    foodsViewModel: FoodsViewModel,
    itemTablesViewModel: ItemTablesViewModel,
    configurationViewModel: ConfigurationViewModel
) {
    val context = LocalContext.current
    // Read on every recomposition rather than remembered. The food query below does not use these
    // as keys, so a changed token only takes effect once the category or search changes or the
    // panel reopens.
    val token = GetAppPreferences.getSavedToken(context)
    val fqdn = GetAppPreferences.getSavedFqdn(context)
    val establishmentId = GetAppPreferences.getSavedEstablishmentId(context)?.toString()
    val categories by itemTablesViewModel.categories.observeAsState(emptyList())
    // Remembered outside AnimatedVisibility, so the text and category survive closing and
    // reopening the panel, while the food list inside is rebuilt.
    val searchText = remember { mutableStateOf("") }
    val selectedCategory = remember { mutableStateOf<Categories?>(null) }

    AnimatedVisibility(
        visible = showCartPanel,
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        // Keyed on category and search text, so every keystroke or chip tap creates a new query
        // that pages again from the start. A null category is sent as id 0.
        val foods = remember(selectedCategory.value, searchText.value) {
            if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
                foodsViewModel.RecordsFoods(token, fqdn, selectedCategory.value?.id ?: 0, searchText.value)
            } else flowOf(PagingData.empty())
        }.collectAsLazyPagingItems()
        // Receives the MutableState holders themselves, not their values, so it works from the
        // current search text and category.
        val emptyItem = WaiterCartSearchResultItem(establishmentId, token, fqdn, itemTablesViewModel,
            configurationViewModel, searchText, selectedCategory)

        Column(
            modifier = Modifier.fillMaxHeight().fillMaxWidth(0.85f).background(Color.White).padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Productos", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = onToggleCartPanel) { Icon(Icons.Default.Close, contentDescription = "Cerrar") }
            }
            OutlinedTextField(
                value = searchText.value,
                onValueChange = { searchText.value = it },
                label = { Text("Buscar") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                item {
                    // Selected while no category is chosen; tapping it sets null, which the query
                    // sends as id 0.
                    FilterChip(selected = selectedCategory.value == null,
                        onClick = { selectedCategory.value = null }, label = { Text("Todas") })
                }
                // Chips match on id rather than on object identity, so a reloaded list of new
                // category objects keeps the chosen chip highlighted.
                items(categories ?: emptyList()) { category ->
                    FilterChip(selected = selectedCategory.value?.id == category.id,
                        onClick = { selectedCategory.value = category }, label = { Text(category.name) })
                }
            }
            LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The empty-result item appears only after a refresh has finished with zero items.
                // While loading, or after a refresh error with nothing loaded, the else branch
                // draws zero rows and the area stays blank.
                if (foods.loadState.refresh is LoadState.NotLoading && foods.itemCount == 0) {
                    item { emptyItem(this) }
                } else {
                    // Reading foods[index] lets paging load further pages as rows come into view;
                    // null placeholders draw nothing.
                    items(foods.itemCount) { index ->
                        foods[index]?.let { food ->
                            ProductListItemTablet(food, Modifier.fillMaxWidth(), configurationViewModel) {
                                waiterViewModel.addProduct(it)
                            }
                        }
                    }
                }
            }
        }
    }
}
