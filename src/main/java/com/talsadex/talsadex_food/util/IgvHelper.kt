/*
 * Splits an IGV-inclusive total into its taxable base and IGV using BigDecimal. It returns the
 * six-decimal values together with copies rounded half-up to two and four decimals.
 */
package com.talsadex.talsadex_food.util

import java.math.BigDecimal
import java.math.RoundingMode

object IgvHelper {
    data class Resultado(
        val base: BigDecimal,
        val igv: BigDecimal,           // valor a 6 decimales
        val total: BigDecimal,
        val baseRound2: BigDecimal,
        val igvRound2: BigDecimal,
        val baseRound4: BigDecimal,
        val igvRound4: BigDecimal
    )

    fun desdeTotal(total: Double, porcentajeIgv: Double): Resultado {
        val totalDecimal = total.toBigDecimal()
        /**
         * The base is the total divided by (1 + rate/100) at scale 6, rounded half-up. For
         * example, a total of 10.0 at 18% gives 10 / 1.18 = 8.474576.
         */
        val base = totalDecimal.divide(BigDecimal.ONE + porcentajeIgv.toBigDecimal().divide(100.toBigDecimal()), 6, RoundingMode.HALF_UP)
        /**
         * The IGV is taken as the unrounded remainder, so base plus this value equals the total
         * exactly. Every rounded IGV below is derived from it.
         */
        val igvRaw = totalDecimal - base
        val igv = igvRaw.setScale(6, RoundingMode.HALF_UP)
        val baseRound2 = base.setScale(2, RoundingMode.HALF_UP)
        val igvRound2 = igvRaw.setScale(2, RoundingMode.HALF_UP)
        val baseRound4 = base.setScale(4, RoundingMode.HALF_UP)
        val igvRound4 = igvRaw.setScale(4, RoundingMode.HALF_UP)
        return Resultado(base, igv, totalDecimal, baseRound2, igvRound2, baseRound4, igvRound4)
    }
}
