/*
 * Bundles one ItemCash product with an Orden, a pin and boolean print and routing flags; product
 * is the only argument without a default.
 */
package com.talsadex.talsadex_food.models.api

/**
 * When omitted, caja is true, every other flag is false, orden is Orden(1, 1), and id and pin are
 * null.
 */
data class OrdenItems(
    val id: Int? = null,
    val caja: Boolean = true,
    val printDocument: Boolean = false,
    val printing: Boolean = false,
    val commands_fisico: Boolean = false,
    val print_kitchen: Boolean = false,
    val to_carry: Boolean = false,
    val orden: Orden = Orden(1, 1),
    val pin: String? = null,
    val product: ItemCash,
    val allTables: Boolean = false
)
