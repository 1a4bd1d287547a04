package com.talsadex.talsadex_food.ui.cash.payment.deviceSizes

import com.talsadex.talsadex_food.models.api.PaymentMethodTypes

// Tipo de contenido de cada elemento: siempre null
class PaymentItemContentType(
    private val items: List<PaymentMethodTypes>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading the item still makes an out-of-range index throw, even though every row gets the
        // same null content type.
        items[index]
        return null
    }
}
