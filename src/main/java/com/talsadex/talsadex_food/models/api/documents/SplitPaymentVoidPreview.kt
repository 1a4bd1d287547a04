/*
 * Carries a split-payment void preview: its documents, group ids, order id, message and flags.
 */
package com.talsadex.talsadex_food.models.api.documents

data class SplitPaymentVoidPreview(
    val documents: List<DocumentsSplit>,
    val group_ids: List<Int>,
    val message: String,
    val orden_id: Int,
    val requires_split_group_void: Boolean,
    val success: Boolean
)
