/*
 * Holds one sale note record: its identifiers, issue date, series and number, printing options and
 * printer names, and the nested SaleNotesGenerate under sale_note.
 */
package com.talsadex.talsadex_food.models.api.saleNotes

/**
 * Only observations and variation may be null, and every other property must be set. total is kept
 * as a String, so callers must parse it before doing arithmetic.
 */
data class SaleNotesReocordIdData(
    val credit_cash: Boolean,
    val date_of_issue: String,
    val direct_printing: Boolean,
    val establishment_description: String,
    val external_id: String,
    val format_printer: String,
    val from_consignment: Boolean,
    val id: Int,
    val identifier: String,
    val number: Int,
    val observations: String?,
    val orden_id: Int,
    val print_a4: String,
    val print_a5: String,
    val print_ecopos: String,
    val print_ecopos_50: String,
    val print_ticket: String,
    val printer: String,
    val printer_serve: String,
    val sale_note: SaleNotesGenerate,
    val schedule: String,
    val serie: String,
    val total: String,
    val variation: Boolean?
)
