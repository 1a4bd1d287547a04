/*
 * Builds the menu panel for the cash screen. The panel reads the token and host saved on the
 * device, watches the categories of ItemTablesViewModel, and asks FoodsViewModel for a paged flow
 * of foods filtered by category and search text. Search and category state live outside the
 * animated content. The paging flow and item renderer are built inside it, so they exist only
 * while the panel is shown. The list chooses between an error item, an empty-filter item and the
 * food rows from the paging load states.
 */
package com.talsadex.talsadex_food.ui.cash.cardPanel

import android.content.Context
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
import androidx.compose.material3.MaterialTheme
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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.talsadex.talsadex_food.models.api.Categories
import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.LocalFloatingMessageState
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.FoodsViewModel
import com.talsadex.talsadex_food.viewModel.ItemTablesViewModel
import com.talsadex.talsadex_food.viewModel.RecetaStockViewModel
import kotlinx.coroutines.flow.flowOf

/**
 * Side panel of the cash screen with the menu: a search field, the categories (none chosen = all,
 * category 0) and the paged foods. A tap on a food adds it to the cart through [onProductAdded],
 * after the stock check of [CartItemContent].
 */
@Composable
fun CartPanel(
    isVisible: Boolean,
    onClose: () -> Unit,
    onProductAdded: (Foods) -> Unit,
    itemTablesViewModel: ItemTablesViewModel,
    config: Configurations?
) {
    val context = LocalContext.current
    // The token and host are read again on every recomposition, so a newly saved login takes
    // effect the next time the panel is drawn.
    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val token = prefs.getString("token", null)
    val fqdn = getSavedFqdn(context)
    // viewModel() scopes both models to the nearest ViewModelStoreOwner, so other composables
    // under that owner get the same instances.
    val foodsViewModel: FoodsViewModel = viewModel()
    val recetaStockViewModel: RecetaStockViewModel = viewModel()
    val floatingMessageState = LocalFloatingMessageState.current
    // The initial value is an empty list, but the LiveData can still hold null, which the category
    // row handles.
    val categories by itemTablesViewModel.categories.observeAsState(emptyList())

    // These states are remembered outside AnimatedVisibility, so the search text and chosen
    // category survive the panel being hidden and shown again.
    val searchText = remember { mutableStateOf("") }
    val selectedCategory = remember { mutableStateOf<Categories?>(null) }

    AnimatedVisibility(
        visible = isVisible,
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        // The flow is rebuilt whenever the category or the search text changes, so each keystroke
        // starts a new paged load. No chosen category sends 0. Without a token or host, an empty
        // PagingData is shown and no request is made.
        val foods = remember(selectedCategory.value, searchText.value) {
            if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
                foodsViewModel.RecordsFoods(token, fqdn, selectedCategory.value?.id ?: 0, searchText.value)
            } else flowOf(PagingData.empty())
        }.collectAsLazyPagingItems()
        // The item content is built from the current paged items and the stock view model, and
        // gets onProductAdded to call once a food passes its checks.
        val itemContent = CartItemContent(foods, recetaStockViewModel, token, fqdn, onProductAdded, floatingMessageState, config)

        // The panel takes 85% of the available width.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.85f)
                .background(Color.White)
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Productos", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = "Cerrar") }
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
                    // "Todas" is marked only when no category is chosen, and a tap clears the
                    // choice.
                    FilterChip(
                        selected = selectedCategory.value == null,
                        onClick = { selectedCategory.value = null },
                        label = { Text("Todas") }
                    )
                }
                // Chips are compared by id, so a reloaded category object with the same id stays
                // marked.
                items(categories ?: emptyList()) { category ->
                    FilterChip(
                        selected = selectedCategory.value?.id == category.id,
                        onClick = { selectedCategory.value = category },
                        label = { Text(category.name) }
                    )
                }
            }
            LazyColumn(modifier = Modifier.weight(1f)) {
                // The order matters: a refresh error wins, then an empty result after a finished
                // load, and otherwise the rows are listed. During the first load, itemCount is 0,
                // so the list is simply empty until data arrives.
                when {
                    foods.loadState.refresh is LoadState.Error -> item { with(CartErrorItem(foods)) { Item() } }
                    foods.loadState.refresh is LoadState.NotLoading && foods.itemCount == 0 ->
                        item { with(CartEmptyFiltersItem(searchText, selectedCategory)) { Item() } }
                    else -> items(foods.itemCount) { index -> with(itemContent) { Item(index) } }
                }
                // Append states are checked apart from refresh, so a spinner or an error item can
                // follow the rows already loaded. A refresh error together with an append error
                // would show two error items.
                if (foods.loadState.append is LoadState.Loading) {
                    item { with(AppendLoadingItem) { Item() } }
                }
                if (foods.loadState.append is LoadState.Error) {
                    item { with(CartErrorItem(foods)) { Item() } }
                }
            }
        }
    }
}
