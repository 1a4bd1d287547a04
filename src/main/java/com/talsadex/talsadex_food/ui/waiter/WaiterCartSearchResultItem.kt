/*
 * Renders the card shown when a waiter's cart search list has no results. The message and the
 * button depend on the establishment id, the search text and the selected category. The search
 * text and category are `MutableState` objects shared with the caller, so clearing them here
 * changes what the caller reads on its next recomposition. When there is no filter and no
 * establishment id, the button asks both view models to load the menu data again, using the token
 * and fqdn.
 */
package com.talsadex.talsadex_food.ui.waiter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.talsadex.talsadex_food.models.api.Categories
import com.talsadex.talsadex_food.viewModel.ConfigurationViewModel
import com.talsadex.talsadex_food.viewModel.ItemTablesViewModel

/**
 * Holds the inputs that decide which message and which button appear; `searchText` and
 * `selectedCategory` are both read and written here.
 */
internal class WaiterCartSearchResultItem(
    private val establishmentId: String?,
    private val token: String?,
    private val fqdn: String?,
    private val itemTablesViewModel: ItemTablesViewModel,
    private val configurationViewModel: ConfigurationViewModel,
    private val searchText: MutableState<String>,
    private val selectedCategory: MutableState<Categories?>
) {
    /**
     * Reads both states on every recomposition, so the card updates as soon as the user types or
     * changes the category.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Card(
            colors = CardDefaults.cardColors(containerColor = Color(0xFFF8F9FA)),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    imageVector = Icons.Default.SearchOff,
                    contentDescription = "Sin resultados",
                    modifier = Modifier.size(48.dp),
                    tint = Color.Gray,
                )
                Spacer(modifier = Modifier.height(16.dp))

                // The branches are checked in order, so a missing establishment id wins over any
                // filter. For example, search "pizza" with a null category gives the second text
                // message, and search "pizza" with a category named "Bebidas" gives the first.
                val message =
                    when {
                        // This applies to both null and empty ids; the reset button below can
                        // still appear alongside this error if a filter is set.
                        establishmentId.isNullOrEmpty() -> "Error: No se pudo identificar el establecimiento"
                        searchText.value.isNotEmpty() && selectedCategory.value != null ->
                            "No se encontraron productos para \"${searchText.value}\" en \"${selectedCategory.value?.name}\""
                        searchText.value.isNotEmpty() ->
                            "No se encontraron productos para \"${searchText.value}\""
                        // This branch is reached only when the search text is empty.
                        selectedCategory.value != null ->
                            "No hay productos en la categoría \"${selectedCategory.value?.name}\""
                        else -> "Selecciona una categoría o busca productos"
                    }

                Text(
                    text = message,
                    textAlign = TextAlign.Center,
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodyLarge,
                )

                // Exactly one of three cases applies: any active filter shows a reset button, a
                // known establishment with no filter shows no button, and otherwise a reload
                // button appears.
                if (searchText.value.isNotEmpty() || selectedCategory.value != null) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // Setting both states to empty and null makes the message fall to the last
                    // branch, or to the error branch when the id is missing, and hides this
                    // button.
                    Button(
                        onClick = {
                            searchText.value = ""
                            selectedCategory.value = null
                        },
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF003366)),
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("Mostrar todos")
                        }
                    }
                } else if (!establishmentId.isNullOrEmpty()) {
                    // Nothing else to show while the establishment is known
                }else{
                    Spacer(modifier = Modifier.height(16.dp))
                    // The click does nothing unless both the token and the fqdn are non-empty;
                    // inside the check both are smart-cast to non-null `String`.
                    Button(
                        onClick = {
                            if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
                                // The items load starts first and the configurations load second,
                                // and both use the same credentials.
                                itemTablesViewModel.RecordsItemsTables(token, fqdn)
                                configurationViewModel.fetchConfigurations(token, fqdn)
                            }
                        },
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF003366))
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("Cargar menu")
                        }
                    }
                }
            }
        }
    }
}
