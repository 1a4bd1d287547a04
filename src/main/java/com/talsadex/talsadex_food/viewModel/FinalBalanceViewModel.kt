/*
 * Loads the final balance for each cash id and keeps the last successful body in a map. Every
 * outcome, success or failure, is announced through balanceUpdated as a (cashId, balance) pair.
 * loadingCache blocks a second request for the same id while one is still running. It is cleared
 * in finally, so a retry is possible after any outcome.
 */
package com.talsadex.talsadex_food.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.FinalBalance
import kotlinx.coroutines.launch

class FinalBalanceViewModel : ViewModel() {
    /**
     * Written only on a successful response, so a later failure keeps the earlier balance. A null
     * body is stored as null.
     */
    private val _finalBalances = mutableMapOf<String, FinalBalance?>()
    /**
     * The pair carries the cashId so observers can tell which request finished; failures send null
     * as the balance.
     */
    private val _balanceUpdated = MutableLiveData<Pair<String, FinalBalance?>>()
    val balanceUpdated: LiveData<Pair<String, FinalBalance?>> = _balanceUpdated

    private val loadingCache = mutableSetOf<String>()

    fun getFinalBalance(token: String, fqdn: String, cashId: String) {
        // A duplicate call for an id that is still loading returns at once and gets no separate
        // update.
        if (loadingCache.contains(cashId)) return

        loadingCache.add(cashId)
        viewModelScope.launch {
            try {
                Log.d("FinalBalanceViewModel", "Obteniendo balance para cashId: $cashId")
                // The Retrofit service is built on each call from the fqdn passed in, so each
                // request can target a different host.
                val api = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                val response = api.getFinalBalance("Bearer $token", cashId)

                if (response.isSuccessful) {
                    val balance = response.body()
                    _finalBalances[cashId] = balance
                    _balanceUpdated.value = cashId to balance
                    Log.d("FinalBalanceViewModel", "Balance obtenido: ${balance?.final_balance}")
                } else {
                    Log.d("FinalBalanceViewModel", "Error response code: ${response.code()}")
                    _balanceUpdated.value = cashId to null
                }
            } catch (e: Exception) {
                Log.e("FinalBalanceViewModel", "Exception occurred: ${e.message}")
                _balanceUpdated.value = cashId to null
            } finally {
                loadingCache.remove(cashId)
            }
        }
    }

    /**
     * Returns null both for an id never loaded and for an id whose successful response had no
     * body.
     */
    fun getCachedBalance(cashId: String): FinalBalance? {
        return _finalBalances[cashId]
    }
}
