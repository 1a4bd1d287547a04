/*
 * Shows a popup of menu rows over a dimmed, full-screen layer, and only while `expanded` is true.
 * The caller owns `expanded` and closes the menu through `onDismiss`. `onDismiss` fires both from
 * the Popup's own dismiss request and from a tap on the dimmed layer. `cashOpen` decides which
 * rows appear and how the final cash row is labelled and coloured. Each row is drawn by
 * `MiniMenuItem`.
 */
package com.talsadex.talsadex_food.ui.components.floating

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTimeFilled
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import kotlin.math.roundToInt

@Composable
fun FloatingMiniMenuPopup(
  expanded: Boolean,
  onDismiss: () -> Unit,
  position: Offset,
  anchorSize: IntSize,
  cashOpen: Boolean,
  onMesa: () -> Unit,
  onVerOrdenes: () -> Unit,
  onGastosIngresos: () -> Unit,
  onDocumentos: () -> Unit,
  onHistorial: () -> Unit,
  onImpresora: () -> Unit,
  onCaja: () -> Unit
) {
  // Returning before any composable call means nothing, not even the Popup, is composed while
  // collapsed, so hiding the menu is done by the caller flipping `expanded`.
  if (!expanded) return

  // Posicionamiento respecto al botón flotante
  val density = LocalDensity.current
  val cfg = LocalConfiguration.current
  // Configuration gives screen size in dp; converting through density keeps the screen, menu,
  // padding and margin values all in pixels so they can be compared directly.
  val screenW = with(density) { cfg.screenWidthDp.dp.toPx() }
  val screenH = with(density) { cfg.screenHeightDp.dp.toPx() }

  val menuW = with(density) { 280.dp.toPx() }
  val menuH = with(density) { 320.dp.toPx() } // aprox para que no se salga
  val pad = with(density) { 10.dp.toPx() }
  val margin = with(density) { 8.dp.toPx() }

  val anchorX = position.x
  val anchorY = position.y

  val openDown = true
  // The menu edge overlaps the anchor's bottom by one margin; for example, anchorY 600 with height
  // 150 and margin 16px (8dp at density 2) gives 734.
  val below = anchorY + anchorSize.height - margin
  // Si no cabe debajo, se coloca encima del ancla
  val top = if (below + menuH > screenH) anchorY - pad - menuH else below
  val left = anchorX

  val minX = margin
  // coerceAtLeast keeps each maximum no smaller than its minimum, because coerceIn throws when the
  // maximum is below the minimum, as on a screen narrower than the menu plus margins.
  val maxX = (screenW - menuW - margin).coerceAtLeast(margin)
  val minY = margin
  val maxY = (screenH - menuH - margin).coerceAtLeast(margin)

  val x = left.coerceIn(minX, maxX)
  val y = top.coerceIn(minY, maxY)

  // The Box fills the popup window, so any tap outside the column lands on its click handler and
  // dismisses the menu, just like the Popup's own dismiss request.
  Popup(onDismissRequest = onDismiss) {
    Box(
      modifier = Modifier
        .fillMaxSize()
        .background(Color.Black.copy(alpha = 0.35f))
        .clickable(onClick = { onDismiss() })
    ) {
      AnimatedVisibility(
                    visible = expanded,
                    enter = slideInVertically(
                        animationSpec = tween(180),
                        initialOffsetY = remember { { fullHeight -> if (openDown) - fullHeight / 8 else fullHeight / 8 } }
                    ) + fadeIn(animationSpec = tween(180)),
                    exit = slideOutVertically(
                        animationSpec = tween(150),
                        targetOffsetY = remember { { fullHeight -> if (openDown) - fullHeight / 8 else fullHeight / 8 } }
                    ) + fadeOut(animationSpec = tween(150))
                ) {
      // Width is held between 240dp and 320dp, and the vertical scroll keeps every row reachable
      // when the list is taller than the available height.
      Column(
        modifier = Modifier
          .offset { IntOffset(x.roundToInt(), y.roundToInt()) }
          .widthIn(min = 240.dp, max = 320.dp)
          .background(Color.Transparent)
          .padding(6.dp)
          .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
      ) {
        // Table, orders and expense/income rows exist only while the cash register is open.
        if (cashOpen) {
          MiniMenuItem("Mesa", Icons.Default.TableRestaurant, onMesa)
          MiniMenuItem("Órdenes", Icons.Default.Assignment, onVerOrdenes)
          MiniMenuItem("Gastos/Ingr.", Icons.Default.PointOfSale, onGastosIngresos)
        }

        MiniMenuItem("Documentos", Icons.Default.Description, onDocumentos)
        MiniMenuItem("Historial", Icons.Default.AccessTimeFilled, onHistorial)
        MiniMenuItem("Impresora", Icons.Default.Print, onImpresora)

        // A closed register shows a red "Abrir caja" row and an open one shows "Cerrar caja" in
        // the theme's primary colour; both call the same `onCaja`, so the caller must tell the two
        // cases apart from its own state.
        val cajaLabel = if (!cashOpen) "Abrir caja" else "Cerrar caja"
        val cajaIcon = Icons.Default.PointOfSale
        val cajaBg = if (!cashOpen) Color(0xFFCF2B2B) else MaterialTheme.colorScheme.primary
        val cajaFg = Color.White
        MiniMenuItem(cajaLabel, cajaIcon, onCaja, containerColor = cajaBg, contentColor = cajaFg, iconBackground = Color.White.copy(alpha=0.2f))
      }
            }
    }
  }
}

/**
 * Draws one pill-shaped row; a 999dp corner radius is far more than half the 46dp height, so both
 * ends come out fully round. The icon is always tinted white whatever `contentColor` is, and the
 * row text doubles as its content description.
 */
@Composable
private fun MiniMenuItem(
  text: String,
  icon: ImageVector,
  onClick: () -> Unit,
  containerColor: Color = Color.White.copy(alpha = 0.88f),
  iconBackground: Color = Color(0xFF1F6AA5),
  contentColor: Color = Color(0xFF1A1A1A)
) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .height(46.dp)
      .background(containerColor, RoundedCornerShape(999.dp))
      .clickable(onClick = { onClick() })
      .padding(horizontal = 12.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    Box(
      modifier = Modifier
        .size(34.dp)
        .background(iconBackground, RoundedCornerShape(999.dp)),
      contentAlignment = Alignment.Center
    ) {
      Icon(icon, contentDescription = text, tint = Color.White, modifier = Modifier.size(18.dp))
    }
    Spacer(Modifier.width(12.dp))
    Text(text, color = contentColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
  }
}
