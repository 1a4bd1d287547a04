/*
 * Immutable note record with an integer active flag and a nullable item_id.
 */
package com.talsadex.talsadex_food.models.api

data class Observations(val id: Int, val description: String, val active: Int, val item_id: Int?)
