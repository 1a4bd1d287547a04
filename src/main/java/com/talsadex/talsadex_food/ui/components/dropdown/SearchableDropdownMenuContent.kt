/*
 * Draws the body of a searchable dropdown menu, showing a single status row or the list of result
 * rows depending on scanner typing, loading, error and result state. The top-level function alone
 * reads and writes the shared MutableState holders for scanner typing, debounced text and
 * expansion. The private and internal helpers get only plain values and a dismiss lambda. Each
 * status helper draws one centered, padded DropdownMenuItem with a message, and ItemContent lays
 * out a title with an optional subtitle for each result row.
 */
package com.talsadex.talsadex_food.ui.components.dropdown

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp

/**
 * Dropdown menu content for SearchableDropdown component.
 * Handles different states: scanner typing, loading, error, empty results, and results list.
 */
@Composable
internal fun <T> ColumnScope.SearchableDropdownMenuContent(
    items: List<T>,
    isLoading: Boolean,
    error: String?,
    isScannerTyping: MutableState<Boolean>,
    debouncedText: MutableState<String>,
    isExpanded: MutableState<Boolean>,
    minSearchLength: Int,
    scannerTypingMessage: String,
    loadingMessage: String,
    emptyMessage: String,
    itemTitle: (T) -> String,
    itemSubtitle: (T) -> String?,
    onValueChange: (String) -> Unit,
    onItemSelected: (T) -> Unit,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?
) {
        // Branches are tried in order and the first match wins, so scanner typing outranks
        // loading, loading outranks error, and so on. Example with minSearchLength 3 and debounced
        // text "ab": the loading and error branches are skipped, and if items is empty the
        // EmptyItem branch runs.
        when {
            isScannerTyping.value -> {
                ScannerTypingItem(message = scannerTypingMessage)
            }
            // The length guard keeps the spinner row hidden for queries shorter than
            // minSearchLength; such queries fall through to the later branches.
            isLoading && debouncedText.value.length >= minSearchLength -> {
                LoadingItem()
            }
            // An error with a too-short query is not shown; control falls through to the empty or
            // list branch instead.
            error != null && debouncedText.value.length >= minSearchLength -> {
                ErrorItem(
                    error = error,
                    onDismiss = { isExpanded.value = false }
                )
            }
            // Can be reached while isLoading is still true (short query), which is why EmptyItem
            // receives isLoading and may show loadingMessage rather than emptyMessage.
            items.isEmpty() -> {
                EmptyItem(
                    isLoading = isLoading,
                    loadingMessage = loadingMessage,
                    emptyMessage = emptyMessage,
                    onDismiss = { isExpanded.value = false }
                )
            }
            else -> {
                // Each item becomes a clickable row; the index is used only to decide whether a
                // divider follows it.
                items.forEachIndexed { index, item ->
                    DropdownMenuItem(
                        text = {
                            ItemContent(
                                title = itemTitle(item),
                                subtitle = itemSubtitle(item)
                            )
                        },
                        onClick = {
                            // Additional safety check: don't process if still typing
                            if (!isScannerTyping.value) {
                                // The title text is what gets written back into the field, so
                                // itemTitle doubles as the display-to-value mapping.
                                val selectedTitle = itemTitle(item)
                                
                                // Update value immediately
                                onValueChange(selectedTitle)
                                // Writing debouncedText as well keeps the length checks above
                                // keyed to the chosen title instead of the previously typed query.
                                debouncedText.value = selectedTitle
                                
                                // Close dropdown and clear focus immediately
                                isExpanded.value = false
                                // force = true clears focus even when the focused element would
                                // otherwise keep it; closing the menu and hiding the keyboard both
                                // happen before onItemSelected runs.
                                focusManager.clearFocus(force = true)
                                // The keyboard controller may be null, in which case hiding is
                                // skipped.
                                keyboardController?.hide()
                                
                                // Call selection callback
                                onItemSelected(item)
                            }
                        }
                    )
                    // Dividers go only between rows, so three items get two dividers and a single
                    // item gets none.
                    if (index < items.lastIndex) {
                        Divider(
                            modifier = Modifier.padding(horizontal = 8.dp)
                        )
                    }
                }
            }
        }
}

@Composable
private fun ScannerTypingItem(
    message: String
) {
    // The empty onClick means tapping this row neither selects anything nor closes the menu.
    DropdownMenuItem(
text = {
        Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
            ) {
                                    Text(
                                        text = message,
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = MaterialTheme.colorScheme.primary
                                    )
        }
    },
        onClick = { }
                    )
                }

/**
 * Shows fixed text rather than the caller's loadingMessage; clicking it does nothing.
 */
@Composable
internal fun LoadingItem() {
    DropdownMenuItem(
                                text = {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(16.dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(
                                            text = "Searching...",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.primary
                                        )
                                    }
                                },
                                onClick = { }
                            )
}

/**
 * Tapping the error row calls onDismiss, which the caller wires to set isExpanded to false.
 */
@Composable
internal fun ErrorItem(
    error: String,
    onDismiss: () -> Unit
) {
    DropdownMenuItem(
                                text = {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(16.dp),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(
                                            text = error,
                                            style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                                        )
                                    }
            },
        onClick = onDismiss
                            )
}

/**
 * Picks loadingMessage when isLoading is true, otherwise emptyMessage; tapping it calls onDismiss,
 * just as ErrorItem does.
 */
@Composable
internal fun EmptyItem(
    isLoading: Boolean,
    loadingMessage: String,
    emptyMessage: String,
    onDismiss: () -> Unit
) {
    DropdownMenuItem(
                                text = {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(16.dp),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
            Text(
                text = if (isLoading) loadingMessage else emptyMessage,
                style = MaterialTheme.typography.bodyMedium,
													color = MaterialTheme.colorScheme.onSurfaceVariant
												)
                                    }
                                },
        onClick = onDismiss
                            )
}

/**
 * A null subtitle omits the second line entirely, while an empty string still draws an empty Text.
 */
@Composable
private fun ItemContent(
    title: String,
    subtitle: String?
) {
    Column {
        Text(
            text = title,
            style = MaterialTheme.typography.bodyMedium
        )
        if (subtitle != null) {
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
