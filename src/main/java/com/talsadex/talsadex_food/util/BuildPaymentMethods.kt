/*
 * Builds the payment method list offered for an order: cash always comes first, and each provider
 * flag adds its entry only when it is exactly true, so null and false both leave it out.
 */
package com.talsadex.talsadex_food.util

import com.talsadex.talsadex_food.models.api.PaymentMethodTypes

/**
 * Entries follow parameter order, not id order: with yape and culqi true the result is Efectivo
 * (01), Yape (03), Culqui (02); card providers set has_card, and all entries carry charge "0" and
 * zero days.
 */
fun buildPaymentMethods(
    yape: Boolean? = false, plin: Boolean? = false,
    izipay: Boolean? = false, openpay: Boolean? = false,
    nubiz: Boolean? = false, culqi: Boolean? = false
): List<PaymentMethodTypes> = listOfNotNull(
    PaymentMethodTypes(active = true, charge = "0", description = "Efectivo", has_card = false, id = "01", number_days = 0),
    if (yape == true) PaymentMethodTypes(active = true, charge = "0", description = "Yape", has_card = false, id = "03", number_days = 0) else null,
    if (plin == true) PaymentMethodTypes(active = true, charge = "0", description = "Plin", has_card = false, id = "04", number_days = 0) else null,
    if (izipay == true) PaymentMethodTypes(active = true, charge = "0", description = "TARJETA: IZYPAY", has_card = true, id = "05", number_days = 0) else null,
    if (openpay == true) PaymentMethodTypes(active = true, charge = "0", description = "Tarjeta: OpenPay", has_card = true, id = "07", number_days = 0) else null,
    if (nubiz == true) PaymentMethodTypes(active = true, charge = "0", description = "Tarjeta: Niubiz", has_card = true, id = "06", number_days = 0) else null,
    if (culqi == true) PaymentMethodTypes(active = true, charge = "0", description = "Tarjeta: Culqui", has_card = true, id = "02", number_days = 0) else null
)
