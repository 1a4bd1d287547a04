package com.talsadex.talsadex_food.models.api

/**
 * Body of "caja/re-print" for a sale note: the url of the document to print again.
 */
data class RePrinterInvoice(
    val url: String
)
