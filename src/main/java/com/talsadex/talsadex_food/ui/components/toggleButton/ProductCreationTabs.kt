/*
 * A horizontal row of tab buttons over a pager (the create-product form, the CPE list): tapping a
 * tab selects it and scrolls the pager to its page.
 */
package com.talsadex.talsadex_food.ui.components.toggleButton

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Selection is matched by string equality, so duplicate titles in tabList would all be highlighted
 * together. The caller holds the selection and must update selectedTab inside onTabSelected for
 * the highlight to move.
 */
@Composable
fun ProductCreationTabs(
    tabList: List<String>,
    selectedTab: String,
    onTabSelected: (String) -> Unit,
    pagerState: PagerState
) {
    // This scope is tied to the composable, so a page animation still in progress is cancelled if
    // the tabs leave composition.
    val coroutineScope = rememberCoroutineScope()
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A tab's index doubles as its pager page, so tabList must be in the same order as the
        // pager's pages.
        itemsIndexed(tabList) { index, tab ->
            val isSelected = tab == selectedTab
            // A selected tab gets a fixed blue fill, white bold text and 8.dp elevation. An
            // unselected tab is white with theme-primary semibold text and 4.dp elevation.
            Card(
                modifier = Modifier.clickable {
                    // The caller is notified first, and then the scroll runs in a coroutine
                    // because animateScrollToPage suspends. Swiping the pager directly does not
                    // call onTabSelected from here, so the highlight follows taps only.
                    onTabSelected(tab)
                    coroutineScope.launch { pagerState.animateScrollToPage(index) }
                },
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isSelected) Color(0xFF4A90E2) else Color.White
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = if (isSelected) 8.dp else 4.dp)
            ) {
                Box(
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = tab,
                        color = if (isSelected) Color.White else MaterialTheme.colorScheme.primary,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
