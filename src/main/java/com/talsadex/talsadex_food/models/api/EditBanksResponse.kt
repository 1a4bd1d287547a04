/*
 * Wraps one BanksFormEdit value in a single non-nullable data field.
 */
package com.talsadex.talsadex_food.models.api

data class EditBanksResponse(
    val data: BanksFormEdit
)
