/*
 * Wraps one PersonFormEdit value in a single non-nullable data field.
 */
package com.talsadex.talsadex_food.models.api

data class EditCustomersResponse(
    val data: PersonFormEdit
)
