/*
 * Turns locally held order lines into SaleItem payloads for a sale. Each line's quantity and price
 * are parsed from the order, and the line total is treated as IGV-inclusive. For affectation code
 * "10", the base and IGV are extracted with plain Double arithmetic; other codes carry no IGV. The
 * product data is wrapped in a single-warehouse ItemWarehouse, an ItemModel and an
 * AffectationIgvType, then packed into a SaleItem. Both constructors take positional arguments, so
 * each argument's position must keep matching the model's declaration. The rate is also passed
 * truncated to an Int, so 18.5 becomes 18.
 */
package com.talsadex.talsadex_food.util

import com.talsadex.talsadex_food.models.api.AffectationIgvType
import com.talsadex.talsadex_food.models.api.ItemModel
import com.talsadex.talsadex_food.models.api.ItemWarehouse
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.api.SaleItem

/**
 * Holds no state, so formatearItems can be called from anywhere and returns a fresh list each
 * time.
 */
object PaymentItemsHelper {

    /**
     * Convierte los items locales en formato SaleItem
     *
     * @param items Lista de items locales
     * @param porcentajeIgv Porcentaje del IGV (por defecto 18.0)
     * @param almacenId ID del almacén
     * @param ordenIdInt ID numérico de la orden
     * @param cashIdInt ID numérico de la caja
     * @return Lista de SaleItem
     */
    fun formatearItems(
        items: List<LocalOrden>,
        porcentajeIgv: Double = 18.0,
        almacenId: Int,
        ordenIdInt: Int? = null,
        cashIdInt: Int? = null
    ): List<SaleItem> {
        // Produces exactly one SaleItem per order line, in the same order as the input. An empty
        // list yields an empty list.
        return items.map { orden ->
            val afectacionIgvTypeId = orden.product.item.sale_affectation_igv_type_id ?: "10"
            // The quantity is parsed from its string form, so an unparseable value falls back to
            // 1.0. An unparseable price on the next line falls back to 0.0, which makes the total
            // 0.
            val cantidad = orden.quantity.toString().toDoubleOrNull() ?: 1.0
            val precio = orden.price.toDoubleOrNull() ?: 0.0
            // The price is taken to include IGV. For example, 2 × 11.80 gives a line total of
            // 23.60.
            val total = cantidad * precio
            // CALCULAR VALORES DE IGV SI SE REQUIEREN
            val precioSinIgv = if (afectacionIgvTypeId == "10") total / (1 + porcentajeIgv / 100) else total
            // The same division is applied per unit: 11.80 / 1.18 = 10.0.
            val unitPriceSinIgv = if (afectacionIgvTypeId == "10") precio / (1 + porcentajeIgv / 100) else precio
            // Despite its name, this value is the IGV of the whole line, not of a single unit:
            // 23.60 − 20.0 = 3.60. It is left unrounded, so Double results may carry tiny
            // binary-fraction tails.
            val valorIgvUnitario = if (afectacionIgvTypeId == "10") (total - precioSinIgv) else 0.0

            // CREAR MODELO DE AFECTACIÓN IGV
            val afectacionIgvType = AffectationIgvType(
                id = afectacionIgvTypeId,
                exportation = 1,
                free = 0,
                active = 1,
                description = when (afectacionIgvTypeId) {
                    "10" -> "Gravado - Operación Onerosa"
                    "20" -> "Exonerado - Operación Onerosa"
                    else -> "Gravado - Operación Onerosa"
                }
            )

            // CREAR MODELO DE ALMACÉN
            val itemWarehouse = ItemWarehouse(
                warehouse_id = almacenId,
                warehouse_description = "Almacén Principal",
                stock = orden.product.item.stock ?: "0.000000",
                checked = true
            )

            // CREAR MODELO DE ITEM
            val item = ItemModel(
                orden.product.item.id,
                orden.product.item.description,
                orden.product.item.name,
                orden.product.item.name_product_pdf,
                orden.product.item.internal_id,
                orden.product.item.item_code,
                orden.product.item.currency_type_id,
                precio,
                orden.product.item.purchase_unit_price?.toDoubleOrNull() ?: 0.0,
                orden.product.item.unit_type_id,
                orden.product.item.sale_affectation_igv_type_id,
                orden.product.item.purchase_affectation_igv_type_id,
                orden.product.item.has_color_size,
                orden.product.item.has_igv,
                orden.product.item.is_set,
                "Si",
                orden.product.item.calculate_quantity,
                listOf(itemWarehouse),
                orden.product.item.amount_plastic_bag_taxes,
                emptyList(),
                null,
                orden.product.item.category,
                "S/.",
                orden.product.item.description ?: "",
                emptyList(),
                emptyList(),
                false,
                emptyList(),
                orden.product.item.max_quantity?.toDoubleOrNull(),
                orden.product.item.max_quantity_description,
                orden.product.item.origin,
                emptyMap<String, Any>(),
                false,
                orden.product.item.stock,
                precio
            )

            // CREAR MODELO DE SALEITEM
            SaleItem(
                orden.product.item.id,
                afectacionIgvTypeId,
                afectacionIgvType,
                emptyList(),
                emptyList(),
                orden.product.item.currency_type_id ?: "PEN",
                emptyList(),
                orden.product.item.description,
                precio,
                item,
                porcentajeIgv.toInt(),
                0,
                0,
                "01",
                orden.product.item.purchase_unit_price?.toDoubleOrNull() ?: 0.0,
                cantidad,
                total,
                precioSinIgv,
                0.0,
                0.0,
                0.0,
                0.0,
                valorIgvUnitario,
                0.0,
                0.0,
                valorIgvUnitario,
                precioSinIgv,
                precio,
                unitPriceSinIgv,
                almacenId,
                orden.product.item.name_product_pdf,
                null,
                null,
                orden.product.item.amount_plastic_bag_taxes,
                orden.product.item.has_igv,
                precioSinIgv,
                valorIgvUnitario,
                valorIgvUnitario,
                precioSinIgv,
                null,
                total,
                null,
                ordenIdInt ?: 0,
                cashIdInt ?: 0,
                null,
                null,
                orden.product.item.has_color_size
            )
        }
    }
}
