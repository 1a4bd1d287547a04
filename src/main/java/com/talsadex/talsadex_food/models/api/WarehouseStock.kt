/*
 * Holds one item's stock in one warehouse; stock is a string and the warehouse is nested as
 * WarehouseFood.
 */
package com.talsadex.talsadex_food.models.api

data class WarehouseStock(

    val id:Int,
    val item_id:Int,
    val warehouse_id:Int,
    val stock:String,
    val created_at:String,
    val updated_at:String,
    val active:Int,
    val warehouse:WarehouseFood,

    )
