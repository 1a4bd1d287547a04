/*
 * Data class pairing a list of group ids with a single orden_id.
 */
package com.talsadex.talsadex_food.models.api.documents

data class DocumentsSplitPaymentVoidPreviewForm(
    val group_ids: List<Int>,
    val orden_id: Int
)
