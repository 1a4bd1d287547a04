package com.talsadex.talsadex_food.ui.waiter

import com.talsadex.talsadex_food.models.api.Zones

// Maps a list position to the content type of the zone at that position.
internal fun ZonesContentType(
    contentType: (Zones) -> Any?,
    items: List<Zones>
): (Int) -> Any? {
    // The index must be within items; an out-of-range index throws rather than returning null.
    return { index ->
        contentType(items[index])
    }
}
