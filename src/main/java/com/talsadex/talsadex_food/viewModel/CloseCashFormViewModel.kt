package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.CloseCash
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

/**
 * Holds one ApiService built from the first fqdn passed in; closeCash needs initializeApiService
 * to have run first, or it reports false without calling the server.
 */
class CloseCashFormViewModel : ViewModel() {
    internal var isApiInitialized = false
    private var apiService: ApiService? = null

    //  Inicializa ApiService solo si aún no se ha inicializado

    fun initializeApiService(fqdn: String){
        // Later calls are ignored even with a different fqdn, so the service keeps pointing at the
        // first host for the life of this ViewModel.
        if(!isApiInitialized) {
            apiService = DynamicRetrofit.getInstance(fqdn = fqdn).create(ApiService::class.java)
            isApiInitialized=true
        }
    }

    fun closeCash(
        token: String,
        difference: String,
        final_balance: Double,
        counter: Map<String, String>,
        id: Int,
        onResult: (Boolean) -> Unit
    ) {
        Log.d("CloseCashFormViewModel", "closeCash called with parameters: difference=$difference, final_balance=$final_balance, counter=$counter, id=$id")
        // Retrofit's suspend call leaves the main thread by itself, so onResult runs on the main
        // thread, where the close dialog's state may be changed.
        viewModelScope.launch {
            try {
                // bill_series is always sent as an empty map; only counter, difference, final_balance
                // and id come from the caller.
                val closeCash = CloseCash(
                    bill_series = emptyMap(),
                    counter = counter,
                    difference = difference,
                    final_balance = final_balance,
                    id = id
                )

                Log.d("CloseCashFormViewModel", "CloseCash object created: $closeCash")

                // A null apiService short-circuits to null here, which is handled the same as a
                // missing response.
                val response = apiService?.postCloseCash("Bearer $token", closeCash)
                if (response == null) {
                    Log.e("CloseCashFormViewModel", "Error: apiService was null or response is null")
                    onResult(false)
                    return@launch
                }
                Log.d("CloseCashFormViewModel", "API response: ${response.isSuccessful}")

                // A failed status only logs the code and error body; it does not return, so the
                // success body read below still runs and yields null.
                if(!response.isSuccessful){
                    Log.e("CloseCashFormViewModel", "Unsuccessful response. Code: ${response.code()}")
                    try{
                        val errorBody: ResponseBody? = response.errorBody()
                        Log.e("CloseCashFormViewModel", "Error body: ${errorBody?.string()}")
                    }catch(e: Exception){
                        Log.e("CloseCashFormViewModel", "Error reading error body: ${e.message}")
                    }
                }

                //  Intenta leer el cuerpo de la respuesta solo una vez si es posible.
                val responseBodyString = try {
                    response.body()?.string()
                } catch (e: Exception) {
                    Log.w("CloseCashFormViewModel", "Could not read response body: ${e.message}")
                    null
                }
                Log.d("CloseCashFormViewModel", "Response body: $responseBodyString") // Registra el cuerpo una vez

                // The result reflects only the HTTP status; the body content is not checked.
                onResult(response.isSuccessful)
            } catch (e: Exception) {
                Log.e("CloseCashFormViewModel", "Exception in closeCash: ${e.message}", e)
                onResult(false)
            }
        }
    }
}
