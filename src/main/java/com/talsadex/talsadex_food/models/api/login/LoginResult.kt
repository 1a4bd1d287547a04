/*
 * Result record where only success is non-null, so readers must handle null for every other field.
 */
package com.talsadex.talsadex_food.models.api.login

data class LoginResult(
    val token: String?,
    val success: Boolean,
    val message: String?,
    val establishmentId: Int?,
    val establishmentLogo: String?,
    val areaId: Int?,
    val workerTypeId: Int?,
    val workerTypeName: String?,
    val type: String?,
    val name: String?,
    val id: Int?
)
