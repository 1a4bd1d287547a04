/*
 * A generic text field with a popup of search results for items of type T, driven by a
 * caller-owned value. Each change to value starts a debounce that marks input as in progress and
 * closes the menu. After the quiet period, the text is copied into debouncedText, and a second
 * effect calls onSearch once the trimmed text is long enough and differs from the last picked
 * title. The menu then shows a progress row, the caller's items or a no-data row. Picking an item
 * records its title, reports it, closes the menu and drops keyboard focus.
 */
package com.talsadex.talsadex_food.ui.components.dropdown

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import com.talsadex.talsadex_food.ui.components.textFields.TextFieldTarjeta
import kotlinx.coroutines.delay

/**
 * The caller holds the text and the results. This function only reports searches through onSearch
 * and picks through onItemSelected, then draws whatever items and isLoading come back.
 * editable=false drops typed changes but keeps the trailing buttons; enabled=false blocks the
 * toggle and clear actions.
 */
@Composable
fun <T> SearchableDropdown(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,

    label: String,
    placeholder: String,

    items: List<T>,
    itemTitle: (T) -> String,
    itemSubtitle: (T) -> String = { "" },

    onItemSelected: (T) -> Unit,

    isLoading: Boolean = false,
    selectedText: String? = null,

    debounceMillis: Long = 300,
    minSearchLength: Int = 3,

    noDataText: String = "No hay datos",
    loadingText: String = "Cargando...",
    readingText: String = "Leyendo c\u00f3digo...",

    enabled: Boolean = true,
    editable: Boolean = true,

    onSearch: (String) -> Unit = {},
    onClear: () -> Unit = {}
) {
    // Shared open flag for the menu, written by both effects, the field's change handler, the
    // toggle button and item clicks.
    val expanded = remember { mutableStateOf(false) }
    // Text of the last picked item. Callers write it back into value, and that settled text is not
    // searched again, so the menu does not reopen right after a pick.
    val pickedText = remember { mutableStateOf<String?>(null) }

    // estado con debounce
    val debouncedText = remember { mutableStateOf(value) }

// flag para saber si estamos escribiendo o buscando
    val isScannerTyping = remember { mutableStateOf(false) }

    // The focus manager and keyboard controller are only used after an item is picked, to release
    // the field.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    val density = LocalDensity.current
    // Measured width of the field, used to size the menu. It is zero until the first layout pass,
    // so the very first menu frame gets a width of 0.dp.
    var textFieldSize by remember { mutableStateOf(IntSize.Zero) }

    // Efecto de Debounce + Estado de Escritura/Pistola
    LaunchedEffect(value) {
        // Marcar que estamos escribiendo (sea pistola o humano)
        isScannerTyping.value = true
        // The menu closes on every keystroke, so stale results are never shown against new text.
        expanded.value = false

        // Because the effect is keyed on value, each new value cancels the running coroutine while
        // it waits here. With the default of 300 ms, typing "arr" then "arro" within 300 ms means
        // only "arro" reaches debouncedText, and isScannerTyping stays true until that last run
        // finishes.
        delay(debounceMillis)

        // Pasado el tiempo de debounce, actualizamos el estado de búsqueda
        debouncedText.value = value
        isScannerTyping.value = false
    }

    // SOLO dispara búsqueda cuando pasan X caracteres + debounce
    LaunchedEffect(debouncedText.value) {
        // The trimmed text decides the length, but the untrimmed text is what gets compared with
        // pickedText. With minSearchLength 3, " ab " trims to "ab" (length 2) and keeps the menu
        // closed.
        val q = debouncedText.value.trim()
        // Skipping the picked title stops the text a caller writes back after a pick from
        // searching again and reopening the menu. This only works if the written value equals the
        // title exactly.
        if (q.length >= minSearchLength && debouncedText.value != pickedText.value) {
            // onSearch runs before the menu opens; results arrive later through items and
            // isLoading on recomposition.
            onSearch(q)
            expanded.value = true
        } else {
            expanded.value = false
        }
    }

    // The Box anchors the DropdownMenu popup to the text field's position.
    Box(modifier = modifier) {

        TextFieldTarjeta(
            value = value,
            onValueChange = {
                if (editable) {
                    // When not editable, input is ignored entirely and neither onValueChange nor
                    // the menu state changes.
                    onValueChange(it)
                    expanded.value = false
                }
            },
            label = label,
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { textFieldSize = it },
            placeholder = placeholder,
            trailingIcon = {
                when {
                    // --- Prioridad 1: CARGANDO ---
                    isLoading -> {
                        // The trailing icon takes the first match in order: spinner while loading,
                        // scanner icon during the debounce window, open/close arrow once a
                        // search-length text has settled, and otherwise a clear button if there is
                        // text.
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color.Gray,
                            strokeWidth = 2.dp
                        )
                    }

                    // --- Prioridad 2: INDICADOR DE PISTOLA (Escaneando) ---
                    // Hay un valor (el código) y el sistema está marcando que se ingresan caracteres.
                    isScannerTyping.value && value.isNotBlank() -> {
                        // This icon appears for the debounce period after any change, typed by
                        // hand or not, as long as the field is not blank.
                        Icon(
                            imageVector = Icons.Default.QrCodeScanner,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.secondary,
                            modifier = Modifier.size(20.dp)
                        )
                    }

                    // --- Prioridad 3: BOTÓN DE DESPLIEGUE (Toggling) ---
                    // Muestra el icono si el dropdown se puede abrir.
                    (enabled && debouncedText.value.trim().length >= minSearchLength) -> {
                        // The toggle only flips the menu and does not search again. Opening it
                        // shows the current items, or the no-data row if the list is empty.
                        IconButton(
                            onClick = {
                                if (enabled) {
                                    expanded.value = !expanded.value
                                }
                            },

                            ) {
                            Icon(
                                imageVector = if (expanded.value) {
                                    Icons.Default.ArrowDropUp
                                } else {
                                    Icons.Default.ArrowDropDown
                                },
                                contentDescription = "Dropdown"
                            )
                        }
                    }

                    // --- Prioridad 4: LIMPIAR ---
                    value.isNotBlank() -> {
                        IconButton(
                            onClick = {
                                if (enabled) {
                                    // onClear runs first, then the text is emptied. The empty
                                    // value goes through the debounce, fails the length check, and
                                    // leaves the menu closed without calling onSearch.
                                    onClear()
                                    onValueChange("")
                                }
                            },

                            ) {
                            Icon(
                                imageVector = Icons.Filled.Clear,
                                contentDescription = "Clear"
                            )
                        }
                    }

                    else -> {}
                }
            },
            enabled = enabled,
            readOnly = !editable
        )


        // focusable=false keeps focus and the keyboard in the text field, so typing continues
        // while the menu is open.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            properties = PopupProperties(focusable = false),
            modifier = Modifier
                .width(with(density) { textFieldSize.width.toDp() })
                .background(Color.White)
                // Limitamos el DropdownMenu si está mostrando lista
                .heightIn(max = 300.dp)
        )
        {
            when {
                // While loading or inside the debounce window, a single disabled row replaces the
                // list. If both are true, loadingText is shown instead of readingText.
                isLoading || isScannerTyping.value -> {
                    val textToShow = if (isLoading) loadingText else readingText

                    DropdownMenuItem(
                        text = {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(8.dp) // Ajusta padding si es necesario
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(20.dp),
                                    color = Color.Gray,
                                    strokeWidth = 2.dp
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(textToShow)
                            }
                        },
                        onClick = {},
                        enabled = false
                    )
                }
                // -----------------------------------------------------
                // 2. ÍTEMS DE LA LISTA DISPONIBLE
                // -----------------------------------------------------
                items.isNotEmpty() -> {
                    // item?.let allows a nullable T. A null item gets an empty title, no subtitle,
                    // and a click that does not call onItemSelected.
                    items.forEach { item ->
                        val title = item?.let(itemTitle) ?: ""
                        // The check icon compares titles with selectedText, so every item sharing
                        // that title is marked. On click, pickedText is set before onItemSelected
                        // so the caller's write-back of the title is already excluded from
                        // searching.
                        DropdownMenuItem(
                            text = {
                                Column {
                                    Text(
                                        text = title,
                                        style = MaterialTheme.typography.bodyLarge
                                    )
                                    // The default subtitle is "", which is blank and so renders no
                                    // second line.
                                    val subtitle = item?.let(itemSubtitle)
                                    if (!subtitle.isNullOrBlank()) {
                                        Text(
                                            text = subtitle,
                                            style = MaterialTheme.typography.bodySmall,
                                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                                        )
                                    }
                                }
                            },
                            // Marca el ítem que coincide con el texto seleccionado
                            trailingIcon = if (selectedText != null && title == selectedText) {
                                {
                                    Icon(
                                        imageVector = Icons.Default.CheckCircle,
                                        contentDescription = "Seleccionado",
                                        tint = MaterialTheme.colorScheme.primary
                                    )
                                }
                            } else {
                                null
                            },
                            onClick = {
                                pickedText.value = title
                                item?.let { onItemSelected(it) }
                                expanded.value = false
                                keyboardController?.hide()
                                focusManager.clearFocus()
                            }
                        )
                    }
                }

                // -----------------------------------------------------
                // 3. DATOS NO ENCONTRADOS
                // -----------------------------------------------------
                else -> {
                    // Reached only when not loading, not mid-debounce and the list is empty. The
                    // row is disabled and cannot be clicked.
                    DropdownMenuItem(
                        text = { Text(noDataText) },
                        onClick = { },
                        enabled = false
                    )
                }
            }
        }
    }
}
