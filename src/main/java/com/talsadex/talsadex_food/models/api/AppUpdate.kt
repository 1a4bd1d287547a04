/*
 * Wraps a success flag around a single non-null AppUpdateData payload.
 */
package com.talsadex.talsadex_food.models.api

data class AppUpdate(
    val success: Boolean,
    val data: AppUpdateData
)
