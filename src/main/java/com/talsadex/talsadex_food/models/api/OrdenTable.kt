/*
 * Pairs an order and its item with a table and a user.
 */
package com.talsadex.talsadex_food.models.api

data class OrdenTable(
   val mesa:String,
   val orden_id:Int ,
   val orden_item_id:Int,
   val table_id:Int,
   val usuario:String,
   val usuario_id:Int
)
