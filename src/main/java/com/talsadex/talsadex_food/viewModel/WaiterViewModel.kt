/*
 * Holds a waiter's in-progress order on the device and submits it over an HTTP API. Products enter
 * localOrden through addProduct and are edited by index. Each price-affecting edit runs
 * updateTotal and then updatePendingAmountWithFinalPrice, so total holds the base-price sum and
 * pendingAmount holds the sum including per-line delivery surcharges. initializeApiService must
 * succeed before sendOrder or sendOrderDelivery. Those methods turn localOrden into a request,
 * post it in viewModelScope under a 15-second limit, and report through callbacks, while the
 * isSendingOrder flag blocks overlapping sends.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.Foods
import com.talsadex.talsadex_food.models.api.ItemsFood
import com.talsadex.talsadex_food.models.api.LocalOrdenFood
import com.talsadex.talsadex_food.models.api.Orden
import com.talsadex.talsadex_food.models.api.OrdenDelivery
import com.talsadex.talsadex_food.models.api.OrdenT
import com.talsadex.talsadex_food.models.api.SendOrdenDelivery
import com.talsadex.talsadex_food.models.api.SendOrdenRequest
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class WaiterViewModel : ViewModel() {
    // Servicio API
    private var apiService: ApiService? = null
    /**
     * Set only after the API service is created; once true, later initializeApiService calls do
     * nothing, even with a different host.
     */
    private var isApiInitialized = false

    // Estado para los ítems de la orden localmente
    val localOrden = mutableStateListOf<LocalOrdenFood>()


    private val _dividirOrdenes = mutableStateOf(false)
    /**
     * Read-only view for the UI; when true, addProduct adds a separate line per tap instead of
     * merging into an existing one.
     */
    val dividirOrdenes: State<Boolean> = _dividirOrdenes

    // Estado para el total
    private val _total = mutableStateOf(0.0)
    /**
     * Sum of quantity times base price, without delivery surcharges; it reads the state's value,
     * so Compose readers still recompose when updateTotal changes it.
     */
    val total: Double get() = _total.value

    /**
     * Amount of the local order including each carried line's delivery surcharge; it is public and
     * writable, and every price-affecting edit method overwrites it from localOrden.
     */
    val pendingAmount = mutableStateOf(0.0)


    // Estado para indicar si se está enviando la orden
    private val _isSendingOrder = mutableStateOf(false)
    val isSendingOrder: State<Boolean> = _isSendingOrder

    private val _showSuccessMessage = mutableStateOf(false)

    private val _successMessage = mutableStateOf("")

    fun updateDividirOrdenes(value: Boolean) {
        _dividirOrdenes.value = value
    }

    /**
     * Sums price times quantity across every item of the given orders, with both parsed from
     * strings. An unparsable price or quantity counts as 0, so that item adds nothing, and a null
     * list returns 0.0. Example: items "12.50" x "2" and "3" x "1" give 25.0 + 3.0 = 28.0.
     */
    fun calculateAttendedAmount(ordenesT: List<OrdenT>?): Double {
        return ordenesT?.sumOf { orden ->
            val itemsTotal = orden.orden_items.sumOf { item ->
                val price = item.price.toDoubleOrNull() ?: 0.0
                val quantity = item.quantity.toDoubleOrNull() ?: 0.0
                price * quantity
            }
            itemsTotal
        } ?: 0.0
    }


    /**
     * Recomputes total from base prices and copies it into pendingAmount; item-editing callers
     * then run updatePendingAmountWithFinalPrice, which replaces that copy with the
     * surcharge-inclusive sum, while clearAll relies on the copy alone, which is 0.0 for an empty
     * list.
     */
    fun updateTotal() {
        _total.value = localOrden.sumOf {
            it.quantity * it.product.price
        }
        pendingAmount.value = total
    }

    /**
     * Combines the unsent local amount with what is already on the given orders, e.g. pending 25.0
     * plus attended 28.0 gives 53.0.
     */
    fun getTotalAmount(ordenesT: List<OrdenT>?): Double {
        return pendingAmount.value + calculateAttendedAmount(ordenesT)
    }


    // Función para agregar un producto a la orden local
    fun addProduct(product: Foods) {
        // Primero verificamos si el producto ya existe
        val existingIndex = localOrden.indexOfFirst { it.product.id == product.id }

        // In split mode every tap creates a new line of quantity 1 at the top, so the same product
        // can appear several times. Otherwise the product's first matching line gains one unit and
        // moves to index 0; for example [A x1, B x2] plus B becomes [B x3, A x1].
        if (dividirOrdenes.value) {
            // Si dividirOrdenes es true, agregamos como nuevo sin importar si existe
            localOrden.add(
                0,
                LocalOrdenFood(
                    product = product,
                    quantity = 1.0,
                    paraLlevar = false,
                    original_price = product.price.toString(),
                    price = product.price.toString()
                )
            )
        } else {
            // Si dividirOrdenes es false, aplicamos la lógica de incremento
            if (existingIndex != -1) {
                // Producto existe, incrementamos cantidad y movemos al principio
                val updatedOrden = localOrden[existingIndex].copy(
                    quantity = localOrden[existingIndex].quantity + 1
                )
                // Removing before inserting keeps a single line for the product, and the items
                // that were above it shift down by one.
                localOrden.removeAt(existingIndex)
                localOrden.add(0, updatedOrden)
            } else {
                // Producto no existe, lo agregamos como nuevo
                localOrden.add(
                    0,
                    LocalOrdenFood(
                        product = product,
                        quantity = 1.0,
                        paraLlevar = false,
                        original_price = product.price.toString(),
                        price = product.price.toString()
                    )
                )
            }
        }

        // Both totals are refreshed in this order because updateTotal briefly writes the base sum
        // into pendingAmount.
        updateTotal()
        updatePendingAmountWithFinalPrice()
    }
    // Función para actualizar un producto en la orden local
    fun updateProductItem(index: Int, proudct: LocalOrdenFood) {
        // Expects an index inside localOrden; unlike the other edit methods there is no range
        // check here, so an out-of-range index throws from the list.
        localOrden[index] = proudct
        updateTotal()
        updatePendingAmountWithFinalPrice()
    }

    /**
     * Changing the carry flag changes the line's final price when the product has a delivery_cost,
     * so both totals are recomputed; out-of-range indices are ignored.
     */
    fun updateParaLlevarItem(index: Int, paraLlevar: Boolean) {
        if (index >= 0 && index < localOrden.size) {
            val item = localOrden[index]
            localOrden[index] = item.copy(paraLlevar = paraLlevar)
            updateTotal()
            updatePendingAmountWithFinalPrice()
        }
    }

    // Función para actualizar todos los productos de la orden local
    fun updateAllParaLlevarItem(paraLlevar: Boolean) {
        // Each line is replaced with a copy rather than mutated, so the state list notifies its
        // observers.
        for (index in localOrden.indices) {
            localOrden[index] = localOrden[index].copy(paraLlevar = paraLlevar)
        }
        updateTotal()
        updatePendingAmountWithFinalPrice()
    }

    // Función para actualizar un ítem de la orden local
    fun updateOrderItem(index: Int, newQuantity: Double) {
        // newQuantity is stored as given, with no lower bound; zero keeps the line but adds
        // nothing to either total.
        if (index >= 0 && index < localOrden.size) {
            val updatedProduct = localOrden[index].copy(quantity = newQuantity)
            localOrden[index] = updatedProduct
            updateTotal()
            updatePendingAmountWithFinalPrice()
        }
    }

    // Función para eliminar un producto de la orden local
    fun removeProduct(index: Int) {
        // Invalid indices are ignored, and totals are recomputed only after a real removal.
        if (index in localOrden.indices) {
            localOrden.removeAt(index)
            updateTotal()
            updatePendingAmountWithFinalPrice()
        }
    }

    /**
     * An empty observation is stored as null; totals are left alone because observations do not
     * affect price.
     */
    fun updateObservation(index: Int, observation: String) {
        if (index >= 0 && index < localOrden.size) {
            // Actualizar directamente el item en la lista
            val updatedItem = localOrden[index].copy(
                observation = observation.takeIf { it.isNotEmpty() }
            )
            localOrden[index] = updatedItem

            Log.d("WaiterViewModel", "Observación actualizada en índice $index: $observation")
        }
    }

    // Función para limpiar toda la orden local
    fun clearAll() {
        // Also clears the sending flag, which is how a successful send unlocks further sends.
        localOrden.clear()
        _isSendingOrder.value = false  // Reseteamos el estado
        updateTotal()
    }

    /**
     * Returns the base price plus the product's delivery_cost, parsed from a string, when the line
     * is marked for carry; a null or unparsable cost adds 0. Example: price 10.0 with
     * delivery_cost "2.5" gives 12.5 when paraLlevar is true and 10.0 when it is false.
     */
    fun getPriceFinal(orden: LocalOrdenFood): Double {
        val precioBase = orden.product.price
        val costoDelivery = orden.product.item.delivery_cost?.toDoubleOrNull() ?: 0.0

        return if (orden.paraLlevar) precioBase + costoDelivery else precioBase
    }

    /**
     * Continuing the example, two of that carried item give 25.0 here, while total shows 20.0.
     */
    fun updatePendingAmountWithFinalPrice() {
        pendingAmount.value = localOrden.sumOf { item ->
            getPriceFinal(item) * item.quantity
        }
    }

    // Función para inicializar el servicio API
    fun initializeApiService(fqdn: String) {
        // A failure leaves the flag false and apiService null, so a later call retries and the
        // send methods report that the service is not initialized.
        if (!isApiInitialized) {
            try {
                apiService = DynamicRetrofit.getInstance(fqdn)
                    .create(ApiService::class.java)
                isApiInitialized = true
                Log.d("WaiterViewModel", "API inicializada correctamente")
            } catch (e: Exception) {
                Log.e("WaiterViewModel", "Error al inicializar API: ${e.message}")
            }
        }
    }

    /**
     * Clears both success fields together so no stale text remains.
     */
    fun resetSuccessMessage() {
        _showSuccessMessage.value = false
        _successMessage.value = ""
    }

    /**
     * Posts the local order for a table. The checks run in order: an empty order or a missing
     * service reports through onError, while a send already in progress returns without calling
     * either callback. Only a successful HTTP status clears the local order before onSuccess; on
     * any failure localOrden is kept.
     */
    fun sendOrder(
        token: String,
        reference: String?,
        isToCarry: Boolean = false,
        tableid: Int? = null,
        ordenId: Int?,
        mozoId: Int?,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        Log.d("WaiterViewModel", "Iniciando envío de orden de mozo ID: $mozoId a la mesa ID: $tableid")

        if (localOrden.isEmpty()) {
            onError("No hay productos en la orden")
            return
        }

        if (apiService == null) {
            onError("Error: Servicio no inicializado")
            return
        }

        if (_isSendingOrder.value) return

        // Set before launching, on the calling thread, so a second call made before the coroutine
        // starts is already rejected.
        _isSendingOrder.value = true

        viewModelScope.launch {
            try {
                // The 15000 ms limit covers both building the request and the network call;
                // exceeding it raises TimeoutCancellationException.
                withTimeout(15000) {
                    // localOrden is read when the coroutine runs, so edits made between the call
                    // and this point are included. Each line is sent with its final price from
                    // getPriceFinal and its original_price string, and a null reference becomes an
                    // empty string.
                    val order = SendOrdenRequest(
                        id = ordenId,
                        caja = false,
                        to_carry = isToCarry,
                        printing = false,
                        commands_fisico = "",
                        items = localOrden.map { orden ->
                            ItemsFood(
                                id = orden.product.id,
                                food = orden.product,
                                observation = orden.observation,
                                price = getPriceFinal(orden),
                                quantity = orden.quantity,
                                false,
                                to_carry = orden.paraLlevar,
                                false,
                                emptyList(),
                                emptyList(),
                                emptyList(),
                                null,
                                null,
                                0,
                                original_price = orden.original_price
                            )
                        },
                        orden = Orden(
                            table_id = tableid,
                            status_orden_id = 1,
                            null
                        ),
                        mozo_id = mozoId,
                        ref = reference ?: "",
                        pin = null,
                        offert = null,
                        is_for_carry = isToCarry,
                        saleDirect = false
                    )

                    Log.d("WaiterViewModel", "Orden a enviar: $order")
                    val response = apiService?.sendOrden("Bearer $token", order)
                    Log.d("WaiterViewModel", "Código de respuesta: ${response?.code()}")
                    Log.d("WaiterViewModel", "Es exitosa: ${response?.isSuccessful}")

                    if (response != null && response.isSuccessful) {
                        // The body is read into a string only to be logged.
                        val responseBody = response.body()?.string()
                        Log.d("WaiterViewModel", "Respuesta exitosa: $responseBody")

                        // clearAll runs before onSuccess, so the callback already sees an empty
                        // order and totals of 0.0.
                        clearAll()
                        onSuccess()
                    } else {
                        // When the response itself is null, both the code and the body appear as
                        // null in the message.
                        val errorBody = response?.errorBody()?.string()
                        val error = "Error ${response?.code()}: $errorBody"
                        Log.e("WaiterViewModel", "Error al enviar orden: $error")
                        onError(error)
                    }
                }
            } catch (e: TimeoutCancellationException) {
                // This catch must stay before the generic one, because
                // TimeoutCancellationException is itself an Exception and would otherwise be
                // reported as a connection error.
                Log.e("WaiterViewModel", "Timeout en la llamada: ${e.message}")
                onError("Tiempo de espera agotado")
            } catch (e: Exception) {
                Log.e("WaiterViewModel", "Error en la llamada: ${e.message}", e)
                onError("Error de conexión")
            }
        }
    }

    /**
     * Follows the same flow as sendOrder, but the request also carries customer, address and phone
     * data. Here a successful HTTP status can still be a failure, because the parsed body's
     * success flag decides the outcome.
     */
    fun sendOrderDelivery(
        token: String,
        reference: String,
        isToCarry: Boolean = false,
        tableid: Int,
        mozoId: Int?,
        deliveryAdress: String,
        ref: String,
        customerId: Int,
        telephone: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        Log.d("WaiterViewModel", "Iniciando envío de orden de mozo ID: $mozoId a la mesa ID: $tableid, reference $reference, ref $ref, customerId $customerId, telephone $telephone")

        if (localOrden.isEmpty()) {
            onError("No hay productos en la orden")
            return
        }

        if (apiService == null) {
            onError("Error: Servicio no inicializado")
            return
        }

        if (_isSendingOrder.value) return

        _isSendingOrder.value = true

        viewModelScope.launch {
            try {
                withTimeout(15000) {
                    val order = SendOrdenDelivery(
                        caja = false,
                        items = localOrden.map { orden ->
                            ItemsFood(
                                id = orden.product.id,
                                food = orden.product,
                                observation = orden.observation,
                                price = getPriceFinal(orden),
                                quantity = orden.quantity,
                                false,
                                to_carry = orden.paraLlevar,
                                false,
                                emptyList(),
                                emptyList(),
                                emptyList(),
                                null,
                                null,
                                0,
                                original_price = orden.original_price
                            )
                        },
                        orden = OrdenDelivery(
                            customer_id = customerId,
                            delivery_address = deliveryAdress,
                            reference = reference,
                            status_orden_id = 1,
                            table_id =  tableid,
                            telephone = telephone,
                            to_carry = isToCarry
                        ),
                        printing = false,
                        ref = ref,
                        saleDirect = false
                    )

                    val response = apiService?.sendOrdenDelivery("Bearer $token", order)
                    Log.d("WaiterViewModel", "Código de respuesta: ${response?.code()}")
                    Log.d("WaiterViewModel", "Es exitosa: ${response?.isSuccessful}")

                    if (response != null && response.isSuccessful) {
                        val responseBody = response.body()
                        Log.d("WaiterViewModel", "Respuesta exitosa: $responseBody")

                        // Only an explicit false counts as a failure; a null body or a null
                        // success flag is treated as success. On failure the order is kept and the
                        // server's message goes to onError.
                        if (responseBody?.success == false){
                            onError(responseBody.message)
                        } else {
                            clearAll()
                            onSuccess()
                        }
                    } else {
                        val errorBody = response?.errorBody()?.string()
                        val error = "Error ${response?.code()}: $errorBody"
                        Log.e("WaiterViewModel", "Error al enviar orden: $error")
                        onError(error)
                    }
                }
            } catch (e: TimeoutCancellationException) {
                Log.e("WaiterViewModel", "Timeout en la llamada: ${e.message}")
                onError("Tiempo de espera agotado")
            } catch (e: Exception) {
                Log.e("WaiterViewModel", "Error en la llamada: ${e.message}", e)
                onError("Error de conexión")
            }
        }
    }

    /**
     * Clears the sending flag without touching the order. In this class the send paths clear the
     * flag only through clearAll after a success, so after an error this method or clearAll must
     * run before another send is accepted.
     */
    fun resetSendingState() {
        _isSendingOrder.value = false
    }
}
