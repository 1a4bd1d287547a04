package com.talsadex.talsadex_food.viewModel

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
import com.talsadex.talsadex_food.models.api.Items
import com.talsadex.talsadex_food.ui.components.BasePagingSource

import kotlinx.coroutines.flow.Flow

class ItemViewModel : ViewModel() {

    /**
     * Written with postValue because the callbacks may run off the main thread.
     */
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> get() = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> get() = _error

    fun RecordItems(
        token: String, fqdn: String, searchText: String
    ): Flow<PagingData<Items>> {
        // The perPage argument is ignored; the server decides page size, so PagingConfig's
        // pageSize of 10 only guides prefetching. An unsuccessful reply is thrown, so the paging
        // source returns LoadResult.Error; a missing body yields an empty list, which ends paging.
        val loader: suspend (page: Int, perPage: Int) -> List<Items> = { page, _ ->
            val apiService = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
            val response = apiService.getItems("Bearer $token", page, searchText)
            if (!response.isSuccessful) {
                throw IllegalStateException("Error al cargar productos: ${response.code()}")
            }
            response.body()?.data ?: emptyList()
        }

        // cachedIn keeps loaded pages in viewModelScope so rotation doesn't reload, but each
        // RecordItems call builds a new Pager, so callers should keep the returned Flow.
        return Pager(
            PagingConfig(pageSize = 10),
            pagingSourceFactory = {
                BasePagingSource(
                    fetchData = loader,
                    onLoadingChanged = { _isLoading.postValue(it) },
                    onError = { _error.postValue(it) }
                )
            }
        ).flow.cachedIn(viewModelScope)
    }
}
