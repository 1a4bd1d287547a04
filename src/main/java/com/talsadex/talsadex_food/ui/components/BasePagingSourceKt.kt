/*
 * Wraps BasePagingSource in a Pager and exposes its PagingData flow. The factory makes a new
 * source on each invalidation, and every source shares the same fetch function and callbacks.
 */
package com.talsadex.talsadex_food.ui.components

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import kotlinx.coroutines.flow.Flow

/**
 * Helper para construir un Pager genérico con configuración por defecto.
 *
 * @param pageSize Tamaño de página (por defecto 20)
 */
fun <T : Any> buildPager(
    pageSize: Int = 20,
    fetchData: suspend (page: Int, pageSize: Int) -> List<T>,
    onLoadingChanged: ((Boolean) -> Unit)? = null,
    onError: ((String?) -> Unit)? = null
): Flow<PagingData<T>> {
    // Only pageSize is set, so PagingConfig's default initial load size applies, which is three
    // times pageSize. With the default of 20, the first fetchData call asks for 60 items.
    return Pager(
        config = PagingConfig(
            pageSize = pageSize
        ),
        pagingSourceFactory = {
            BasePagingSource(
                fetchData = fetchData,
                onLoadingChanged = onLoadingChanged,
                onError = onError
            )
        }
    ).flow
}
