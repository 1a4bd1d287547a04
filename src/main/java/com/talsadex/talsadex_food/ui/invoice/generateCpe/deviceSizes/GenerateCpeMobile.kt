package com.talsadex.talsadex_food.ui.invoice.generateCpe.deviceSizes

import androidx.compose.runtime.Composable

@Composable
fun GenerateCpeMobile() {
}
