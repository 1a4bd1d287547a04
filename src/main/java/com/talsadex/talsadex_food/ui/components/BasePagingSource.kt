/*
 * Loads integer-keyed pages by calling fetchData with a 1-based page number and Paging's requested
 * load size. It reports progress and errors through optional callbacks.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.paging.PagingSource
import androidx.paging.PagingState

class BasePagingSource<Value : Any>(
    private val fetchData: suspend (page: Int, pageSize: Int) -> List<Value>,
    private val onLoadingChanged: ((Boolean) -> Unit)? = null,
    private val onError: ((String?) -> Unit)? = null
) : PagingSource<Int, Value>() {

    /**
     * A null key means the first load and is treated as page 1, the only case that raises the
     * loading flag. Every attempt first clears the error. An empty page ends paging because
     * nextKey becomes null. For example, a non-empty page 3 gives prevKey 2 and nextKey 4.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Value> {
        return try {
            // Muestra loading solo en la primera página o carga principal
            if (params.key == null || params.key == 1) {
                onLoadingChanged?.invoke(true)
            }
            onError?.invoke(null)

            val currentPage = params.key ?: 1
            val items = fetchData(currentPage, params.loadSize)

            onLoadingChanged?.invoke(false)

            LoadResult.Page(
                data = items,
                prevKey = if (currentPage == 1) null else currentPage - 1,
                nextKey = if (items.isNotEmpty()) currentPage + 1 else null
            )
        } catch (e: Exception) {
            onLoadingChanged?.invoke(false)
            onError?.invoke("Error de conexión: ${e.message}")
            LoadResult.Error(e)
        }
    }

    /**
     * Takes the anchor's nearest page and recovers its key as prevKey + 1, or otherwise nextKey −
     * 1. For example, a page with prevKey 2 gives 3. The result is null when there is no anchor.
     */
    override fun getRefreshKey(state: PagingState<Int, Value>): Int? {
        return state.anchorPosition?.let { page ->
            state.closestPageToPosition(page)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(page)?.nextKey?.minus(1)
        }
    }
}
