package com.talsadex.talsadex_food.models.api

/**
 * Modelo para la respuesta completa de configuraciones
 */
data class ConfigurationsResponse(
    val configurations: Configurations
)
