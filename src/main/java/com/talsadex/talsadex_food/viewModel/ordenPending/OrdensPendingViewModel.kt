/*
 * Loads pending orders page by page with Paging 3 and copies the paging source's loading and error
 * callbacks into LiveData. recordsOrdensPending builds a Pager whose BasePagingSource calls
 * fetchData for each page. fetchData returns the order list from a successful response and throws
 * on any failure. Thrown failures reach onError and then the error LiveData, so a screen should
 * observe isLoading and error alongside collecting the returned flow.
 */
package com.talsadex.talsadex_food.viewModel.ordenPending

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.talsadex.talsadex_food.interfaces.ApiService
import com.talsadex.talsadex_food.interfaces.DynamicRetrofit
import com.talsadex.talsadex_food.models.api.OrdenPending
import com.talsadex.talsadex_food.ui.components.BasePagingSource

import kotlinx.coroutines.flow.Flow

import java.io.IOException

class OrdensPendingViewModel : ViewModel() {

    /**
     * Set with postValue from the paging callbacks, so several quick changes before the main
     * thread runs can collapse into only the last value.
     */
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    /**
     * Each call builds a new Pager with its own cache, so a screen should keep one returned flow
     * instead of calling this again. cachedIn keeps loaded pages in viewModelScope until the
     * ViewModel is cleared. token goes out as a Bearer header, fqdn picks the server and cash is
     * sent with every page request.
     */
    fun recordsOrdensPending(token: String, fqdn: String, cash: String): Flow<PagingData<OrdenPending>> {
        return Pager(
            config = PagingConfig(pageSize = 10)
        ) {
            BasePagingSource(
                fetchData = { page, size ->
                    try {
                        // The service is looked up again for every page, each time using the fqdn
                        // captured when this flow was built.
                        val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
                        val authHeader = "Bearer $token"

                        val response = apiService.getOrdensPending(authHeader, cash, page)
                        Log.d("OrdensPendingViewModel", "Response: ${response.isSuccessful}")
                        Log.d("OrdensPendingViewModel", "Response code: ${response.code()}")

                        if (response.isSuccessful) {
                            // A successful response with a null body or null data gives an empty
                            // list, not an error.
                            val data = response.body()?.data ?: emptyList()
                            Log.d("OrdensPendingViewModel", "Data received: ${data.size} items")
                            if (data.isNotEmpty()) {
                                Log.d("OrdensPendingViewModel", "First item reference: ${data[0].id}")
                            }
                            data
                        } else {
                            Log.e("OrdensPendingViewModel", "Error: ${response.errorBody()?.string()}")
                            // HTTP errors and exceptions are thrown so the paging source can
                            // report them through onError instead of ending the list here.
                            throw IOException("HTTP error ${response.code()}")
                        }
                    } catch (e: Exception) {
                        Log.e("OrdensPendingViewModel", "Exception: ${e.message}")
                        // Rethrown after logging, including the IOException from the else branch,
                        // so every failure reaches the paging source.
                        throw e
                    }
                },
                onLoadingChanged = { isLoading ->
                    _isLoading.postValue(isLoading)
                    Log.d("OrdensPendingViewModel", "Loading state changed: $isLoading")
                },
                onError = { error ->
                    _error.postValue(error)
                    Log.e("OrdensPendingViewModel", "Error occurred: $error")
                }
            )
        }.flow.cachedIn(viewModelScope)
    }
}
