/*
 * Gson fills data from either a "data" or "tables" key, and both lists may be null.
 */
package com.talsadex.talsadex_food.models.api

import com.google.gson.annotations.SerializedName

data class TablesResponse(
    @SerializedName(value = "data", alternate = ["tables"])
    val data: List<Tables>?,
    @SerializedName("zones")
    val zones: List<Zones>?
)
