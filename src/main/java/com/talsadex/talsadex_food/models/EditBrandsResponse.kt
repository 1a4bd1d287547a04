/*
 * Wraps one BrandFormEdit object in a single data field.
 */
package com.talsadex.talsadex_food.models

data class EditBrandsResponse(
    val data: BrandFormEdit
)
