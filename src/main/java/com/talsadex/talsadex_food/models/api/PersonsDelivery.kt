/*
 * Wraps a list of PersonsDeli entries under a single persons field.
 */
package com.talsadex.talsadex_food.models.api

data class PersonsDelivery (
    val persons : List<PersonsDeli>
)
