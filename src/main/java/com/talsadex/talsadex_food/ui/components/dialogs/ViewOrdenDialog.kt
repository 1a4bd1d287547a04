/*
 * Shows a cash box's pending orders as a paged list in a full-width dialog, and lets the user open
 * an order's items or reprint it. The dialog reads the session token and server name from local
 * storage and asks OrdensPendingViewModel for a paging flow filtered by the cash id. Each loaded
 * order becomes a card with its id, status and table. Choosing "Ver" stores the order and raises a
 * flag that shows ViewItemOrdenDialog on top; closing that dialog clears both. Reprinting chains
 * two calls on RePrinterOrdenPendingViewModel and reports the outcome in a toast, while InfoLine
 * lays out label and value pairs for both dialogs.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.talsadex.talsadex_food.models.api.OrdenItem
import com.talsadex.talsadex_food.models.api.OrdenPending
import com.talsadex.talsadex_food.ui.components.DeviceConfiguration
import com.talsadex.talsadex_food.ui.components.rememberDeviceConfiguration
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.ordenPending.OrdensPendingViewModel
import com.talsadex.talsadex_food.viewModel.ordenPending.RePrinterOrdenPendingViewModel
import kotlinx.coroutines.flow.flowOf

/**
 * The parent passes in modifier, which sets the outer card's size; onClose runs both on a dismiss
 * request and from the header's close button.
 */
