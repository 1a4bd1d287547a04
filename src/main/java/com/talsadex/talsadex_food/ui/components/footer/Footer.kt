package com.talsadex.talsadex_food.ui.components.footer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.talsadex.talsadex_food.util.getSavedFqdn
import java.util.Calendar

@Composable
fun AppFooter(
    navController: NavController,
    modifier: Modifier = Modifier,
    copyright: String = "Copyright ©"
) {
    // Read on every recomposition, so the year shown follows the device clock rather than a fixed
    // value.
    val currentYear = Calendar.getInstance().get(Calendar.YEAR).toString()
    // remember keeps the flag across recompositions; without it every redraw would reset the menu
    // to closed.
    var showMenu by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val fullDomain = getSavedFqdn(context)
    // For example a saved "shop.clients.example.com" becomes "example.com", which the logo URL
    // below uses as its host.
    val baseDomain = extractBaseDomain(fullDomain)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primary)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all width left after the fixed 90dp logo box, pushing the logo
        // to the row's end.
        Text(
            text = "$copyright $currentYear Example Software Ltd.",
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )

        // The end padding comes before clickable in the chain, so the 16dp gap is not part of the
        // tap target.
        Box(
            modifier = Modifier
                .padding(end = 16.dp)
                .clickable { showMenu = true }
                .width(90.dp)
                .background(
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 1.5f),
                    shape = RoundedCornerShape(8.dp)
                ),
            contentAlignment = Alignment.CenterEnd
        ) {
            val logoUrl = "https://$baseDomain/acorn/img/profile/store.png"

            // With the 90dp box width and this ratio the image is about 38.6dp tall (90 /
            // 2.3333333); FillBounds stretches the picture to that box whatever its own
            // proportions.
            AsyncImage(
                model = logoUrl,
                contentDescription = "Logo Sistema",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2.3333333f),
                contentScale = ContentScale.FillBounds
            )

            // Declared inside the logo box, so the menu is anchored to it; the offset shifts it
            // 16dp left and 8dp down from that anchor.
            DropdownMenu(
                expanded = showMenu,
                onDismissRequest = { showMenu = false },
                modifier = Modifier
                    .width(240.dp)
                    .background(
                        color = MaterialTheme.colorScheme.background,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .border(
                        width = 1.dp,
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .shadow(
                        elevation = 16.dp,
                        shape = RoundedCornerShape(8.dp),
                        ambientColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                        spotColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                    ),
                offset = DpOffset(x = (-16).dp, y = 8.dp)
            ) {
                // The click handler closes the menu first and only then navigates.
                DropdownMenuItem(
                    text = { footerMenuItemText() },
                    onClick = {
                        showMenu = false
                        navController.navigate("mainScreen") {
                            // popUpTo(0) pops the existing back stack entries before mainScreen is
                            // added, so Back does not lead to the screens that were open before.
                            popUpTo(0)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            when {
                                // In dark theme the item is filled with the background color; in
                                // light theme it stays transparent over the menu's own background.
                                isSystemInDarkTheme() -> MaterialTheme.colorScheme.background
                                else -> Color.Transparent
                            }
                        )
                )

                // A 1dp line with rounded ends, drawn under the single item as a separator.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .height(1.dp)
                        .background(
                            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f),
                            shape = RoundedCornerShape(50.dp)
                        )
                )
            }
        }
    }
}

/**
 * Label of the footer menu's single item, which leads to the domain screen.
 */
@Composable
private fun footerMenuItemText() {
    Text(
        text = "Cambiar dominio",
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}

// Keeps the last two labels of the domain; falls back to a default host when none is saved.
fun extractBaseDomain(fullDomain: String?): String {
    // A null input skips the block entirely and the elvis operator returns the default host.
    return fullDomain?.let {
        val parts = it.split(".")
        // A value with no dot, such as "localhost", splits into one part and falls to the else
        // branch, which returns it as given.
        when {
            // Three or more labels keep only the last two: "a.b.example.com" splits into four
            // parts and yields "example.com".
            parts.size >= 3 -> parts.takeLast(2).joinToString(".")
            // Exactly two labels are rejoined, giving back the same text.
            parts.size == 2 -> parts.joinToString(".")
            else -> fullDomain
        }
    } ?: "clients.example"
}
