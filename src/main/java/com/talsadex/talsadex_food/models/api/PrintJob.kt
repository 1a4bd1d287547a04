/*
 * Holds one print request with its printer, MAC address, order, user, area and zone ids and a
 * mutable state code; priority is fixed at construction from document_type, while state may change
 * afterwards.
 */
package com.talsadex.talsadex_food.models.api

class PrintJob(
    val area_id: Int,
    val copies: Int,
    val direct_printing: Boolean,
    val document_type: String,
    val is_from_box: Boolean,
    val multiple_boxes: Boolean,
    val orden_id: Int,
    val print: String,
    val printer: String,
    val printing: Boolean,
    val type_user: String,
    val user_establishment_id: Int,
    val user_establishment_id_printer: Int,
    val user_id: Int,
    val zone_id: Int,
    var macAddress: String,
    var state: Int = STATE_CREATED, // inicializar como "creado" por defecto
) {
    /**
     * Codes run 1 to 5; this class does not restrict transitions between them.
     */
    companion object {
        const val STATE_CREATED = 1
        const val STATE_QUEUED = 2
        const val STATE_STARTED = 3
        const val STATE_COMPLETED = 4
        const val STATE_FAILED = 5
    }
    // priority se calcula automáticamente según el tipo de documento:
    // "80" => prioridad alta (1)
    // "0"  => prioridad media (2)
    // otro  => prioridad baja (3)
    val priority: Int = calculateAutoPriority()

    /**
     * Exact string match, so "080" or "80 " fall to priority 3.
     */
    private fun calculateAutoPriority(): Int {
        return when (document_type) {
            "80" -> 1
            "0"  -> 2
            else -> 3
        }
    }

    /**
     * States 1 to 3 count as neither completed nor failed.
     */
    fun isCompleted(): Boolean = state == STATE_COMPLETED
    fun isFailed(): Boolean = state == STATE_FAILED
}
