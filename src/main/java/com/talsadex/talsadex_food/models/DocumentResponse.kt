/*
 * Wraps a list of Documents records in one data field.
 */
package com.talsadex.talsadex_food.models

data class DocumentResponse (
    val data: List<Documents>
)
