/*
 * Links a described record to an establishment by its id; every field may be null.
 */
package com.talsadex.talsadex_food.models.api

data class ReWarehouse(
    val id: Int?,
    val establishment_id: Int?,
    val description: String?,
    val created_at: String?,
    val updated_at: String?

)
