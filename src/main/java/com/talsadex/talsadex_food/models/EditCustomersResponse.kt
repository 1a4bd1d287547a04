/*
 * Holds one PersonFormEdit in its data field, with nothing else alongside.
 */
package com.talsadex.talsadex_food.models

data class EditCustomersResponse(
    val data: PersonFormEdit
)
