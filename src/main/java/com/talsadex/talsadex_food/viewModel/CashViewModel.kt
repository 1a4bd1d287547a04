/*
 * Keeps the state of a cash-register ticket for a Compose screen: the ordered lines with their
 * running total, a separate list of variation items with its own total, and a payment view that
 * merges API orders with variations. Each mutating method edits localOrden or variationProducts
 * and then recomputes the matching total, so list and total change together. pendingAmount is a
 * second sum of the same lines that only some methods in this class refresh. Lines store a final
 * price string next to an original_price base, so the take-away toggles can add or remove a
 * delivery cost without drift. Several helpers copy data classes through Kotlin reflection,
 * overriding price, name or weight by parameter name and falling back to a plain copy. Sending
 * needs initializeApiService first; sendOrderCash then turns the lines into an order request,
 * blocks overlapping sends with a LiveData flag and reports through a callback.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.ItemCashCheck
import com.talsadex.talsadex_food.models.api.ItemFood
import com.talsadex.talsadex_food.models.api.ItemsFood
import com.talsadex.talsadex_food.models.api.LocalOrden
import com.talsadex.talsadex_food.models.api.Orden
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.SendOrdenRequest
import com.talsadex.talsadex_food.models.api.SendOrdenResult
import com.talsadex.talsadex_food.models.api.VariationRequest
import com.talsadex.talsadex_food.util.errores.parseApiError

import kotlin.reflect.KFunction
import kotlin.reflect.KParameter
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties

import kotlinx.coroutines.launch

import org.json.JSONObject

class CashViewModel : ViewModel() {
    /**
     * Log tag used by the API setup and sending code; other logs in this class pass the same text
     * literally.
     */
    val tag = "CashViewModel"
    /**
     * Current ticket lines. Entries are replaced with copies rather than changed in place, so this
     * snapshot list notifies Compose on each edit. price holds the final unit price, including
     * delivery cost when paraLlevar is set, and original_price holds the base it is derived from.
     */
    val localOrden = mutableStateListOf<LocalOrden>()

    // Gestión de los productos de variación
    var variationProducts = mutableStateListOf<VariationRequest>()
    /**
     * Set to true by addVariationProduct so the UI opens the variation editor; nothing in this
     * class sets it back to false.
     */
    var showVariationDialog = mutableStateOf(false)
    /**
     * Index into variationProducts of the entry being edited, where -1 means none;
     * addVariationProduct points it at the entry it just appended.
     */
    var currentEditingVariationIndex = mutableIntStateOf(-1)

    /**
     * When true, addProduct appends a separate line per tap instead of raising the quantity of an
     * existing line for the same product.
     */
    private val _dividirOrdenes = mutableStateOf(false)
    val dividirOrdenes: State<Boolean> = _dividirOrdenes

    // Estado para los montos pre-rellenados de Cash Check
    val pendingAmount = mutableDoubleStateOf(0.0)

    /**
     * Sum of price times quantity over localOrden, written only by updateTotal through setTotal.
     */
    private val _total = mutableDoubleStateOf(0.0)
    /**
     * Created by initializeApiService; sendOrderCash refuses to run while it is null.
     */
    private var apiService: ApiService? = null
    /**
     * Stays false after a failed initialization so a later call can retry; once it is true, later
     * calls are ignored even when they pass a different fqdn.
     */
    private var isApiInitialized = false
    /**
     * Plain flag for the all-orders switch; this class stores it and clears it in clearAll but
     * computes nothing from it.
     */
    private val _allOrden = mutableStateOf(false)
    /**
     * Sum over variationProducts, recomputed by updateTotalVariation.
     */
    private val _totalvariation = mutableDoubleStateOf(0.0)
    // Variable de estado para controlar el aviso en la UI
    var showVariationEmptyError = mutableStateOf(false)
    // Órdenes combinadas para el pago
    var combinedOrdersForPayment = mutableStateOf<List<LocalOrden>>(emptyList())


    /**
     * Read-only view of the total; reading it inside a composable subscribes to _total.
     */
    val total: Double get() = _total.doubleValue
    private fun setTotal(newTotal: Double) {
        _total.doubleValue = newTotal
    }

    /**
     * Changing the mode does not regroup lines already in localOrden; it only affects later
     * addProduct calls.
     */
    fun updateDividirOrdenes(value: Boolean) {
        _dividirOrdenes.value = value
    }

    /**
     * Recomputes the total from scratch instead of adjusting it, so every edit path only has to
     * call this afterwards. A price that does not parse counts as 0.0; for example, lines priced
     * "12.50" x 2 and "abc" x 3 give 25.0.
     */
    fun updateTotal(){
        var newTotal = 0.0
        localOrden.forEach { orden ->
            val price = orden.price.toDoubleOrNull() ?: 0.0
            newTotal += price * orden.quantity
        }
        setTotal(newTotal)
    }

    /**
     * With dividirOrdenes off, tapping the same product three times gives one line with quantity
     * 3.0. With it on, the same taps give three lines of quantity 1.0, so each unit can later get
     * its own observation or take-away flag. Lines are matched by product id only.
     */
    fun addProduct(product: Foods) {
        if (!_dividirOrdenes.value) {
            // Find existing product in localOrden
            val existingIndex = localOrden.indexOfFirst { it.product.id == product.id }

            if (existingIndex != -1) {
                // Product exists, increment quantity
                val existing = localOrden[existingIndex]
                // The merged line keeps its current price, so a line already marked paraLlevar
                // stays priced with its delivery cost.
                localOrden[existingIndex] = existing.copy(quantity = existing.quantity + 1)
            } else {
                // New product, add with quantity 1, price, original_price, al no tener información, se asume que el precio
                // final es igual al original
                localOrden.add(LocalOrden(
                    product = product,
                    quantity = 1.0,
                    paraLlevar = false,
                    price = product.price.toString(),
                    original_price = product.price.toString()
                ))
            }
        } else {
            // dividirOrdenes=true → Create a new entry every time
            localOrden.add(LocalOrden(
                product = product,
                quantity = 1.0,
                paraLlevar = false,
                price = product.price.toString(),
                original_price = product.price.toString()
            ))
        }
        // Only the total is refreshed here; pendingAmount keeps its previous value.
        updateTotal()
    }

    // Precarga en la orden local los ítems de Cash Check
    fun addCashCheckItems(items: List<ItemCashCheck>?) {
        // Null or empty input leaves the ticket and both amounts untouched.
        if (items.isNullOrEmpty()) return

        // Each cash-check item becomes a new line even if the product is already on the ticket;
        // items without food are skipped.
        items.forEach { cashItem ->
            val food = cashItem.food ?: return@forEach
            // The cash-check price wins over the catalog price. It is also stored as
            // original_price, so a later take-away toggle adds the delivery cost on top of this
            // price rather than the catalog one.
            val priceToUse = cashItem.price?.toDoubleOrNull() ?: food.price
            // Only the value 1 marks the line as take-away; any other value, or null, means
            // eat-in.
            val isToCarry = cashItem.to_carry == 1
            // A missing or unparseable quantity defaults to one unit.
            val quantity = cashItem.quantity?.toDoubleOrNull() ?: 1.0
            localOrden.add(
                LocalOrden(
                    product = food,
                    quantity = quantity,
                    paraLlevar = isToCarry,
                    observation = cashItem.observations,
                    price = priceToUse.toString(),
                    original_price = priceToUse.toString(),
                )
            )
        }
        updateTotal()
        // Refreshed after the total so the prefilled payment amount matches the lines just added.
        updatePendingAmountWithFinalPrice()
    }


    // Función para activar el modo para habilitar switch AllOrden
    private fun setAllOrden(newValue: Boolean) {
        _allOrden.value = newValue
    }

    val allOrden: Boolean
        get() = _allOrden.value

    fun updateAllOrden(value: Boolean) {
        setAllOrden(value)
    }


    // Función para actualizar el total de la variación
    private fun setTotalvariation(newTotal: Double) {
        _totalvariation.doubleValue = newTotal
    }

    val totalvariation: Double
        get() = _totalvariation.doubleValue

    /**
     * Example: sale_unit_price "5.00" with quantity 2.7 adds 10.0, because the quantity is
     * truncated to 2. A missing or unparseable price adds 0.0.
     */
    fun updateTotalVariation() {
        var newTotal = 0.0
        variationProducts.forEach { variationRequest ->
            val price = variationRequest.item.sale_unit_price?.toDoubleOrNull() ?: 0.0
            // La cantidad de la variación se toma como entero
            newTotal += price * variationRequest.quantity.toInt()
        }
        setTotalvariation(newTotal)
    }

    // Añadir producto de variación a la lista
    fun addVariationProduct(initialProduct: VariationRequest?) {
        // Starts as the caller's object and is replaced only by a successful reflective copy.
        var finalItem: Any? = initialProduct

        // Any earlier empty-variation warning is cleared as soon as an item is added.
        showVariationEmptyError.value = false

        // Parsed once, so every price-named parameter of the copy gets the same value.
        val unitPrice = initialProduct?.item?.sale_unit_price?.toDoubleOrNull() ?: 0.0

        // Intento de clonación usando Reflexión
        try {
            val kClass = initialProduct!!::class
            // Data classes generate a copy function whose parameters mirror the primary
            // constructor, and that is what makes the name-based overrides below possible.
            val copyFunc = kClass.members.find { it.name == "copy" } as? KFunction<*>

            if (copyFunc != null) {
                val args = mutableMapOf<KParameter, Any?>()

                // Instancia
                copyFunc.parameters.find { it.kind == KParameter.Kind.INSTANCE }
                    ?.let { it -> args[it] = initialProduct }

                // Valores
                copyFunc.parameters.filter { it.kind == KParameter.Kind.VALUE }.forEach { param ->
                    val name = param.name
                    // In the copy, quantity becomes one unit, price-named parameters get the
                    // parsed sale price, and description falls back to VARIACION. Every other
                    // parameter takes the current value of the property with the same name.
                    val value: Any? = when (name) {
                        "quantity" -> 1.0
                        "unit_price", "price", "sale_unit_price" -> unitPrice
                        "description" -> initialProduct.item.description ?: "VARIACION"
                        else -> kClass.memberProperties
                            .find { it.name == name }
                            ?.let { prop ->
                                @Suppress("UNCHECKED_CAST")
                                (prop as KProperty1<Any, *>).get(initialProduct)
                            }
                    }
                    // A null for an optional parameter is left out so copy uses its default, which
                    // is the original's value; required parameters are always passed, even when
                    // null.
                    if (value != null || !param.isOptional) {
                        args[param] = value
                    }
                }

                // Resultado de la llamada dinámica; solo se usa si es un VariationRequest
                val result = copyFunc.callBy(args)
                // The copy is kept only if it is also a VariationRequest. Otherwise finalItem stays
                // as the original object, and the quantity and price overrides above are lost.
                if (result is VariationRequest) {
                    finalItem = result
                }
            }
        } catch (e: Exception) {
            // Se conserva el objeto original
        }

        // Agregar a la lista y actualizar estados
        variationProducts.add(finalItem as VariationRequest)
        // The variation total is refreshed before the dialog opens, so the editor shows the new
        // sum.
        updateTotalVariation()

        // Disparadores de UI
        showVariationDialog.value = true
        // Points at the entry just appended, which is the last one.
        currentEditingVariationIndex.intValue = variationProducts.size - 1
    }

    // Actualizar un producto de variación existente
    fun updateVariationProduct(index: Int, variation: VariationRequest) {
        // Out-of-range indexes are ignored without any notice.
        if (index >= 0 && index < variationProducts.size) {
            variationProducts[index] = variation
            updateTotalVariation()
        }
    }

    // Eliminar un producto de variación
    fun removeVariationProduct(index: Int) {
        if (index >= 0 && index < variationProducts.size) {
            variationProducts.removeAt(index)
            updateTotalVariation()
        }
    }

    // Limpiar todos los productos de variación
    fun clearVariationProducts() {
        variationProducts.clear()
        updateTotalVariation()
    }

    /**
     * Replaces the whole line as given, so price and original_price come from the caller
     * unchanged.
     */
    fun updateProduct(index: Int, product: LocalOrden) {
        localOrden[index] = product
        updateTotal()
    }

    /**
     * The new price is always derived from original_price, never from the current price, so
     * toggling on and off cannot stack delivery costs. Example: original_price "10.0" with
     * delivery_cost "1.5" gives price "11.5" when on and "10.0" when off.
     */
    fun updateParaLlevar(index: Int, paraLlevar: Boolean) {
        if (index in localOrden.indices) {
            val producto = localOrden[index]

            val basePrice = producto.original_price.toDoubleOrNull() ?: 0.0
            // A product without a parseable delivery cost gets 0.0, so toggling then only flips
            // the flag.
            val deliveryCost = producto.product.item.delivery_cost?.toDoubleOrNull() ?: 0.0

            val newPrice = if (paraLlevar) basePrice + deliveryCost else basePrice

            localOrden[index] = producto.copy(
                paraLlevar = paraLlevar,
                price = newPrice.toString()
            )

            updateTotal()
            // Both the total and the prefilled payment amount follow the new price.
            updatePendingAmountWithFinalPrice()
        }
    }

    /**
     * Applies the same rule as updateParaLlevar to every line, each using its own product's
     * delivery cost.
     */
    fun updateAllParaLlevar(paraLlevar: Boolean) {
        localOrden.forEachIndexed { index, producto ->

            val basePrice = producto.original_price.toDoubleOrNull() ?: 0.0
            val deliveryCost = producto.product.item.delivery_cost?.toDoubleOrNull() ?: 0.0

            val newPrice = if (paraLlevar) basePrice + deliveryCost else basePrice

            localOrden[index] = producto.copy(
                paraLlevar = paraLlevar,
                price = newPrice.toString()
            )
        }

        updateTotal()
        updatePendingAmountWithFinalPrice()
    }

    /**
     * An empty string is stored as null, so the line has no observation. Totals are not recomputed
     * because price is unaffected.
     */
    fun updateObservation(index: Int, observation: String) {
        if (index >= 0 && index < localOrden.size) {
            val updatedLocalOrden = localOrden[index].copy(
                observation = observation.takeIf { it.isNotEmpty() }
            )
            localOrden[index] = updatedLocalOrden
            Log.d("CashViewModel", "Observación actualizada en índice $index: $observation")
        }
    }

    /**
     * The total is recomputed from the remaining lines.
     */
    fun removeProduct(index: Int) {
        localOrden.removeAt(index)
        updateTotal()
    }

    /**
     * Unlike clearAll, variations and the allOrden flag are kept.
     */
    fun clearOnlyLocalOrden() {
        localOrden.clear()
        updateTotal()
    }

    /**
     * dividirOrdenes and combinedOrdersForPayment keep their values.
     */
    fun clearAll() {
        localOrden.clear()
        variationProducts.clear()
        // The variation total is recomputed here; pendingAmount is not.
        updateTotalVariation()
        setAllOrden(false)
        updateTotal()
    }

    /**
     * The stored price already includes any delivery cost, so this is the per-unit amount charged;
     * unparseable text counts as 0.0.
     */
    fun getFinalPrice(orden: LocalOrden): Double {
        return orden.price.toDoubleOrNull() ?: 0.0
    }

    /**
     * Same sum as updateTotal, but written to pendingAmount; lines "11.5" x 2 and "3" x 1 give
     * 26.0.
     */
    fun updatePendingAmountWithFinalPrice() {
        pendingAmount.doubleValue = localOrden.sumOf { orden ->
            getFinalPrice(orden) * orden.quantity
        }
    }


    // Función para combinar OrdenT y VariationProducts
    fun setCombinedOrdersForPayment(
        ordenesT: List<OrdenT>? = null,
        variationResponses: List<VariationRequest>? = null
    ) {

        // Copies of the inputs, so later changes to the caller's lists do not affect this pass.
        val safeOrdenesT: List<OrdenT>? = ordenesT?.toList()
        val safeVariationResponses: List<VariationRequest>? = variationResponses?.toList()


        Log.d("CashViewModel", "Combining orders - OrdenT: ${safeOrdenesT?.size ?: 0}, Variations: ${safeVariationResponses?.size ?: 0}")

        // Built fresh on each call. The result replaces combinedOrdersForPayment instead of adding
        // to it, and localOrden and the totals are left alone.
        val combinedOrders = mutableListOf<LocalOrden>()

        // 1) Procesar OrdenT (API orders)
        safeOrdenesT?.forEach { orden ->
            orden.orden_items.forEach { ordenItem ->
                val catalogFood = ordenItem.food as? Foods
                // Only this item is skipped; the rest of the order still goes into the combined
                // list.
                if (catalogFood == null) {
                    Log.e("CashViewModel", "ordenItem.food no es Foods o vino null. itemId=${ordenItem.id}")
                    return@forEach
                }

                // Example: catalog price 10.0 with item price "8.5" gives a line priced "8.5"
                // whose original_price is "10.0". A later take-away toggle would therefore rebuild
                // the price from 10.0.
                val ordenItemPrice = ordenItem.price?.toDoubleOrNull() ?: catalogFood.price

                // The product copy carries the order's price, so screens that read product.price
                // show the amount charged.
                val productToUse = copyFoodWithPrice(
                    original = catalogFood,
                    price = ordenItemPrice,
                    weight = catalogFood.weight ?: ""
                )

                // A missing quantity counts as one unit.
                val quantity = ordenItem.quantity?.toDoubleOrNull() ?: 1.0

                val localOrden = LocalOrden(
                    product = productToUse,
                    quantity = quantity,
                    paraLlevar = ordenItem.to_carry == 1,
                    observation = ordenItem.observations,
                    price = ordenItemPrice.toString(),
                    original_price = catalogFood.price.toString()
                )

                Log.d("CashViewModel",
                    "LocalOrden creado -> producto=${localOrden.product.description}, " +
                            "ordenItem.price=${ordenItem.price}, catalogPrice=${catalogFood.price}, " +
                            "finalPrice=$ordenItemPrice, product.price=${localOrden.product.price}, " +
                            "price=${localOrden.price}, original_price=${localOrden.original_price}"
                )

                combinedOrders.add(localOrden)
            }
            Log.d("CashViewModel", "OrdenT procesada. combined size now: ${combinedOrders.size}")
        }

        // 2) Procesar Variation Products
        safeVariationResponses?.forEach { variation ->
            val itemFood = variation.item
            // Also used as the product description below; copyFoodWithPriceAndName turns a blank
            // name into VARIACION as well.
            val name = itemFood.description ?: "VARIACION"
            val quantity = variation.quantity
            // Variation lines take their price straight from sale_unit_price, with no delivery
            // cost and no separate base price.
            val price = itemFood.sale_unit_price?.toDoubleOrNull() ?: 0.0

            Log.d("CashViewModel", "Processing variation: $name, quantity=$quantity, price=$price")

            // A failure on one variation is logged and skips only that variation.
            try {
                val baseFoodFromItemFood = convertItemFoodToFoods(itemFood)
                val productWithPrice = copyFoodWithPriceAndName(
                    baseFoodFromItemFood,
                    name,
                    price,
                    baseFoodFromItemFood.weight ?: ""
                )

                val localOrden = LocalOrden(
                    product = productWithPrice,
                    quantity = quantity,
                    paraLlevar = false,
                    observation = "",
                    price = price.toString(),
                    original_price = price.toString()
                )

                Log.d("CashViewModel", "Variation LocalOrden -> producto=${localOrden.product.description}, product.price=${localOrden.product.price}, price=${localOrden.price}")

                combinedOrders.add(localOrden)

            } catch (e: Exception) {
                Log.e("CashViewModel", "Error processing variation: ${e.message}")
            }
        }

        Log.d("CashViewModel", "Final combined orders size: ${combinedOrders.size}")
        // Replaces the previous combination entirely.
        combinedOrdersForPayment.value = combinedOrders
    }

    // Helper: intenta clonar un Foods pasando el precio usando reflection,
    // con fallback a solo-copy() si falla la reflection.
    private fun copyFoodWithPrice(original: Foods, price: Double, weight: String): Foods {
        try {
            val kClass = original::class
            val copyFunc = kClass.members.find { it.name == "copy" } as? KFunction<*>

            if (copyFunc != null) {
                val args = mutableMapOf<KParameter, Any?>()

                copyFunc.parameters.filter { it.kind == KParameter.Kind.INSTANCE }.forEach { args[it] = original }

                // Any parameter named like a price receives the new Double, weight receives the
                // given string, and all others copy the same-named property from the original. A
                // null for an optional parameter is omitted so its default applies.
                copyFunc.parameters.filter { it.kind == KParameter.Kind.VALUE }.forEach { param ->
                    val value: Any? = when (param.name) {
                        "unit_price", "saleUnitPrice", "price", "sale_price", "sale_unit_price" -> price
                        "weight" -> weight
                        else -> {
                            @Suppress("UNCHECKED_CAST")
                            val prop = kClass.memberProperties.find { it.name == param.name } as? KProperty1<Any, *>
                            prop?.get(original)
                        }
                    }
                    if (value != null || !param.isOptional) args[param] = value
                }

                // callBy throws if an argument has the wrong type or a required one is missing;
                // that lands in the catch and falls back below.
                val result = copyFunc.callBy(args)
                if (result is Foods) return result
            }
        } catch (e: Exception) {
            Log.d("CashViewModel", "copyFoodWithPrice reflection failed: ${e.message}")
        }
        // The fallback sets only price, so weight keeps the original's value. If even that fails,
        // the original object is returned unchanged, so callers always get a Foods.
        return try {
            original.copy(price = price)
        } catch (e2: Exception) {
            Log.d("CashViewModel", "copyFoodWithPrice fallback failed: ${e2.message}")
            original
        }
    }

    private fun copyFoodWithPriceAndName(original: Foods, name: String, price: Double, weight: String): Foods {
        // A blank name becomes VARIACION before any copy, so both the reflective path and the
        // fallback use it.
        val finalName = if (name.isBlank()) "VARIACION" else name
        try {
            val kClass = original::class
            val copyFunc = kClass.members.find { it.name == "copy" } as? KFunction<*>

            if (copyFunc != null) {
                val args = mutableMapOf<KParameter, Any?>()
                copyFunc.parameters.filter { it.kind == KParameter.Kind.INSTANCE }.forEach { args[it] = original }

                // Same mapping as copyFoodWithPrice, with description also set to the final name.
                copyFunc.parameters.filter { it.kind == KParameter.Kind.VALUE }.forEach { param ->
                    val value: Any? = when (param.name) {
                        "unit_price", "saleUnitPrice", "price", "sale_price", "sale_unit_price" -> price
                        "description" -> finalName
                        "weight" -> weight
                        else -> {
                            @Suppress("UNCHECKED_CAST")
                            val prop = kClass.memberProperties.find { it.name == param.name } as? KProperty1<Any, *>
                            prop?.get(original)
                        }
                    }
                    if (value != null || !param.isOptional) args[param] = value
                }

                val result = copyFunc.callBy(args)
                if (result is Foods) return result
            }
        } catch (e: Exception) {
            Log.d("CashViewModel", "copyFoodWithPriceAndName reflection failed: ${e.message}")
        }
        return try {
            // The fallback changes only description and price; weight is kept from the original.
            original.copy(description = finalName, price = price)
        } catch (e2: Exception) {
            Log.d("CashViewModel", "copyFoodWithPriceAndName fallback failed: ${e2.message}")
            original
        }
    }

    // Para convertir adecuadamente ItemFood a Foods
    private fun convertItemFoodToFoods(itemFood: ItemFood): Foods {
        // Fills the first listed Foods constructor by parameter name from the ItemFood. Any
        // parameter not mapped here must be optional, or callBy throws and control goes to the
        // explicit construction below.
        return try {
            val kClass = Foods::class
            val constructor = kClass.constructors.firstOrNull()
                ?: throw Exception("No constructor found for Foods")

            val params = constructor.parameters.associateBy { it.name }
            val args = mutableMapOf<KParameter, Any?>()

            params["id"]?.let { args[it] = itemFood.id }
            params["description"]?.let { args[it] = itemFood.description ?: "" }
            // price gets a parsed Double, while sale_unit_price keeps the original text.
            params["price"]?.let { args[it] = itemFood.sale_unit_price?.toDoubleOrNull() ?: 0.0 }
            params["sale_unit_price"]?.let { args[it] = itemFood.sale_unit_price }
            params["weight"]?.let { args[it] = itemFood.weight ?: "" }
            params["name"]?.let { args[it] = itemFood.name }
            params["item_type_id"]?.let { args[it] = itemFood.item_type_id }
            constructor.callBy(args)

        } catch (e: Exception) {
            // The explicit build also sets fields the reflective path does not map, such as code,
            // category, image, stock and item; currency is fixed to S/ and select to false.
            Log.d("CashViewModel", "convertItemFoodToFoods failed: ${e.message}")

            // Fallback construyendo Foods directamente con los datos del ItemFood
            Foods(
                weight = itemFood.weight ?: "",
                id = itemFood.id,
                description = itemFood.description ?: "",
                code = itemFood.internal_id,
                category = itemFood.category,
                image = itemFood.image,
                stock = itemFood.stock,
                item = itemFood,
                price = itemFood.sale_unit_price?.toDoubleOrNull() ?: 0.0,
                active = itemFood.active,
                second_name = itemFood.second_name,
                currency_type_id = itemFood.currency_type_id,
                currency = "S/",
                item_codes = itemFood.item_codes,
                item_price_ranges = itemFood.item_price_ranges,
                select = false,
                sale_unit_price = itemFood.sale_unit_price
            )
        }
    }

    /**
     * A call with only a product resolves to the one-argument addProduct above, because Kotlin
     * prefers the overload that needs no default value. This one is reached only when a quantity
     * is passed, and it always appends a new line without merging or checking dividirOrdenes.
     */
    fun addProduct(product: Foods, quantity: Double = 1.0) {
        localOrden.add(LocalOrden(
            product = product,
            quantity = quantity,
            paraLlevar = false,
            price = product.price.toString(),
            original_price = product.price.toString()
        ))

        updateTotal()    // ⭐ IMPORTANTE - Sin esto NO se suma
    }



    // Método para agregar un solo objeto
    fun addLocalOrden(orden: LocalOrden) {
        // Appends the line as given, without merging by product id.
        localOrden.add(orden)
        updateTotal()
    }

    // Método para actualizar propiedades específicas de un producto existente
