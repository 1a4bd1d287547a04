/*
 * Shows one card per area so the ticket paper width can be set for each. A one-time effect reads
 * the saved token and FQDN and asks AreaViewModel to fetch the areas. The screen observes the
 * resulting LiveData, and every new list makes PaperViewModel load widths for those area ids. Each
 * row reads its width from PaperViewModel and writes changes back to it.
 */
package com.talsadex.talsadex_food.ui.print.configurations

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talsadex.talsadex_food.ui.components.cards.AreaCard
import com.talsadex.talsadex_food.util.getSavedFqdn
import com.talsadex.talsadex_food.viewModel.AreaViewModel
import com.talsadex.talsadex_food.viewModel.PaperViewModel

/**
 * viewModel() defaults bind both view models to the nearest ViewModelStoreOwner, so callers may
 * pass their own instances instead.
 */
@Composable
fun Configuration(paperViewModel: PaperViewModel = viewModel(),
                  areaViewModel: AreaViewModel = viewModel()
){
    val context = LocalContext.current

    // The Unit key runs this fetch once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val sharedPref = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // A missing or null token falls back to an empty string, so the fetch still runs.
        val token = sharedPref.getString("token", "") ?: ""
        val fqdn = getSavedFqdn(context) ?: ""
        areaViewModel.RecordArea(token, fqdn)
    }

    // Until the LiveData emits, areas is empty, so the first pass shows no cards and loads widths
    // for no ids.
    val areas by areaViewModel.areas.observeAsState(emptyList())

    // Keyed on the list, so each new emission cancels the previous load and starts a new one.
    LaunchedEffect(areas) {
        paperViewModel.loadWidthsForAreaIds(areas.map { it.id })
    }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = Color.White,
            ),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text(
                text = "Configuración de ticket",
                style = MaterialTheme.typography.headlineSmall
            )
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = 12.dp), // SIN horizontal
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Keys must be unique; two areas with the same id would make LazyColumn throw.
            items(areas, key = { it.id }) { area ->
                val currentWidth = paperViewModel.getPaperWidthForAreaId(area.id)
                AreaCard(
                    areaId = area.id,
                    areaName = area.description,
                    currentWidth = currentWidth,
                    onSetWidth = { width -> paperViewModel.setPaperWidthForArea(area.id, width) }
                )
            }

            // foot/spacer
            item {
                // Adds 24dp after the last card on top of the 12dp content padding.
                Spacer(Modifier.height(24.dp))
            }
        }
    }


}
