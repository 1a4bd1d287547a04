/*
 * Wraps one BanksFormEdit object in a single data field.
 */
package com.talsadex.talsadex_food.models

data class EditBanksResponse(
    val data : BanksFormEdit
)
