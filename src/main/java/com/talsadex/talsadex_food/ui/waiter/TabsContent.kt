/*
 * Draws one Tab per title, all tied to one MutableState that holds the selected index. A click
 * writes that tab's index into the state, and that state drives both the white rounded-top
 * background here and the colors inside TabContent. An empty list draws nothing, and the stored
 * index is never checked against the list size.
 */
package com.talsadex.talsadex_food.ui.waiter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// One tab per title; clicking a tab selects its index.
@Composable
internal fun TabsContent(
    tabs: List<String>,
    selectedTabIndex: MutableState<Int>
) {
    // remember is keyed on index, so each position keeps the same click handler across
    // recompositions.
    tabs.forEachIndexed { index, title ->
        Tab(
            selected = selectedTabIndex.value == index,
            onClick = remember(index) {
                {
                    selectedTabIndex.value = index
                }
            },
            modifier = Modifier
                .padding(vertical = 12.dp)
                .background(
                    color = if (selectedTabIndex.value == index) Color.White else Color.Transparent,
                    shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                ),
            content = TabContent(
                index, title, selectedTabIndex
            )
        )
    }
}
