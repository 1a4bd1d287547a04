/*
 * Draws the cash-register top bar: a menu icon with order actions, the title and stored user name,
 * a connection indicator, an orientation toggle, and a logo that opens a logout menu. Stored
 * preferences and the saved server address are read on every composition, and the fallback logo
 * address is built from that address's base domain. The cash-check value observed from
 * CashCheckViewModel drives a small flow. A successful result opens a pending-orders dialog, while
 * a failed one calls onAddClick(3) and resets the cash state. Every way out of that flow calls
 * clearCashCheck after acting on the result.
 */
package com.talsadex.talsadex_food.ui.components.header

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.ScreenLockLandscape
import androidx.compose.material.icons.filled.ScreenLockPortrait
import androidx.compose.material.icons.outlined.RemoveShoppingCart
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.talsadex.talsadex_food.models.api.Configurations
import com.talsadex.talsadex_food.ui.components.ConnectionIndicator
import com.talsadex.talsadex_food.ui.components.cards.AlertDialogCards
import com.talsadex.talsadex_food.ui.components.footer.extractBaseDomain
import com.talsadex.talsadex_food.util.OrientationManager
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.CashCheckViewModel
import com.talsadex.talsadex_food.viewModel.CashViewModel

/**
 * A non-zero cashCheckAction disables the "Nueva orden" item, and null counts as 0. onAddClick
 * receives 1 from that menu item and 3 when a cash check fails. onMenuClick always receives 1. The
 * default background is the dark blue used for the whole bar.
 */
