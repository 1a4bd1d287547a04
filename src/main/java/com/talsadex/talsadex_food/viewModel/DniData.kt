package com.talsadex.talsadex_food.viewModel

// Clase de datos para representar los datos del DNI
data class DniData(
    val numero: String,
    val nombre_completo: String,
    val nombres: String,
    val apellido_paterno: String,
    val apellido_materno: String,
    val codigo_verificacion: Int,
    val fecha_nacimiento: String,
    val sexo: String,
    val estado_civil: String,
    val departamento: String,
    val provincia: String,
    val distrito: String,
    val direccion: String,
    val direccion_completa: String,
    val ubigeo_reniec: String,
    val ubigeo_sunat: String,
    val ubigeo: List<String>
)
