/*
 * Operation type entry; active and exportation are integers, id is a string.
 */
package com.talsadex.talsadex_food.models.api.documents

data class OperationType(
    val active: Int,
    val description: String,
    val exportation: Int,
    val id: String
)
