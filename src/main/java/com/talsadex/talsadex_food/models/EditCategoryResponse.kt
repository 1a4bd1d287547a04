/*
 * Holds one CategoryFormEdit in its data field, with nothing else alongside.
 */
package com.talsadex.talsadex_food.models

data class EditCategoryResponse(
    val data: CategoryFormEdit
)
