/*
 * Groups a list of PaymentBox entries with a list of Fee entries.
 */
package com.talsadex.talsadex_food.models.domain

import com.talsadex.talsadex_food.models.api.Fee
import com.talsadex.talsadex_food.models.api.PaymentBox

data class PaymentData(
    val boxes: List<PaymentBox>,
    val fees: List<Fee>
)
