/*
 * Draws a colored top bar with a leading icon, a bold title, and a subtitle cut to the text after
 * its first dash. On the right it shows a connection indicator, an orientation toggle, and a store
 * logo loaded from the saved host name; tapping the logo opens a menu. The saved orientation is
 * read once into state and applied by a one-time effect when the bar first enters composition.
 * Each toggle tap stores the returned value so the icon follows it. The only menu entry closes the
 * menu and then hands control to the caller through onBack.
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
import androidx.compose.material.icons.filled.ScreenLockLandscape
import androidx.compose.material.icons.filled.ScreenLockPortrait
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.talsadex.talsadex_food.ui.components.ConnectionIndicator
import com.talsadex.talsadex_food.util.OrientationManager
import com.talsadex.talsadex_food.util.getSavedFqdn

/**
 * A null subtitle shows an empty line rather than removing it, so the title keeps its place.
 * onBack runs only from the menu entry, never from the leading icon.
 */
@Composable
fun ProfileHeaderSesion(
    title: String,
    icon: ImageVector,
    subtitle: String? = null,
    onBack: () -> Unit
) {
    // Remembered so the menu's open flag survives recomposition. A logo tap sets it true; a
    // dismiss or an entry tap sets it false.
    val expanded = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Not remembered, so it is read again on each recomposition. It is used only to build the logo
    // address below.
    val fqdn = getSavedFqdn(context)

    // remember has no key, so the saved value is read only on first composition. After that, only
    // the toggle button changes it, which keeps the icon in step without reading storage again.
    var currentOrientation by remember {
        mutableStateOf(
            OrientationManager.getSavedOrientation(context)
        )
    }
    // The Unit key makes this run once each time the header enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        OrientationManager.applySavedOrientation(context)
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primary)
            .padding(horizontal = 14.dp, vertical = 10.dp),

        verticalAlignment = Alignment.CenterVertically

    ) {
        // weight(1f) gives this column all width left over after the indicator, toggle, and logo,
        // so those keep their natural size.
        Column(
            modifier = Modifier
                .weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(
                        modifier = Modifier.size(33.dp),
                        onClick = { }
                    ) {
                        Icon(
                            modifier = Modifier.size(28.dp),
                            imageVector = icon,
                            contentDescription = title,
                            tint = Color.White
                        )
                    }
                }

                Spacer(Modifier.size(12.dp))

                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(1.dp))

                    // Solo la parte después del guion "-"
                    val cleanSubtitle = subtitle?.substringAfter("-")?.trim() ?: ""
                    Text(
                        text = cleanSubtitle,
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 14.sp,
                    )
                }
            }
        }
        ConnectionIndicator(
            modifier = Modifier.padding(end = 8.dp)
        )
        // toggleOrientation returns the new orientation, and storing it here triggers
        // recomposition, which swaps the icon.
        IconButton(
            onClick = {
                currentOrientation = OrientationManager.toggleOrientation(context)
            },
            modifier = Modifier
                .size(48.dp)
                .padding(end = 8.dp)
        ) {
            // Only the exact string "landscape" selects the landscape icon; any other saved value
            // shows the portrait one.
            Icon(
                imageVector = if (currentOrientation == "landscape")
                    Icons.Filled.ScreenLockLandscape
                else
                    Icons.Filled.ScreenLockPortrait,
                contentDescription = "Cambiar orientación",
                tint = Color.White
            )
        }

        Spacer(Modifier.width(8.dp))

        // The menu is placed relative to this Box, so wrapping the logo keeps the dropdown
        // anchored at the logo.
        Box(
            modifier = Modifier.wrapContentSize(Alignment.TopEnd)
        ) {
            // The address is built from the saved host on each composition. Fit scales the logo to
            // lie within 75 by 50 dp without cropping, and the click modifier is what opens the
            // menu.
            AsyncImage(
                model = "https://${fqdn}/storage/logos/store.png",
                contentDescription = "Perfil de usuario",
                modifier = Modifier
                    .height(50.dp)
                    .width(75.dp)
                    .clickable { expanded.value = true },
                contentScale = ContentScale.Fit
            )

            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                modifier = Modifier.background(Color.White)
            ) {
                // The menu is closed before onBack runs, so it does not stay open if the caller
                // keeps this header on screen.
                DropdownMenuItem(
                    text = { Text("Cambiar empresa", fontSize = 14.sp) },
                    onClick = {
                        expanded.value = false
                        onBack()
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.SwapHoriz,
                            contentDescription = "Cambiar"
                        )
                    }
                )
            }
        }
    }
}