@Composable
fun ViewOrdenDialog(
    onClose: () -> Unit,
    modifier: Modifier,
    ordensPendingViewModel: OrdensPendingViewModel,
    rePrinterOrdenPendingViewModel: RePrinterOrdenPendingViewModel,
    cashId: Int
){

    // usePlatformDefaultWidth = false lets the card's own modifier decide the width instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ){
        val context = LocalContext.current
        // The token is read from the private "app_prefs" store under "token"; a null here or from
        // getSavedFqdn leaves the list empty and makes the reprint button do nothing.
        val sharedPrefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val token = sharedPrefs.getString("token", null)
        val fqdn = getSavedFqdn(context)
        // remember has no key here, so the query keeps the first cashId; a different cashId on a
        // later recomposition does not reach the query while this dialog stays in composition.
        val searchQuery = remember { mutableStateOf(cashId.toString()) }
        val deviceConfig = rememberDeviceConfiguration()
        // Keyed on searchQuery so a new query builds a new pager flow; without the key,
        // recomposition would call recordsOrdensPending again and restart paging on every frame.
        // The query is the open cash box's id and nothing in this dialog changes it, so the flow
        // is built once per dialog.
        val pagingFlow = remember(searchQuery.value) {
            // Without a token or server name no request is made; the empty PagingData lets the
            // footer reach refresh NotLoading with zero items and show the "no data" text.
            if (!token.isNullOrEmpty() && !fqdn.isNullOrEmpty()) {
                ordensPendingViewModel.recordsOrdensPending(token, fqdn, searchQuery.value)
            } else {
                flowOf(PagingData.empty())
            }
        }
        // Collecting here ties the pager to this composition, so paging stops when the dialog
        // leaves the screen.
        val paging = pagingFlow.collectAsLazyPagingItems()
        // Used as a flag: 1 shows the item dialog and 0 hides it; no other value is written.
        val showViewItenOrden = remember { mutableIntStateOf(0) }
        // Width fraction for the nested item dialog, rewritten from the device configuration on
        // each recomposition.
        val innerWidthFactor = remember { mutableFloatStateOf(0.0f) }
        // Holds the order whose items the nested dialog lists; it is set together with the flag
        // and cleared together with it.
        val ordenSelected = remember { mutableStateOf<OrdenPending?>(null)}

        // On a landscape tablet the item dialog takes half the width (0.5), and on every other
        // configuration 90% (0.9), through fillMaxWidth below.
        innerWidthFactor.floatValue = when(deviceConfig){
            DeviceConfiguration.TabletLandscape -> {0.5f}
            else -> {0.9f}
        }

        Card(
            modifier = modifier,
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
            shape = RoundedCornerShape(12.dp)
        ) {
            Column (
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.primary)
                        .padding(20.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text  = "Ver Ordenes",
                            color = Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // Botón cerrar
                        IconButton(
                            onClick = onClose,
                            modifier = Modifier
                                .size(32.dp)
                                .background(
                                    Color.White.copy(alpha = 0.18f),
                                    shape = CircleShape
                                )
                        ) {
                            Icon(Icons.Default.Close, contentDescription = "Cerrar", tint = Color.White)
                        }
                    }
                }
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ){
                    // Reading paging[index] also tells the pager which position is on screen,
                    // which triggers loading of the next page near the end; a null placeholder
                    // emits nothing for that index.
                    items(paging.itemCount){ index ->
                        val pageItem = paging[index] ?: return@items
                        // An order counts as in progress when any of its items has left the
                        // pending state (status_orden_id 1); those rows get the highlighted fill
                        // and border.
                        val isOrdenInProgress = pageItem.orden_items.any { it.status_orden_id != 1 }
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(
                                    color = if(isOrdenInProgress) Color(
                                        0xFFFFF3CD
                                    ) else Color.White,
                                    shape = RoundedCornerShape(8.dp)
                                )
                                .border(
                                    1.dp, if (isOrdenInProgress) Color(
                                        0xFFF0AD4E
                                    ) else Color.Gray, RoundedCornerShape(
                                        8.dp
                                    )
                                )
                                .padding(8.dp)
                        ){
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                InfoLine("Orden", pageItem.id.toString())
                                InfoLine("Preparación", pageItem.status)
                                // Orders without a table show "-" so the column keeps its place in
                                // the row.
                                InfoLine("MESA", pageItem.table ?: "-")
                                Row(
                                    modifier = Modifier.padding(end = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {

                                    // Both states are set in one click, so the nested dialog never
                                    // opens without an order; pageItem is captured per row, so
                                    // each button opens its own order.
                                    ActionSquareButton(
                                        onClick = {
                                            showViewItenOrden.intValue = 1
                                            ordenSelected.value = pageItem
                                        },
                                        color = Color(0xFF3F51B5),
                                        icon = Icons.Default.Visibility,
                                        contentDescription = "Ver"
                                    )
                                    // Reprint: the order's kitchen ticket (to_kitchen), then the
                                    // print job for the printer and ticket the server names.
                                    ActionSquareButton(
                                        onClick = {
                                            if (token != null && fqdn != null) {
                                                // The first call's callback gets a success flag plus
                                                // the printer and print job; a second request is
                                                // sent only when the flag is true and both are
                                                // non-null, and otherwise the failure toast shows.
                                                rePrinterOrdenPendingViewModel.recordsRePrintOrdenPending(token, fqdn, pageItem.id) { ok, printer, print ->
                                                    if (ok && printer != null && print != null) {
                                                        // On success the server's message is shown when
                                                        // present, falling back to a fixed text; a failed
                                                        // send shows the same failure text as the first
                                                        // step.
                                                        rePrinterOrdenPendingViewModel.postRePrint(token, fqdn, printer, print) { sent, message ->
                                                            Toast.makeText(context, if (sent) message ?: "Enviado a imprimir" else "No se pudo reimprimir", Toast.LENGTH_SHORT).show()
                                                        }
                                                    } else {
                                                        Toast.makeText(context, "No se pudo reimprimir", Toast.LENGTH_SHORT).show()
                                                    }
                                                }
                                            }
                                        },
                                        color = Color(0xFF4CAF50),
                                        icon = Icons.Default.Print,
                                        contentDescription = "Reimprimir"
                                    )

                                }
                            }
                        }
                    }
                    // One footer item always follows the orders and reflects append and refresh
                    // state, so a spinner or error appears below whatever rows are already loaded.
                    item {
                        when (paging.loadState.append) {
                            is LoadState.Loading -> Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) { CircularProgressIndicator() }
                            is LoadState.Error -> {
                                // The cast repeats the property read because a smart cast does not
                                // apply to loadState.append inside the when.
                                val error = (paging.loadState.append as LoadState.Error).error
                                Text(text = "Error: ${error.localizedMessage}", color = Color.Red)
                            }
                            is LoadState.NotLoading -> {
                                // The empty message depends on append and refresh both being
                                // NotLoading and no items at all; while the first page loads, a
                                // progress indicator shows instead.
                                if (paging.loadState.refresh is LoadState.Loading) {
                                    Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) { CircularProgressIndicator() }
                                } else if (paging.itemCount == 0 && paging.loadState.refresh is LoadState.NotLoading) {
                                    Text(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(16.dp),
                                        text = "No hay datos para mostrar",
                                        color = Color.Gray,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Bold,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }
                        // Checked separately from append. After a failed first load, append is
                        // usually NotLoading and refresh is Error, so the empty text is skipped
                        // (refresh is not NotLoading) and this red message shows instead.
                        when (paging.loadState.refresh) {
                            is LoadState.Error -> {
                                val error = (paging.loadState.refresh as LoadState.Error).error
                                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                    Text("Error: ${error.localizedMessage}", color = Color.Red)
                                }
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
        // Rendered as a sibling of the card inside the outer dialog, so the item dialog opens as a
        // second window on top while the order list stays composed.
        if(showViewItenOrden.intValue == 1){
            ViewItemOrdenDialog(
                onClose = {
                    showViewItenOrden.intValue = 0
                    ordenSelected.value = null

                },
                modifier = Modifier.fillMaxWidth(innerWidthFactor.floatValue),
                orden_items = ordenSelected.value?.orden_items ?: emptyList()
            )
        }
    }
}

/**
 * Stacks a small gray label over its value in a bold, slightly larger font; both dialogs use it
 * for each field in a row.
 */
@Composable
fun InfoLine(label: String, value: String) {
    Column{
        Text(
            text = label,
            color = Color.Gray,
            fontSize = 12.sp
        )
        Text(
            text = value,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * A 40dp square with an 8dp rounded fill in the given color and a white icon; contentDescription
 * is the text accessibility services read.
 */
@Composable
fun ActionSquareButton(
    onClick: () -> Unit,
    color: Color,
    icon: ImageVector,
    contentDescription: String
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(40.dp)
            .background(color, RoundedCornerShape(8.dp))
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            tint = Color.White
        )
    }
}

/**
 * The items of one pending order: product, quantity, price and observations.
 */
@Composable
fun ViewItemOrdenDialog(
    onClose: () -> Unit,
    modifier: Modifier,
    orden_items: List<OrdenItem>
) {
    // A dismiss request calls the caller's onClose; in ViewOrdenDialog that resets the flag and
    // selection, and that is what removes this dialog.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Unlike the outer card this one has no elevation override; its width comes from the
        // modifier built with innerWidthFactor.
        Card(
            modifier = modifier,
            colors = CardDefaults.cardColors(containerColor = Color.White),
            shape = RoundedCornerShape(12.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary)
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "Productos", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                IconButton(onClick = onClose, content = ComposableSingletonsViewItemOrdenDialog.lambda1)
            }
            LazyColumn(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                // Each item produces a row of product, quantity and price, an optional
                // observations line and a following element, all in one list entry.
                items(orden_items.size) { index ->
                    val item = orden_items[index]
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        InfoLine("Producto", item.food.description)
                        // Quantity and price go to InfoLine as they are, so they show exactly as
                        // the server sends them, with no number formatting.
                        InfoLine("Cant.", item.quantity)
                        InfoLine("Precio", item.price)
                    }
                    // Observations show only when present and not blank, so whitespace-only notes
                    // add no empty line.
                    item.observations?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.Gray, fontSize = 12.sp) }
                    ComposableSingletonsViewItemOrdenDialog.lambda2(this)
                }
            }
        }
    }
}
