/*
 * Shows the cashier's attention area: a header, a two-tab scrollable row and the content for the
 * selected tab. When the screen first enters composition, it reads the token, fqdn and area_id
 * from shared preferences and, if all three are present, asks both view models to load. The view
 * models' LiveData is observed as Compose state, so the tables tab recomposes whenever tables,
 * zones, orders, loading or error change. The selected tab is local remembered state, and both the
 * system back button and the header's profile click go through onBack.
 */
package com.talsadex.talsadex_food.ui.cash.attentionArea

import android.content.Context
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeliveryDining
import androidx.compose.material.icons.filled.Person2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talsadex.talsadex_food.ui.cash.attentionArea.tabs.DeliveryScreen
import com.talsadex.talsadex_food.ui.cash.attentionArea.tabs.TablesContent
import com.talsadex.talsadex_food.ui.components.header.TableHeader
import com.talsadex.talsadex_food.ui.components.isTablet
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

@Composable
fun AttentionArea(
    onBack: () -> Unit,
    onTableSelected: (tableId: String, tableNumber: String, stateId: String) -> Unit,
    tablesViewModel: TableViewModel,
    tableOrderViewModel: TableOrderViewModel,
) {

    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // The screen width in dp is passed on as minColumnWidth to TablesContent.
    val screenWidth = configuration.screenWidthDp.dp
    val isTablet = isTablet(context)
    // The private "app_prefs" file supplies the token, fqdn and area_id read in the launched
    // effect below.
    val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    // Each list starts as emptyList until its LiveData emits, so the first frame before loading
    // shows empty data rather than null.
    val tables by tablesViewModel.tables.observeAsState(initial = emptyList())
    val zones by tablesViewModel.zones.observeAsState(initial = emptyList())
    val tableOrders by tableOrderViewModel.tableOrders.observeAsState(initial = emptyList())

    // Loading defaults to false and error to null until the view model emits its first values.
    val isLoading by tablesViewModel.isLoading.observeAsState(false)
    val error by tablesViewModel.error.observeAsState(null)

    // Estado para controlar la pestaña seleccionada
    var selectedTabIndex by remember { mutableIntStateOf(0) }

    // Definir las pestañas
    val tabs = listOf("Mesas", "Delivery")

    // The Unit key makes this run only once, when AttentionArea enters composition. It does not
    // run again on recomposition or when the tab changes, and it is cancelled if the screen leaves
    // composition.
    LaunchedEffect(Unit) {
        val token = sharedPref.getString("token", null)
        val fqdn = sharedPref.getString("fqdn", null)
        // getInt returns 0 when the key is missing, and takeIf maps any value of 0 or below to
        // null. For example, a stored 3 becomes "3", while a missing key becomes 0 and then null.
        val areaId = sharedPref.getInt("area_id", 0).takeIf { it > 0 }?.toString()


        // Only whether the token is present is logged, not the token itself. The fqdn and area id
        // are logged as they are.
        Log.d("AttentionArea","Token presente: ${!token.isNullOrEmpty()}, FQDN: $fqdn, Area ID: $areaId")

        // All three values must be non-empty. The area id is only checked here and is not passed
        // to either call. If any value is missing, nothing loads and the lists keep their empty
        // initial values.
        if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty() && !areaId.isNullOrEmpty()) {
            // The tables request is started first, then the orders request, using the same
            // credentials.
            tablesViewModel.getTablesCash(token, fqdn)
            tableOrderViewModel.recordTableOrder(token, fqdn)
        } else {
            Log.e("AttentionArea", "Token, FQDN o Area ID no están disponibles")
        }
    }

    // Soporte para el botón de retroceso físico
    BackHandler(true) {
        // BackHandler is enabled with true, so the system back press is always caught while this
        // screen is shown and does the same thing as the profile click.
        onBack()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Header de la aplicación
            TableHeader(
                userRole = "Caja",
                profileImage = Icons.Filled.Person2,
                title = "Área de Atención",
                onProfileClick = {
                    onBack()
                }
            )

            // TabRow con navegación desplazable
            ScrollableTabRow(
                selectedTabIndex = selectedTabIndex,
                modifier = Modifier.fillMaxWidth(),
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = Color.White,
                edgePadding = 0.dp,
                divider = {}
            ) {
                // The tab at the selected index gets a white top-rounded background, and its icon
                // and text use the primary color. All other tabs stay transparent with white
                // content.
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTabIndex == index,
                        onClick = { selectedTabIndex = index },
                        modifier = Modifier
                            .padding(vertical = 12.dp)
                            .background(
                                color = if (selectedTabIndex == index) Color.White else Color.Transparent,
                                shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                            )
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Index 0 gets the Person2 icon, and every other index gets
                            // DeliveryDining.
                            Icon(
                                imageVector = if (index == 0) Icons.Filled.Person2 else Icons.Filled.DeliveryDining,
                                contentDescription = title,
                                modifier = Modifier.size(20.dp),
                                tint = if (selectedTabIndex == index)
                                    MaterialTheme.colorScheme.primary else Color.White
                            )

                            Spacer(modifier = Modifier.width(8.dp))

                            Text(
                                text = title,
                                color = if (selectedTabIndex == index)
                                    MaterialTheme.colorScheme.primary else Color.White,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }

            // Contenido según el tab seleccionado
            when (selectedTabIndex) {
                // When selectedTabIndex is 0, the two view models are handed on so TablesContent
                // can act on them directly. onTableSelected passes the table id, number and
                // state id up unchanged.
                0 -> TablesContent(
                    isLoading = isLoading,
                    error = error,
                    tablesArea = tables,
                    zones = zones,
                    tableOrder = tableOrders,
                    minColumnWidth = screenWidth,
                    isCompact = isTablet,
                    onTableSelected = onTableSelected,
                    tablesViewModel = tablesViewModel,
                    tableOrderViewModel = tableOrderViewModel
                )
                // DeliveryScreen takes no parameters, so nothing loaded by this screen reaches it.
                // Any index other than 0 or 1 would show no content.
                1 -> DeliveryScreen()
            }
        }
    }
}
