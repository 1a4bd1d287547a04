/*
 * Same record shape as WarehouseStock, except the nested warehouse is a WarehouseDetail.
 */
package com.talsadex.talsadex_food.models.api

data class WarehouseT(

    val id:Int,
    val item_id:Int,
    val warehouse_id:Int,
    val stock:String,
    val created_at:String,
    val updated_at:String,
    val active:Int,
    val warehouse:WarehouseDetail,

    )
