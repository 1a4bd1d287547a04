package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.components.SelectorTarjeta
import com.talsadex.talsadex_food.viewModel.CategoryViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel

/**
 * Product section of the tablet portrait waiter screen, holding the
 * category selector, the search field and the product list.
 */
@Composable
fun SectionProductListPortrait(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    category: Category?,
    onSelectedCategoryChange: (Category?) -> Unit,
    onProductClick: (Foods) -> Unit,
    configurationViewModel: ConfigurationViewModel,
    categoryViewModel: CategoryViewModel,
    modifier: Modifier = Modifier
) {
    // Observar categorías (para mostrar SelectorTarjeta)
    val categoriesList: List<Category> by categoryViewModel.categories.observeAsState(initial = emptyList())
    // Categories whose name contains "INSUMOS" in any letter case are hidden from the selector.
    // The list is recomputed only when the observed list instance changes.
    val displayedCategories = remember(categoriesList) {
        categoriesList.filter { !it.name.contains("INSUMOS", ignoreCase = true) }
    }
    // "Todas las categorías" is a sentinel option placed first; selecting it maps back to a null
    // category, so a real category with that exact name could never be chosen.
    val optionsForProductCat = remember(displayedCategories) { listOf("Todas las categorías") + displayedCategories.map { it.name } }
    // A null category shows the sentinel label. If the category's name is absent from the options,
    // the selector receives a value outside its list.
    val selectedCategoryNameState = remember(category) { category?.name ?: "Todas las categorías" }

    Column(
        modifier.fillMaxSize().background(color = Color.White, shape = RoundedCornerShape(12.dp)).padding(8.dp, 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Productos",
            modifier = Modifier.padding(bottom = 16.dp),
            color = Color(0xFF073F68),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Box(
            modifier = Modifier
                .fillMaxWidth().padding(bottom = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            SelectorTarjeta(
                titulo = "Categorías",
                opcionSeleccionada = selectedCategoryNameState,
                opciones = optionsForProductCat,
                alCambiarSeleccion = { nuevaCategoriaNombre ->
                    val cat = if (nuevaCategoriaNombre != "Todas las categorías") displayedCategories.find { it.name == nuevaCategoriaNombre } else null
                    onSelectedCategoryChange(cat)
                },
                modifier = Modifier.fillMaxWidth()
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The field is fully controlled: it shows only searchText, so edits appear only after
            // the caller updates that value.
            OutlinedTextField(
                value = searchText,
                onValueChange = onSearchTextChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text("Buscar") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                trailingIcon = {
                    if (searchText.isNotEmpty()) {
                        // Clearing goes through the same callback as typing, so the caller's
                        // search state and any filtering it drives stay the single source of
                        // truth.
                        IconButton(onClick = { onSearchTextChange("") }) {
                            Text("x")
                        }
                    }
                },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    cursorColor = Color(0xFF073F68),
                    focusedBorderColor = Color(0xFF073F68),
                    unfocusedBorderColor = Color.Gray,
                    focusedLabelColor = Color(0xFF073F68),
                    unfocusedLabelColor = Color(0xFF073F68).copy(alpha = 0.7f)
                ),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                })
            )
        }
        // Clearing filters resets both the search text and the category through the caller's
        // callbacks. Retrying refreshes the paging source from the start instead of retrying a
        // single failed page.
        ProductListWithStatesWaiterPortrait(
            lazyPagingItems = foodsPagingData,
            searchText = searchText,
            selectedCategoryForProductList = category,
            onProductClick = onProductClick,
            onClearFilters = {
                onSearchTextChange("");
                onSelectedCategoryChange(null)
            },
            onRetryLoad = { foodsPagingData.refresh() },
            configurationViewModel = configurationViewModel
        )
    }
}