@Composable
fun CashHeader(
    navController: NavController,
    configurations: Configurations?,
    cashViewModel: CashViewModel,
    icon: ImageVector,
    logoUrl: String? = null,
    tint: Color = Color.White,
    background: Color = Color(0xFF073F68),
    onLogout: () -> Unit,
    cashCheckAction: Int? = 0,
    onAddClick: (screen: Int) -> Unit = {},
    onMenuClick: (screen: Int) -> Unit = {}
) {
    val context = LocalContext.current

    // Preferences are read on each recomposition, not cached, so the bar picks up a changed user
    // name the next time it recomposes.
    val sharpref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val token = sharpref.getString("token", "") ?: ""
    val fqdn = getSavedFqdn(context)
    // The base domain is used only to build the fallback logo address when logoUrl is null.
    val baseDomain = extractBaseDomain(fqdn)
    // This falls back to "Usuario" when the key is absent. The result is still nullable, which is
    // why the display name below uses safe calls.
    val userName = sharpref.getString("name", "Usuario")
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so other
    // composables under the same owner share this cash-check state.
    val cashCheckViewModel: CashCheckViewModel = viewModel()
    val cashCheck by cashCheckViewModel.cashCheck.observeAsState()
    // Both null and 0 mean no pending action, so any other value blocks starting a new order.
    val hasCashCheckAction = (cashCheckAction ?: 0) != 0

    var showMenu by remember { mutableStateOf(false) }
    var showLogoutMenu by remember { mutableStateOf(false) }

    // The saved orientation is read once and kept by remember. After that it changes only through
    // the toggle button below.
    var currentOrientation by remember { mutableStateOf(OrientationManager.getSavedOrientation(context)) }

    // The dialog is controlled by this flag rather than a Boolean: 1 shows it and 0 hides it.
    var showOrdenesPendientesDialog by remember { mutableIntStateOf(0)}

    // With Unit as its key, this effect runs only when the header first enters composition,
    // reapplying the stored orientation.
    LaunchedEffect(Unit) {
        OrientationManager.applySavedOrientation(context)
    }

    // This restarts whenever the observed cash check changes. A null value does nothing, so it
    // does not reopen the dialog.
    LaunchedEffect(cashCheck) {
        cashCheck?.let { cashCheckResponseData ->
            if (cashCheckResponseData.success)
            {
                // On success the dialog only opens here. No order state changes until the user
                // picks one of its buttons.
                showOrdenesPendientesDialog = 1
            }
            else
            {
                // On failure the parent is told to switch with code 3. All orders are then marked
                // false and the check is cleared, all without asking the user.
                onAddClick(3)
                cashViewModel.updateAllOrden(false)

                cashCheckViewModel.clearCashCheck()
            }
        }

    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(background)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Menú + Título + Subtítulo
        Column(
            modifier = Modifier
                .weight(1f), // Toma el espacio disponible, empujando el elemento derecho
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The Box anchors the dropdown to the icon button so the menu opens beside it.
                Box(contentAlignment = Alignment.TopStart) {

                    IconButton(
                        onClick = {showLogoutMenu = true },
                        modifier = Modifier.size(33.dp),
                    ){
                    Icon(
                        imageVector = icon,
                        contentDescription = "Caja",
                        modifier = Modifier.size(28.dp),
                        tint = tint
                    )
                }

                    DropdownMenu(
                        expanded = showLogoutMenu,
                        onDismissRequest = { showLogoutMenu = false },
                        modifier = Modifier
                            .width(260.dp)
                            .background(Color(0xFF0B2E4A))
                            .padding(vertical = 6.dp)
                    ) {
                        // This item stays disabled while hasCashCheckAction is true. The "Menú"
                        // item below is always enabled.
                        DropdownMenuItem(
                            text = { Text("Nueva orden", color = Color.White) },
                            enabled = !hasCashCheckAction,
                            onClick = {
                                showLogoutMenu = false
                                onAddClick(1)
                            }
                        )
                        DropdownMenuItem(
                            text = { Text("Menú", color = Color.White) },
                            onClick = {
                                showLogoutMenu = false
                                onMenuClick(1)
                            }
                        )
                    }
                }
                Spacer(modifier = Modifier.width(12.dp))

                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Caja",
                        color = tint,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(1.dp))
                    // Text after the first dash is shown, so "12-Ana López" becomes "Ana López". A
                    // name with no dash is shown whole, because substringAfter returns the
                    // original string when the delimiter is missing.
                    val displayName = userName?.substringAfter("-")?.trim() ?: ""
                    Text(
                        text = displayName,
                        color = tint.copy(alpha = 0.8f),
                        fontSize = 14.sp
                    )
                }
            }
        }

        ConnectionIndicator(
            modifier = Modifier.padding(end = 8.dp)
        )

        // Botón de cambio de orientación
        IconButton(
            onClick = {
                val newOrientation = OrientationManager.toggleOrientation(context)
                currentOrientation = newOrientation
            },
            modifier = Modifier
                .size(48.dp)
                .padding(end = 8.dp)
        ) {
            // Only the exact string "landscape" shows the landscape icon. Any other saved value
            // shows the portrait one.
            Icon(
                imageVector = if (currentOrientation == "landscape")
                    Icons.Default.ScreenLockLandscape
                else
                    Icons.Default.ScreenLockPortrait,
                contentDescription = "Cambiar orientación",
                tint = tint
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        // Logo con proporción 300x200
        Box(
            modifier = Modifier.wrapContentSize(Alignment.TopEnd),
            contentAlignment = Alignment.TopStart
        ) {
            // Only null triggers the fallback. An empty logoUrl is passed to the loader unchanged.
            val logoToLoad = logoUrl ?: "https://$baseDomain/storage/logos/store.png"
            // The width is 50dp × (300/200) = 75dp, which keeps a 3:2 box. ContentScale.Fit fits
            // the image inside it, and tapping the logo opens the logout menu.
            AsyncImage(
                model = logoToLoad,
                contentDescription = "Perfil de usuario",
                modifier = Modifier
                    .height(50.dp)
                    .width(50.dp * (300f / 200f))
                    .clickable { showMenu = true },
                contentScale = ContentScale.Fit
            )

            // The white background sets this menu apart from the dark order menu above, and its
            // single item calls onLogout after closing it.
            DropdownMenu(
                expanded = showMenu,
                onDismissRequest = { showMenu = false },
                modifier = Modifier.background(Color.White)
            ) {
                DropdownMenuItem(
                    text = { Text("Cerrar sesión") },
                    onClick = {
                        showMenu = false
                        onLogout()
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.ExitToApp,
                            contentDescription = null
                        )
                    }
                )
            }
        }

    }

    // The dialog is emitted after the Row, not inside it, and only while the flag equals 1.
    if (showOrdenesPendientesDialog == 1) {
        // onConfirm and onDismissRequest act the same: they hide the dialog, clear the check and mark all
        // orders false. onDismiss first clears only local orders, then adds the check's items,
        // marks all orders true, and clears the check last. Because of that order, the items are
        // read before clearCashCheck runs.
        AlertDialogCards(
            modifier = Modifier.fillMaxWidth(0.85f),
            onConfirm = {
                showOrdenesPendientesDialog = 0
                cashCheckViewModel.clearCashCheck()
                cashViewModel.updateAllOrden(false)
            },
            title = "Órdenes pendientes",
            text = "Existen ${cashCheck?.ordenes} orden(es) pendiente(s), con un total de ${cashCheck?.total}. ¿Desea emitir una comprobante por el total?",
            onDismiss = {
                cashViewModel.clearOnlyLocalOrden()

                cashViewModel.addCashCheckItems(cashCheck?.items?.filterNotNull())
                cashViewModel.updateAllOrden(true)
                showOrdenesPendientesDialog = 0
                cashCheckViewModel.clearCashCheck()
            },
            onDismissRequest = {
                showOrdenesPendientesDialog = 0
                cashCheckViewModel.clearCashCheck()
                cashViewModel.updateAllOrden(false)
            },
            icon = Icons.Outlined.RemoveShoppingCart,
            containerColor = Color(0xFF3B82F6)
        )
    }
}
