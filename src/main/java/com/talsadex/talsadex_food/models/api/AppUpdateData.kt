/*
 * Describes an app build: rubro, version as a String and an Int code, an APK URL and a message.
 */
package com.talsadex.talsadex_food.models.api

data class AppUpdateData(
    val rubro: String,
    val version: String,
    val version_code: Int,
    val apk_url: String,
    val message: String
)
