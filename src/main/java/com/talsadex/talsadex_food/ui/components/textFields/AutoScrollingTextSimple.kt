/*
 * A thin wrapper over Material Text that limits it to one line and adds basicMarquee, which
 * animates the text sideways only when it overflows its width. An unspecified colour, size or
 * weight falls back to the surrounding text style.
 */
package com.talsadex.talsadex_food.ui.components.textFields

import androidx.compose.foundation.basicMarquee
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/**
 * One line of text that scrolls sideways when it does not fit its width.
 */
@Composable
fun AutoScrollingTextSimple(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null
) {
    // basicMarquee is appended after the caller's modifier, so any width the caller sets decides
    // when scrolling starts.
    Text(
        text = text,
        modifier = modifier.basicMarquee(),
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        maxLines = 1
    )
}
