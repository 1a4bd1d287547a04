/*
 * Builds a paged stream of cash income or expense records for one cash id, taken from the server
 * named by fqdn. A Pager with pages of 10 asks BasePagingSource for pages, and the fetchData
 * lambda here makes the HTTP call and either returns the record list or throws. Loading changes
 * and error messages from the paging source are posted into the isLoading and error LiveData that
 * the UI observes.
 */
package com.talsadex.talsadex_food.viewModel.incomesExpensesCash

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
import com.talsadex.talsadex_food.models.api.incomesExpenseCash.IncomesExpensesCashData
import com.talsadex.talsadex_food.ui.components.BasePagingSource
import kotlinx.coroutines.flow.Flow

class IncomesExpensesCashViewModel : ViewModel() {
  val tag = "IncomesExpensesCashViewModel"
  private val _isLoading = MutableLiveData<Boolean>()
  val isLoading : LiveData<Boolean> get() = _isLoading
  private val _error = MutableLiveData<String>()
  val error : LiveData<String> get() = _error

  /**
   * Each call builds a new Pager and flow. The cache from cachedIn belongs to that returned flow
   * and lasts until the ViewModel is cleared.
   */
  fun recordsIncomesExpensesCash(token: String, fqdn: String, cashId: Int, isExpenses: Boolean) : Flow<PagingData<IncomesExpensesCashData>> {
    return Pager(
      config = PagingConfig(pageSize = 10),
      pagingSourceFactory = {
        BasePagingSource(
          fetchData = { page, _ ->
            try {
              Log.d(tag, "Fetching page $page")
              val service  = DynamicRetrofit.getInstance(fqdn).create(ApiService::class.java)
              // cashId is sent as a string, and the page number from the paging source is passed
              // through unchanged; the second lambda argument is ignored.
              val response = service.getIncomesExpensesCash("Bearer $token", cashId.toString(), isExpenses, page)

              Log.d(tag, "Response: ${response.isSuccessful}")
              Log.d(tag, "Response code: ${response.code()}")

              if (response.isSuccessful) {
                // A null body is treated as an empty page, not as an error.
                val data = response.body()?.data ?: emptyList()
                Log.d(tag, "Data received: ${data.size} items")
                // This check keeps data[0] from throwing on an empty page.
                if (data.isNotEmpty()) {
                  Log.d(tag, "First item reference: ${data[0].reference}")
                }
                data
              } else {
                // The error body can be read only once. When it is null, the HTTP status message
                // is used instead, so a 500 with no body becomes "Error 500: " followed by that
                // message.
                val errorText = response.errorBody()?.string()
                Log.e(tag, "Error: $errorText")
                // HTTP failures are thrown, so the paging source returns LoadResult.Error and the
                // dialog shows its error row instead of an empty list.
                throw IllegalStateException("Error ${response.code()}: ${errorText ?: response.message()}")
              }
            } catch (e: Exception) {
              // This also catches the IllegalStateException thrown just above, so HTTP failures
              // are logged a second time before being rethrown.
              Log.e(tag, "Exception: ${e.message}")
              // Network or parsing exceptions are passed on the same way.
              throw e
            }
          },
          onLoadingChanged = { isLoading ->
            _isLoading.postValue(isLoading)
            Log.d(tag, "Loading: $isLoading")
          },
          onError = { errorMessage ->
            _error.postValue(errorMessage)
            Log.e(tag, "Paging Error: $errorMessage") }
        )
      }
    ).flow.cachedIn(viewModelScope)
  }
}
