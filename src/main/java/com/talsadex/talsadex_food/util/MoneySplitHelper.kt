package com.talsadex.talsadex_food.util

object MoneySplitHelper {
    /**
     * Formatea un Double a dos decimales con el formato del locale por defecto.
     * Ejemplo: 10.0 -> "10.00", 5.666 -> "5.67"
     */
    fun formatMoney(value: Double): String {
        // Uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", value)
    }

    /**
     * Redondea a una precisión de un decimal.
     */
    fun round1(value: Double): Double {
        // Math.rint rounds half to even. For example, 0.25 gives rint(2.5) = 2, which is 0.2.
        return (Math.rint(value * 10) / 10)
    }

    /**
     * Divide un total en [count] montos con precisión de décimas,
     * repartiendo el residuo entre los primeros montos.
     * Ejemplo: splitAmountInTenths(total=5.63, count=2) -> [2.8, 2.8]
     * Ejemplo: splitAmountInTenths(total=5.63, count=3) -> [1.9, 1.9, 1.8]
     */
    fun splitAmountInTenths(total: Double, count: Int): List<Double> {
        // A zero or negative count returns an empty list rather than dividing by zero.
        if (count <= 0) return emptyList()
        // Trabaja en enteros para evitar errores de punto flotante
        val totalCents = Math.rint(total * 10.0).toLong()
        // Works in tenths. For 5.63 and count 3: rint(56.3) = 56, base 18, remainder 2, giving
        // [1.9, 1.9, 1.8]. The parts always sum to the rounded total.
        val base = totalCents / count
        val remainder = (totalCents % count).toInt()
        return List(count) { idx ->
            val extra = if (idx < remainder) 1 else 0
            val parteCents = base + extra
            parteCents.toDouble() / 10.0
        }
    }
}
