/*
 * Shows the inventory's product list: a search field, a lazy column of paged results and a header.
 * The search text, the saved token and the server name together key a paged query on
 * ItemViewModel. The token comes from the app_prefs preferences and the server name from
 * getSavedFqdn, both read on each composition. When either is missing, an empty page stream
 * replaces the model call. The model's isLoading and error LiveData are observed separately from
 * the pages, and they decide whether the spinner, the error row or the empty message appears above
 * the rows.
 */
package com.talsadex.talsadex_food.ui.items.product

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AllInbox
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.talsadex.talsadex_food.models.api.Items
import com.talsadex.talsadex_food.ui.components.header.AppHeader
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.ItemViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import java.util.Locale

/**
 * The product list of the inventory menu: a search field over the pages of items/recordsMobile;
 * each new search text starts a new paged query.
 */
@Composable
fun ListProductScreen(
    navController: NavController,
    model: ItemViewModel = viewModel()
) {
    // The context serves both the preferences read and getSavedFqdn below.
    val context = LocalContext.current
    // Read again on every recomposition, so a token stored or removed elsewhere is seen the next
    // time this screen recomposes; null when no token was ever stored.
    val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("token", null)
    val fqdn = getSavedFqdn(context)
    // Starts empty, so the first query is sent with an empty search string.
    val searchText = remember { mutableStateOf("") }

    // A new flow is built whenever the raw search text, the token or the server name changes, so
    // every keystroke replaces the paged query. The key is the untrimmed text, so typing "pan "
    // after "pan" also builds a new flow even though the trimmed query is the same.
    val pagingFlow: Flow<PagingData<Items>> = remember(searchText.value, token, fqdn) {
        // Both values must be non-null and non-empty before the model is asked for data.
        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
            // The text is trimmed before it is sent, e.g. "  arroz " queries "arroz".
            model.RecordItems(token, fqdn, searchText.value.trim())
        } else {
            // Without credentials the list gets a stream holding one empty page, so itemCount
            // stays 0. Unless the model reports loading or an error, the empty message then shows.
            flowOf(PagingData.empty())
        }
    }
    // Collecting turns the flow into LazyPagingItems; when the remember above yields a new flow,
    // these items follow it.
    val items = pagingFlow.collectAsLazyPagingItems()
    // The spinner and the empty message depend on this model-wide flag, not on the paging load
    // state. It reads false until the LiveData holds a value.
    val isLoading by model.isLoading.observeAsState(false)
    // Null means no error; any non-null message adds an error row at the top of the list.
    val error by model.error.observeAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9))
    ) {
        // Closing pops this screen off the back stack instead of navigating to a fixed route.
        AppHeader(
            title = "Lista de Productos",
            icon = Icons.Default.AllInbox,
            onClose = { navController.popBackStack() }
        )

        // Each change writes searchText, which changes the remember key above and restarts paging.
        OutlinedTextField(
            value = searchText.value,
            onValueChange = { searchText.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
                focusedBorderColor = MaterialTheme.colorScheme.primary,
                unfocusedBorderColor = Color(0xFFCCCCCC)
            ),
            placeholder = { Text("Buscar producto") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = {
                if (searchText.value.isNotEmpty()) {
                    // Clearing sets the text back to empty, which rebuilds the query for the
                    // unfiltered list; the button only appears while there is text.
                    IconButton(onClick = { searchText.value = "" }) {
                        Icon(Icons.Default.Clear, contentDescription = "Limpiar")
                    }
                }
            },
            singleLine = true
        )

        // fillMaxSize takes the height left below the search field inside the column.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(bottom = 16.dp)
        ) {
            // The spinner only shows while loading with no rows yet; once rows exist, later loads
            // keep them on screen without a spinner.
            if (isLoading && items.itemCount == 0) {
                item {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
            // The error row is added above any rows already loaded instead of replacing them.
            error?.let { message ->
                item { ProductListErrorItem(message) }
            }
            // The empty message needs all three conditions: not loading, no error and zero rows.
            // It therefore never shows together with the spinner or the error row.
            if (!isLoading && error == null && items.itemCount == 0) {
                item {
                    Text(
                        "No hay productos",
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        color = Color.DarkGray
                    )
                }
            }
            // One entry per index up to items.itemCount; each entry receives the index and the
            // whole LazyPagingItems, not an Items value.
            items(items.itemCount) { index ->
                ProductListItemContent(index = index, items = items, onProductClick = {})
            }
        }
    }
}

/**
 * One product of the list: its name, internal code and sale price.
 */
@Composable
fun ProductListItem(
    metaProduct: Items,
    getProduct: () -> Unit
) {
    // The whole card is the click target; getProduct takes no argument, so the caller binds the
    // product inside the lambda.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { getProduct() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decorative only, so it has no content description.
            Icon(
                imageVector = Icons.Default.Inventory,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the name and code the width left after the icon and price, which
            // pushes the price to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                // Long names are not cut off; they wrap within the weighted column.
                Text(
                    text = metaProduct.description,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    color = Color(0xFF1A1A1A)
                )
                Text(
                    text = "Código: ${metaProduct.internal_id}",
                    fontSize = 13.sp,
                    color = Color.Gray
                )
            }
            // Locale.US keeps a decimal point whatever the device locale, and %.2f rounds to two
            // decimals. For example, 12.5 shows as "S/ 12.50" and 3.456 as "S/ 3.46".
            Text(
                text = "S/ " + String.format(Locale.US, "%.2f", metaProduct.sale_unit_price),
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
                color = MaterialTheme.colorScheme.primary
            )
        }
    }
}