// en la orden sin crear una nueva entrada.
    fun updateProductProperties(product: Foods, paraLlevar: Boolean? = null, observation: String? = null) {
        // Only the first line for this product id is changed; with dividirOrdenes on, other lines
        // for the same product are left as they are.
        val index = localOrden.indexOfFirst { it.product.id == product.id }
        if (index >= 0) {
            val existing = localOrden[index]
            // A null argument keeps the existing value, so this cannot clear an observation; the
            // price is kept as it is when paraLlevar changes.
            localOrden[index] = existing.copy(
                paraLlevar = paraLlevar ?: existing.paraLlevar,
                observation = observation ?: existing.observation
            )
            updateTotal()
        }
    }

    //FUNCIONES SOLICITUD API
    // Inicialización de la API una sola vez
    fun initializeApiService(fqdn: String) {
        if (!isApiInitialized) {
            try {
                // DynamicRetrofit builds the client for the given host; if this throws, apiService
                // stays as it was.
                apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                isApiInitialized = true
                Log.d(tag, "API inicializada correctamente")
            } catch (e: Exception) {
                Log.e(tag, "Error al inicializar API: ${e.message}")
            }
        }
    }


    /**
     * Main-thread LiveData flag that is true while a send is in flight; it is exposed read-only
     * through isSending().
     */
    private val _isSending = MutableLiveData(false)
    private val isSending: LiveData<Boolean> = _isSending

    fun isSending(): LiveData<Boolean> = isSending

    // Lets a screen clear a sending flag left over from an earlier visit.
    fun resetSendingState() {
        _isSending.value = false
    }

    /**
     * Sends the whole localOrden as one order. The callback runs once when the API is not
     * initialized, when an HTTP result arrives, or when an exception occurs; a call made while
     * another send is in flight returns without calling it.
     */
    fun sendOrderCash(
        token: String,
        tableId: Int?,
        ordenId: Int?,
        references: String,
        isToCarry: Boolean,
        saleDirect: Boolean?,
        onResult: (SendOrdenResult) -> Unit
    ) {
        if (apiService == null) {
            Log.e(tag, "Error: apiService no está inicializado")
            onResult(SendOrdenResult(false, "La API no está inicializada.", null))
            return
        }

        if (_isSending.value == true) {
            Log.d(tag, "Ya existe una solicitud en proceso. No se genera una nueva operación.")
            return
        }
        //Ejecuta el proceso TRUE
        _isSending.value = true

        // The flag was set synchronously before launching, so a second tap is rejected even before
        // this coroutine starts.
        viewModelScope.launch {
            try {
                // Each ticket line becomes one request item: price is the final unit price from
                // getFinalPrice, and original_price passes through as text. Division, series,
                // colours and lots are sent empty.
                val duration = localOrden.map { producto ->
                    ItemsFood(
                        id = producto.product.id,
                        food = producto.product,
                        observation = producto.observation,
                        price = getFinalPrice(producto),
                        quantity = producto.quantity,
                        will_be_divided = false,
                        to_carry = producto.paraLlevar,
                        change_subtotal = false,
                        series = emptyList(),
                        color_size = emptyList(),
                        lotes = emptyList(),
                        type_id = null,
                        type_description = null,
                        type_quantity = 0,
                        original_price = producto.original_price
                    )
                }

                // A null table falls back to table id 1.
                val selectedTableId = tableId ?: 1

                val orden = Orden(
                    table_id = selectedTableId,
                    status_orden_id = 1,
                    to_carry = isToCarry
                )

                // The same isToCarry value fills to_carry on the request, to_carry on the nested
                // orden, and is_for_carry.
                val request = SendOrdenRequest(
                    id = ordenId,
                    caja = true,
                    to_carry = isToCarry,
                    printing = false,
                    commands_fisico = "",
                    ref = references,
                    orden = orden,
                    items = duration,
                    pin = null,
                    offert = null,
                    is_for_carry = isToCarry,
                    saleDirect = saleDirect
                )
                Log.d("CashViewModel", "Request: $request")

                // The Bearer prefix is added here, so token must be passed without it.
                val productservices = apiService?.sendOrden("Bearer $token", request)
                Log.d("CashViewModel", "Response: $productservices")
                Log.d("CashViewModel", "Response Code: ${productservices?.code()}")

                if (productservices != null) {
                    if (productservices.isSuccessful) {
                        // The body is read as raw text and parsed by hand, so the reported success
                        // comes from the JSON success field, not from the HTTP status.
                        val raw = productservices.body()?.string()
                        Log.d(tag, "Producto guardado exitosamente: $raw")

                        try {
                            // An empty body yields success false with no message and no id.
                            // Example: {"success":true,"message":" ","id":42} gives success true,
                            // message null because it is blank, and id 42.
                            val json = if (!raw.isNullOrEmpty()) JSONObject(raw) else null
                            val message = json?.optString("message")?.takeIf { it.isNotBlank() }
                            val success = json?.optBoolean("success", false) ?: false

                            val id =
                                if (json != null && json.has("id")) json.optInt("id") else null

                            onResult(SendOrdenResult(success, message, id))
                        } catch (e: Exception) {
                            Log.e(tag, "Error al parsear respuesta JSON: ${e.message}", e)
                            onResult(
                                SendOrdenResult(
                                    false,
                                    "No se pudo procesar la respuesta del servidor",
                                    null
                                )
                            )
                        }
                    } else {
                        // The error body text and the HTTP code go to parseApiError, and its
                        // message is passed to the caller.
                        val bodyErr = productservices.errorBody()?.string()
                        Log.e(
                            tag,
                            "Error al guardar producto: ${productservices.code()} - $bodyErr"
                        )
                        val msg = parseApiError(
                            errorBody = bodyErr,
                            httpCode = productservices.code(),
                            tag = tag
                        )

                        onResult(SendOrdenResult(false, msg, null))
                    }
                }
            } catch (e: Exception) {
                Log.e(tag, "Excepción al guardar producto: ${e.message}", e)
                // Network or conversion failures end here with the exception's message, or a
                // generic one when it has none.
                onResult(SendOrdenResult(false, e.localizedMessage ?: "Error Inesperado", null))
            } finally {
                // Placed in finally so the flag is cleared on every path; postValue hands the
                // change to the main thread rather than setting it immediately.
                _isSending.postValue(false)
            }
        }
    }
}
