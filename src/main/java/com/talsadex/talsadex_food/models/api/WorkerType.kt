package com.talsadex.talsadex_food.models.api

/**response_type_worker**/
data class WorkerType(
    /*
    "id": 2,
    "description": "Workertype de prueba",
    "active": null
 */
    val id:Int,
    val description:String,
    val active:Int?

)
