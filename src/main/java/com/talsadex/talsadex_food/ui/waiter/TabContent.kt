/*
 * Builds the content lambda for a single tab: a row holding an icon and a bold title, colored by
 * the shared selected index. The caller passes the returned lambda as a Tab's content, and it
 * reads selectedTabIndex.value each time it runs, so a change of selection recolors it. Index 0
 * gets the table icon and every other index gets the delivery icon.
 */
package com.talsadex.talsadex_food.ui.waiter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeliveryDining
import androidx.compose.material.icons.filled.TableRestaurant
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Icon and title of a tab; the first tab shows tables, the other one delivery.
@Composable
internal fun TabContent(
    index: Int,
    title: String,
    selectedTabIndex: MutableState<Int>
): @Composable ColumnScope.() -> Unit {
    // The lambda is returned rather than invoked, so it runs inside the ColumnScope that the Tab
    // supplies.
    return {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // TabsContent paints the selected tab white, so its icon and text switch to the dark
            // color to stay readable, while unselected ones stay white.
            Icon(
                imageVector = if (index == 0) Icons.Filled.TableRestaurant else Icons.Filled.DeliveryDining,
                contentDescription = title,
                modifier = Modifier.size(20.dp),
                tint = if (selectedTabIndex.value == index) Color(0xFF073F68) else Color.White
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = title,
                color = if (selectedTabIndex.value == index) Color(0xFF073F68) else Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
