/*
 * Wraps a list of Documents records in a single data field.
 */
package com.talsadex.talsadex_food.models.api

data class DocumentResponse(val data: List<Documents>)
