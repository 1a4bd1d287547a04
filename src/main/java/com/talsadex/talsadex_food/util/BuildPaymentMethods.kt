package com.talsadex.talsadex_food.util

import com.talsadex.talsadex_food.models.api.PaymentMethodTypes

/**
 * Cash is always first; each other method appears only when its flag is exactly true, so null
 * counts as off.
 */
fun buildPaymentMethods(
    yape: Boolean? = false, plin: Boolean? = false,
    izipay: Boolean? = false, openpay: Boolean? = false,
    nubiz: Boolean? = false, culqi: Boolean? = false
): List<PaymentMethodTypes> = listOfNotNull(
    PaymentMethodTypes(_change = true, _total = "0", _name = "Efectivo", _hasCard = false, _id = "01", _amount = 0),
    if (yape == true) PaymentMethodTypes(_change = true, _total = "0", _name = "Yape", _hasCard = false, _id = "03", _amount = 0) else null,
    if (plin == true) PaymentMethodTypes(_change = true, _total = "0", _name = "Plin", _hasCard = false, _id = "04", _amount = 0) else null,
    if (izipay == true) PaymentMethodTypes(_change = true, _total = "0", _name = "TARJETA: IZYPAY", _hasCard = true, _id = "05", _amount = 0) else null,
    if (openpay == true) PaymentMethodTypes(_change = true, _total = "0", _name = "Tarjeta: OpenPay", _hasCard = true, _id = "07", _amount = 0) else null,
    if (nubiz == true) PaymentMethodTypes(_change = true, _total = "0", _name = "Tarjeta: Niubiz", _hasCard = true, _id = "06", _amount = 0) else null,
    if (culqi == true) PaymentMethodTypes(_change = true, _total = "0", _name = "Tarjeta: Culqui", _hasCard = true, _id = "02", _amount = 0) else null
)
