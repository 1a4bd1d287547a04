package com.talsadex.talsadex_food.ui.cash.teamSize

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import com.talsadex.talsadex_food.models.api.Category
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.ui.cash.CategoryToggleRow
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.CategoryViewModel
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import androidx.navigation.NavController
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

// Lays out the category toggle, the category dropdown, the search field and the product list.
@Composable
fun SectionListProduct(
    foodsPagingData: LazyPagingItems<Foods>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    category: Category?,
    onSelectedCategoryChange: (Category?) -> Unit,
    configurationViewModel: ConfigurationViewModel,
    cajaViewModel: CashViewModel,
    onProductClick: (Foods) -> Unit,
    navController: NavController,
    onNavigateToAttentionArea: () -> Unit,
    onNavigateToRecord: () -> Unit,
    categoryViewModel: CategoryViewModel,
    modifier: Modifier = Modifier
) {
    // Starts from an empty list so the dropdown shows only the "all" option until the LiveData
    // emits.
    val categories by categoryViewModel.categories.observeAsState(emptyList())
    // Held locally so the menu's open state survives recomposition but is not shared with callers.
    var expanded by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Navigation row stays at the top so the navigation actions remain reachable above the
        // product filters.
        CategoryToggleRow(
            navController = navController,
            onNavigateToAttentionArea = onNavigateToAttentionArea,
            onNavigateToRecord = onNavigateToRecord
        )

        // Fixed gap keeps the title apart from the navigation row.
        Spacer(modifier = Modifier.height(8.dp)) // 🔹 Espaciado entre secciones

        // Título de la sección
        Text(
            text = "Productos",
            color = Color(0xFF003366),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )

        // Selector de categorías y barra de búsqueda
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Selector de categorías
            Box(
                modifier = Modifier
                    .weight(0.3f)
                    .background(Color.White, RoundedCornerShape(12.dp))
                    .clickable { expanded = true }
            ) {
                // The Text takes weight 1f so long names are cut with an ellipsis instead of
                // pushing the arrow out of the box.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null category means no filter, shown with the same label as the "all" menu
                    // option.
                    Text(
                        text = category?.name ?: "Todas las categorias", // Categoría "Todas" por defecto
                        color = Color(0xFF003366),
                        modifier = Modifier.weight(1f),
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Decorative arrow; the clickable Box around the Row is what opens the menu.
                    Icon(
                        imageVector = Icons.Default.ArrowDropDown,
                        contentDescription = "Seleccionar categoría",
                        modifier = Modifier.size(24.dp),
                        tint = Color(0xFF003366)
                    )
                }

                // IntrinsicSize.Max makes every item as wide as the longest category name so the
                // rows line up.
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    modifier = Modifier
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .width(IntrinsicSize.Max)
                ) {
                    // Opción "Todas"
                    DropdownMenuItem(
                        text = { Text("Todas las categorias") },
                        onClick = {
                            onSelectedCategoryChange(null)
                            expanded = false
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Opciones de categorías
                    categories.forEach { cat ->
                        DropdownMenuItem(
                            text = { Text(cat.name ?: "") },
                            onClick = {
                                onSelectedCategoryChange(cat)
                                expanded = false
                            },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }

            // The 0.3 and 0.7 weights split the space left after this fixed gap, not the full
            // width.
            Spacer(modifier = Modifier.width(8.dp))

            // Barra de búsqueda
            OutlinedTextField(
                value = searchText,
                onValueChange = onSearchTextChange,
                modifier = Modifier.weight(0.7f),
                placeholder = { Text("Buscar producto", fontSize = 14.sp) },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = "Lupa"
                    )
                },
                trailingIcon = {
                    if (searchText.isNotEmpty()) {
                        // Clearing the search also resets the category, matching the
                        // onClearFilters behaviour passed to the list below.
                        IconButton(onClick = {
                            onSearchTextChange("")
                            onSelectedCategoryChange(null)
                        }) {
                            // Shown only while there is search text, so a category chosen without
                            // typing must be reset from the dropdown.
                            Icon(
                                imageVector = Icons.Default.Clear,
                                contentDescription = "Borrar filtro"
                            )
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Search
                ),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    cursorColor = Color(0xFF003366),
                    focusedBorderColor = Color(0xFF003366),
                    unfocusedBorderColor = Color.Gray
                )
            )
        }

        // Separates the filter row from the list so the list fills the remaining height.
        Spacer(modifier = Modifier.height(8.dp)) // 🔹 Espaciado entre secciones

        // Lista de productos combinando todos los estados posibles
        ProductListWithStatesLandscape(
            foodsPagingData = foodsPagingData,
            query = searchText,
            category = category,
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

// Extensión para formateo de precios
private fun Foods.getFormattedPrice(): String {
    val currentPrices = this.prices?.filter {
        // A price counts as current only when both date_from and date_to are null or blank; any
        // entry carrying either date is skipped, so dated prices are never shown here.
        it.date_from?.isNotBlank() != true && it.date_to?.isNotBlank() != true
    }
    // The first undated entry wins over the base price; the base price is used only when prices is
    // null or has no undated entry.
    val selectedPrice = currentPrices?.firstOrNull() ?: this.price

    // Reaching this branch means neither an undated entry nor the base price exists.
    if (selectedPrice == null) {
        return "Consultar precio"
    }

    // selectedPrice is already known to be non-null here, so this block always returns and the
    // final return is never reached.
    selectedPrice?.let {
        val formatted = formatCurrency(it)
        return formatted
    }

    return "Consultar precio"
}

/**
 * A null number yields the literal text "null" rather than an empty string.
 */
private fun formatCurrency(number: Long?): String {
    if (number == null) {
        return "null"
    }

    // Fixing the locale to US keeps the symbol, the comma grouping and the dot separator the same
    // on every device, whatever its language setting.
    val formatter = NumberFormat.getCurrencyInstance(Locale.US)
    formatter.maximumFractionDigits = 0
    formatter.currency = Currency.getInstance("USD")
    formatter.maximumFractionDigits = 0
    formatter.groupingSize = 3

    // The stored value is divided by 100 before formatting, with no decimals kept, so 123456
    // becomes 1234.56 and prints as "$1,235" after rounding.
    val formatted = formatter.format(number.toDouble() / 100)

    // Some locale data renders the dollar as "US$"; replacing it keeps the plain "$" form.
    return formatted.replace("US$", "$")
}
