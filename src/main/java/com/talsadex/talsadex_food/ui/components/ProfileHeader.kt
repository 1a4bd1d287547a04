package com.talsadex.talsadex_food.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavController
import com.talsadex.talsadex_food.ui.components.header.ProfileHeaderSesion
import com.talsadex.talsadex_food.viewModel.WaiterViewModel

/**
 * Screen headers of the cash and waiter layouts: the role title and icon with the user's name
 * under it, drawn by [ProfileHeaderSesion]; [onClick] is its menu action.
 */
@Composable
fun ProfileHeader(
    title: String,
    icon: ImageVector,
    navController: NavController,
    userName: String? = null,
    onClick: () -> Unit
) {
    ProfileHeaderSesion(title = title, icon = icon, subtitle = userName, onBack = onClick)
}

@Composable
fun ProfileHeaderHorizontal(
    mode: String,
    icon: ImageVector,
    navcontroller: NavController,
    name: String,
    onClicked: () -> Unit
) {
    ProfileHeader(mode, icon, navcontroller, name, onClicked)
}

/** Waiter header: the user's name and the table being served. */
@Composable
fun ProfileHeaderWaiter(
    role: String,
    icon: ImageVector,
    navController: NavController,
    userName: String,
    onLogout: () -> Unit,
    onBackHome: () -> Unit,
    table_number: String,
    waiterViewModel: WaiterViewModel
) {
    ProfileHeader(role, icon, navController, "$userName - Mesa $table_number", onBackHome)
}
