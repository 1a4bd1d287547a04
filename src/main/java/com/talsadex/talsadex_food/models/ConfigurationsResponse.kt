/*
 * Wraps exactly one non-null Configurations value under the property name configurations.
 */
package com.talsadex.talsadex_food.models

data class ConfigurationsResponse(
    val configurations: Configurations

)
