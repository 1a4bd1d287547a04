package com.talsadex.talsadex_food.ui.cash.payment.deviceSizes

import com.talsadex.talsadex_food.models.api.PaymentMethodTypes

// Clave de cada elemento del listado de métodos de pago
class PaymentItemKey(
    private val key: (Int, PaymentMethodTypes) -> Any,
    private val items: List<PaymentMethodTypes>
) : (Int) -> Any {
    /**
     * The key function receives the item at the same index. An index outside items throws instead
     * of producing a key.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
