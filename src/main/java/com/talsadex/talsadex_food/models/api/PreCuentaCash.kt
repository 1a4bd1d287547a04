/*
 * Every field is nullable, so data, success and each printing field may be absent.
 */
package com.talsadex.talsadex_food.models.api

data class PreCuentaCash (
    val data : OrderData?,
    val direct_printing : Boolean?,
    val print : String?,
    val printer : String?,
    val printer_serve : String?,
    val success : Boolean?
)
