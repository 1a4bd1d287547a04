/*
 * Wraps a single integer table_id, the only field this type carries.
 */
package com.talsadex.talsadex_food.models.api.table

data class DisabledAndEnabledTable(
    val table_id: Int
)
