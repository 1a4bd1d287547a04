/*
 * Describes a table with id, number and stateId, all kept as strings.
 */
package com.talsadex.talsadex_food.models.domain

data class TableInfo(
    val id: String,
    val number: String,
    val stateId: String
)
