/*
 * Sends one product record to a server and reports success or failure through a callback. The
 * ViewModel keeps a single ApiService built for the host given to initializeApiService, which must
 * run before saveItems. saveItems copies its arguments into an ItemsForm, rejects a blank token,
 * and posts the form in viewModelScope with a Bearer header. Every exit path then calls onResult
 * with true or false, except when the coroutine is cancelled.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.ItemPriceRanges
import com.talsadex.talsadex_food.models.api.ItemUnitTypes
import com.talsadex.talsadex_food.models.api.ItemsForm
import com.talsadex.talsadex_food.models.api.WarehouseForm
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class ItemsSaveViewModel : ViewModel() {
    /**
     * Stays null until initializeApiService runs; saveItems reads it through a safe call and never
     * creates it.
     */
    private var apiService: ApiService? = null
    /**
     * Guard that makes setup one-shot: after initializeApiService("a") then
     * initializeApiService("b"), the service still targets host "a" for the life of this
     * ViewModel.
     */
    private var isApiInitialized = false

    /**
     * Builds the service from the Retrofit instance that DynamicRetrofit returns for fqdn. Only
     * the first call has any effect; later calls return without touching apiService.
     */
    fun initializeApiService(fqdn: String) {
        if(!isApiInitialized){
            apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            isApiInitialized = true
        }
    }
    /**
     * Each named argument maps one-to-one onto the ItemsForm field of the same name. Only token,
     * area_id, item_price_ranges, item_unit_types and onResult have no default. With the defaults,
     * a call without currency or stock sends currency_type_id "PEN" and stock "0".
     */
    fun saveItems(token: String,
                  account_id: String? = null,
                  all_establishment: String? = null,
                  area_id: Int,
                  attributes: List<JsonObject> = emptyList(),
                  brand_id: String = "",
                  barcode: String = "",
                  calculate_quantity: String = "",
                  category_id: String = "",
                  color_sizes: List<JsonObject> = emptyList(),
                  commercial_treatments: List<JsonObject> = emptyList(),
                  commission: Double? = null,
                  currency_type_id: String = "PEN",
                  date_of_due: String = "",
                  description: String = "",
                  has_igv: Boolean? = null,
                  has_isc: String? = null,
                  has_perception: String? = null,
                  image: String? = null,
                  image_url: String = "",
                  init_report: String? = null,
                  internal_id: String = "",
                  is_manufactured: String = "",
                  is_set: String? = null,
                  item_code: String? = null,
                  item_code_gs1: String? = null,
                  item_codes: List<JsonObject> = emptyList(),
                  item_price_ranges: List<ItemPriceRanges>,
                  item_type_id: String = "",
                  item_unit_types: List<ItemUnitTypes>,
                  location: String = "",
                  lot_code: String? = null,
                  lots: List<JsonObject> = emptyList(),
                  lots_enabled: Boolean = false,
                  model: String = "",
                  month_day: String? = null,
                  name: String? = "",
                  origin: String? = null,
                  percentage_isc: Double? = null,
                  percentage_of_profit: String = "",
                  percentage_perception: Double? = null,
                  purchase_affectation_igv_type_id: String = "",
                  purchase_unit_price: String = "",
                  quality: String = "",
                  sale_affectation_igv_type_id: String = "",
                  sale_unit_price: String = "",
                  second_name: String = "",
                  series_enabled: String? = null,
                  stock: String = "0",
                  stock_min: String = "",
                  subject_to_detraction: String? = null,
                  suggested_price: Double? = null,
                  system_isc_type_id: String? = null,
                  temp_path: String? = null,
                  unit_type_id: String? = "",
                  warehouse_id: String = "",
                  warehouseForm: List<WarehouseForm>? = null,
                  delivery_cost: String = "",
                  categoria_madera: List<JsonObject> = emptyList(),
                  onResult: (Boolean) -> Unit) {

        // Runs before the coroutine starts, so this line is logged even when the token check later
        // fails.
        Log.d("ItemsFormViewModel", "Items creado llamado con: number=$internal_id, name=$description")

        // Work is tied to the ViewModel's lifetime. If it is cleared mid-request, the coroutine is
        // cancelled and onResult is not called at all.
        viewModelScope.launch {
            // The form is assembled before the token check, so it is built even when the call is
            // rejected. It is never sent in that case.
            val itemsForm = ItemsForm(
                account_id = account_id,
                all_establishment = all_establishment,
                area_id = area_id,
                attributes = attributes,
                brand_id = brand_id,
                barcode = barcode,
                calculate_quantity = calculate_quantity,
                category_id = category_id,
                color_sizes = color_sizes,
                commercial_treatments = commercial_treatments,
                commission = commission,
                currency_type_id = currency_type_id,
                date_of_due = date_of_due,
                description = description,
                has_igv = has_igv,
                has_isc = has_isc,
                has_perception = has_perception,
                image = image,
                image_url = image_url,
                init_report = init_report,
                internal_id = internal_id,
                is_manufactured = is_manufactured,
                is_set = is_set,
                item_code = item_code,
                item_code_gs1 = item_code_gs1,
                item_codes = item_codes,
                item_price_ranges = item_price_ranges,
                item_type_id = item_type_id,
                item_unit_types = item_unit_types,
                location = location,
                lot_code = lot_code,
                lots = lots,
                lots_enabled = lots_enabled,
                model = model,
                month_day = month_day,
                name = name,
                origin = origin,
                percentage_isc = percentage_isc,
                percentage_of_profit = percentage_of_profit,
                percentage_perception = percentage_perception,
                purchase_affectation_igv_type_id = purchase_affectation_igv_type_id,
                purchase_unit_price = purchase_unit_price,
                quality = quality,
                sale_affectation_igv_type_id = sale_affectation_igv_type_id,
                sale_unit_price = sale_unit_price,
                second_name = second_name,
                series_enabled = series_enabled,
                stock = stock,
                stock_min = stock_min,
                subject_to_detraction = subject_to_detraction,
                suggested_price = suggested_price,
                system_isc_type_id = system_isc_type_id,
                temp_path = temp_path,
                unit_type_id = unit_type_id,
                warehouse_id = warehouse_id,
                warehouseForm = warehouseForm,
                delivery_cost = delivery_cost,
                categoria_madera = categoria_madera
            )

            // A token of only spaces, such as "  ", is rejected here just like an empty one. In
            // that case no request is made and the caller gets false.
            if(token.isNullOrBlank()){
                Log.e("ItemsFormViewModel", "Error: el token es null o está vacío")
                onResult(false)
                return@launch
            }

            Log.d("ItemFormViewModel", "Token recibido para crear producto")
            // The whole form is printed through its toString, so every field value passed in
            // appears in the debug log.
            Log.d("ItemFormViewModel", "Objeto ItemForm creado: $itemsForm")

            // When initializeApiService has not run, apiService is null, so the safe call yields
            // null and the caller gets onResult(false) from the null-response branch instead of an
            // exception. A thrown network or serialization error is logged and reported as
            // onResult(false).
            val response = try {
                // The token is sent as given with a "Bearer " prefix. For token "abc", the header
                // value becomes "Bearer abc".
                apiService?.SaveItems("Bearer $token",itemsForm)
            } catch (e: CancellationException) {
                // Rethrowing keeps coroutine cancellation working. Without it, the Exception
                // branch below would swallow the cancellation and report false after the scope was
                // cancelled.
                throw e
            } catch (e: Exception) {
                Log.e("ItemFormViewModel", "Error: ${e.message}", e)
                onResult(false)
                return@launch
            }
            if (response == null) {
                Log.e("ItemFormViewModel", "Error: respuesta nula")
                onResult(false)
                return@launch
            }

            // isSuccessful is true only for 2xx status codes. A 201 gives onResult(true), while a
            // 422 or 500 goes to the else branch.
            if (response.isSuccessful) {
                // The body is read in full as text only for logging. The result depends solely on
                // the status code, so a 2xx reply with any content still reports true.
                Log.d("ItemFormViewModel", "Body: ${response.body()?.string()}")
                onResult(true)
            } else {
                // The server's error text is only logged. The caller receives plain false, with no
                // status code or message to tell failure causes apart.
                Log.e("ItemFormViewModel", "Error body: ${response.errorBody()?.string()}")
                onResult(false)
            }
        }

    }
}
