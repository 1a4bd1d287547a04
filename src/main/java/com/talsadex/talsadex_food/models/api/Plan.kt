/*
 * Plan record in which plan_documents maps string keys to integers and sales_unlimited is a
 * Boolean.
 */
package com.talsadex.talsadex_food.models.api

data class Plan (
    val id : Int,
    val name : String,
    val locked : Int,
    val pricing : Int,
    val sales_unlimited : Boolean,
    val plan_documents : Map<String, Int>
)
