/*
 * Draws the inventory menu as a fixed header bar above a scrollable grid of twelve options, laid
 * out as four rows of three. The screen keeps no state of its own beyond the scroll position.
 * Every action goes through the passed NavController. The back button pops the back stack, and
 * each option calls navigate with a route string. Those strings must match destinations registered
 * in the navigation graph, because navigating to an unknown route throws instead of doing nothing.
 */
package com.talsadex.talsadex_food.ui.items

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddBox
import androidx.compose.material.icons.filled.AllInbox
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Beenhere
import androidx.compose.material.icons.filled.BrightnessAuto
import androidx.compose.material.icons.filled.BusinessCenter
import androidx.compose.material.icons.filled.CloseFullscreen
import androidx.compose.material.icons.filled.CompareArrows
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.talsadex.talsadex_food.ui.components.CustomOptions

/**
 * The NavController is the screen's only dependency. It drives both the back action and all twelve
 * forward routes, so the screen can only be shown inside a navigation host that owns that
 * controller.
 */
@Composable
fun ItemsScreen(navController: NavController) {
    // The outer column fills the whole screen behind a fixed grey background. It stacks the header
    // first and the option grid below it, and neither of them scrolls the other.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFC4C3B9)),
        verticalArrangement = Arrangement.Top ,
        horizontalAlignment = Alignment.Start
        ) {
        // The header row spans the full width in the theme's primary color. Its 16dp padding on
        // all sides keeps the back button and title off the edges.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.primary)
                .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // popBackStack returns to the previous destination. If nothing can be popped, it
            // returns false and the screen stays where it is.
            IconButton(
                onClick = { navController.popBackStack() },
                modifier = Modifier.size(40.dp),
            ) {
                Icon(Icons.Filled.ArrowBackIosNew, contentDescription = "Regresar", tint = Color.Gray)
            }
            // Weight 1f gives this inner row all the width left after the 40dp back button. The
            // title therefore starts right after the button and cannot push it off screen.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "INVENTARIO",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium
                )
                // An 8dp gap separates the title text from its trailing inventory icon.
                Spacer(Modifier.width(8.dp))
                Icon(
                    imageVector = Icons.Filled.Inventory,
                    contentDescription = "Inventario",
                    modifier = Modifier.size(32.dp),
                    tint = Color.White
                )
            }
        }
        // Padding is applied before verticalScroll, so the 24dp margin stays fixed around the
        // scrolling area instead of moving with the content. rememberScrollState keeps the scroll
        // offset across recompositions.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            // Each grid row splits its width by weight: three 0.3 cells and two 0.05 spacers add
            // up to 1.0, so the weights take the full width. For example, a 408dp-wide screen
            // minus 2×24dp padding leaves 360dp, giving 108dp per cell and 18dp per gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // The cell width comes only from its weight, never from its content, so all three
                // columns stay equal whatever each title's length. TopStart pins the option to the
                // cell's top-left corner.
                Box(modifier = Modifier.weight(0.3f),  contentAlignment = Alignment.TopStart){
                    // Tapping this option pushes the "listProduct" destination on top of this
                    // menu, so back returns here.
                    CustomOptions(
                        icon = Icons.Filled.AllInbox,
                        title = "Lista de Productos",
                        onClick = { navController.navigate("listProduct") })
                }
                // This weighted spacer, not SpaceEvenly, sets the gap between cells, because the
                // weights leave no free space for the arrangement to share.
                Spacer(modifier = Modifier.weight(0.05f))
                Box(modifier = Modifier.weight(0.3f),  contentAlignment = Alignment.TopStart){
                    CustomOptions(
                        icon = Icons.Filled.AddBox,
                        title = "Crear Producto",
                        onClick = { navController.navigate("createProduct") })
                }
                Spacer(modifier = Modifier.weight(0.05f))
                Box(modifier = Modifier.weight(0.3f),  contentAlignment = Alignment.TopStart){
                    CustomOptions(
                        icon = Icons.Filled.BusinessCenter,
                        title = "Productos Compuestos",
                        onClick = { navController.navigate("composite") })
                }
            }
            // A fixed 48dp gap separates consecutive rows. Four rows give three gaps, 144dp in
            // total.
            Spacer(modifier = Modifier.height(48.dp))
            // This row copies the first row's weights and alignment so its cells sit in the same
            // columns.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Top alignment lines up the tops of cells whose titles may take different
                // heights.
                Box(modifier = Modifier.weight(0.3f),  contentAlignment = Alignment.TopStart){
                    CustomOptions(
                        icon = Icons.Filled.CloseFullscreen,
                        title = "Ingreso y Salida",
                        onClick = { navController.navigate("incomeExit") })
                }
                Spacer(modifier = Modifier.weight(0.05f))
                Box(modifier = Modifier.weight(0.3f),  contentAlignment = Alignment.TopStart){
                    CustomOptions(
                        icon = Icons.Filled.CompareArrows,
                        title = "Transformación",
                        onClick = { navController.navigate("transformation") })
                }
                Spacer(modifier = Modifier.weight(0.05f))
                Box(modifier = Modifier.weight(0.3f),  contentAlignment = Alignment.TopStart){
                    CustomOptions(
                        icon = Icons.Filled.LocalShipping,
                        title = "Guía de Remisión",
                        onClick = { navController.navigate("dispatches") })
                }
            }
            Spacer(modifier = Modifier.height(48.dp))
            // The third row follows the same 0.3/0.05 split, which keeps this row's columns
            // aligned with the rows above.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier.weight(0.3f),  contentAlignment = Alignment.TopStart){
                    CustomOptions(
                        icon = Icons.Filled.DirectionsBus,
                        title = "Traslados",
                        onClick = { navController.navigate("transfers") })
                }
                Spacer(modifier = Modifier.weight(0.05f))
                Box(modifier = Modifier.weight(0.3f),  contentAlignment = Alignment.TopStart){
                    CustomOptions(
                        icon = Icons.Filled.Beenhere,
                        title = "Garantías",
                        onClick = { navController.navigate("warranty") })
                }
                Spacer(modifier = Modifier.weight(0.05f))
                Box(modifier = Modifier.weight(0.3f),  contentAlignment = Alignment.TopStart){
                    CustomOptions(
                        icon = Icons.Filled.BarChart,
                        title = "Series",
                        onClick = { navController.navigate("series") })
                }
            }
            Spacer(modifier = Modifier.height(48.dp))
            // In the last row, "Promoción por Puntos" is the longest title, yet its cell gets the
            // same 30% width as every other cell.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier.weight(0.3f),  contentAlignment = Alignment.TopStart){
                    CustomOptions(
                        icon = Icons.Filled.Receipt,
                        title = "Lotes",
                        onClick = { navController.navigate("lots") })
                }
                Spacer(modifier = Modifier.weight(0.05f))
                Box(modifier = Modifier.weight(0.3f),  contentAlignment = Alignment.TopStart){
                    CustomOptions(
                        icon = Icons.Filled.Palette,
                        title = "Color & Talla",
                        onClick = { navController.navigate("colorSize") })
                }
                Spacer(modifier = Modifier.weight(0.05f))
                // This last cell sits at the row's end edge because the two spacers and three
                // cells use up all the weight.
                Box(modifier = Modifier.weight(0.3f),  contentAlignment = Alignment.TopStart){
                    CustomOptions(
                        icon = Icons.Filled.BrightnessAuto,
                        title = "Promoción por Puntos",
                        onClick = { navController.navigate("promotionPoints") })
                }
            }
        }
    }
}
