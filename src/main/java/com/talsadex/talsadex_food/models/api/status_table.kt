package com.talsadex.talsadex_food.models.api

/****
 * contiene api status
 *
 * */

data class status_table(
    /** id: status
     * description: nombre del estado
     */
    val id:Int,
    val description:String,
    val active:Int

)
