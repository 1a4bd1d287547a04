/*
 * Holds a bank record with an integer id, a description and an image string.
 */
package com.talsadex.talsadex_food.models.api

data class Banks(
    val id:Int,
    val description: String,
    val image: String)
