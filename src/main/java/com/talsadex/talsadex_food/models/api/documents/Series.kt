/*
 * Document series record; contingency has an explicit Gson key, so no naming policy renames it.
 */
package com.talsadex.talsadex_food.models.api.documents

import com.google.gson.annotations.SerializedName

data class Series(
    @SerializedName("contingency")
    val contingency: Boolean,
    val document_type_id: String,
    val establishment_id: Int,
    val id: Int,
    val number: String
)
