/*
 * Holds one user's record as an immutable value: scalar fields plus nullable nested establishment,
 * area and worker-type objects and an untyped module list. As a data class, it derives equals,
 * hashCode, toString and copy from every listed property.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Only id, name, api_token, establishment_id, locked, has_schedule and
 * default_appointment_duration are non-null. Fields such as locked and is_pharmacy are typed Int,
 * so checks on them compare numbers.
 */
data class UserC(
    val id:Int,
    val name:String,
    val email:String?,
    val email_verified_at:String?,
    val password:String?,
    val api_token:String,
    val establishment_id:Int,
    val locked:Int,
    val has_schedule:Int,
    val default_appointment_duration:Int,
    val max_daily_appointments:Int?,
    val schedule_settings:String?,
    val identity_document_type_id:String?,
    val number:String?,
    val address:String?,
    val telephone:String?,
    val license:String?,
    val category:String?,
    val type:String?,
    val last_session_id:String?,
    val created_at:String?,
    val updated_at:String?,
    val phone:String?,
    val pin:String?,
    val worker_type_id:Int?,
    val area_id:Int?,
    val active:Int?,
    val warehouse_product_id:Int?,
    val establishment_table_id:Int?,
    val can_accept_credit_sale_note:Int?,
    val is_arca:Int?,
    val image:String?,
    val arca_type:String?,
    val is_pharmacy:Int?,
    val establishment:Establishment?,
    val area:AreaC?,
    val worker_type:WorkerType?,
    val modules:List<Any>?

)
