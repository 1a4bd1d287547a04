/*
 * Wraps one BrandFormEdit value in a single non-nullable data field.
 */
package com.talsadex.talsadex_food.models.api

data class EditBrandsResponse(
    val data: BrandFormEdit
)
