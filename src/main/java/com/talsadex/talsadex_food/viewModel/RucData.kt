/*
 * Holds one ruc record as a data class, so two instances with equal field values compare equal and
 * print alike.
 */
package com.talsadex.talsadex_food.viewModel

/**
 * Every property is nullable and ubigeo is the only list, so readers must handle missing values.
 */
data class RucData(
    val direccion: String?,
    val direccion_completa: String?,
    val ruc: String?,
    val nombre_o_razon_social: String?,
    val estado: String?,
    val condicion: String?,
    val departamento: String?,
    val provincia: String?,
    val distrito: String?,
    val ubigeo_sunat: String?,
    val ubigeo: List<String>?,
    val es_agente_de_retencion: String?,
    val es_agente_de_percepcion: String?,
    val es_agente_de_percepcion_combustible: String?,
    val es_buen_contribuyente: String?
)
