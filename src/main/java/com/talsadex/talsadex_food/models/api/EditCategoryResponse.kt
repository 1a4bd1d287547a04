/*
 * Wraps one CategoryFormEdit value in a single non-nullable data field.
 */
package com.talsadex.talsadex_food.models.api

data class EditCategoryResponse(
    val data: CategoryFormEdit
)
