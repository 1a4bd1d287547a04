package com.talsadex.talsadex_food.ui.components

/**
 * Representa el tipo de dispositivo basado en el ancho de la pantalla.
 */
enum class DeviceConfiguration {
    /** Dispositivos móviles (generalmente ancho < 600dp). */
    Mobile,

    /** Tablets en orientación vertical (generalmente 600dp <= ancho < 840dp) y orientación retrato. */
    TabletPortrait,

    /** Tablets en orientación horizontal (cualquier otro caso, generalmente >= 600dp). */
    TabletLandscape
}
