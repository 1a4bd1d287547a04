/*
 * Record that carries only the integer table_id identifying a table.
 */
package com.talsadex.talsadex_food.models

data class DisabledAndEnabledTable(
    val table_id: Int,
)
