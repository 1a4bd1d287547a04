/*
 * Describes one status by id and description, with active stored as an Int rather than a Boolean.
 */
package com.talsadex.talsadex_food.models.api

data class ReStatusOrden(
    val id: Int?,
    val description: String?,
    val active: Int?,
    val created_at: String?,
    val updated_at: String?
)
