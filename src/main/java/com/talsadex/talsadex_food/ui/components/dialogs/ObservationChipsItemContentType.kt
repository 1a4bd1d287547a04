/*
 * Adapts a per-observation content-type function to an index-based callback by applying it to the
 * item at that index.
 */
package com.talsadex.talsadex_food.ui.components.dialogs

import com.talsadex.talsadex_food.models.api.Observations

class ObservationChipsItemContentType(
    private val contentType: (Observations) -> Any?,
    private val items: List<Observations>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
