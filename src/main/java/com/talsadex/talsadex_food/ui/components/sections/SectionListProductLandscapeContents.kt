/*
 * Supplies fixed composable slot contents for a product list screen: a clear icon and a search
 * icon tinted with the theme's primary color, plus three lazy grid item bodies for first loading,
 * an empty product list and appending more items. Callers pass these values as slot content, and
 * they hold no state.
 */
package com.talsadex.talsadex_food.ui.components.sections

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.talsadex.talsadex_food.ui.components.empty.EmptyListMessage
import com.talsadex.talsadex_food.ui.components.loading.AppendLoadingState
import com.talsadex.talsadex_food.ui.components.loading.LoadingState

/**
 * Holds composable lambdas as shared instances so they are not re-allocated on recomposition.
 */
internal object SectionListProductLandscapeContents {
  /**
   * The tint is read from MaterialTheme each time the lambda runs, so one shared instance still
   * follows the current theme.
   */
  internal val clearSearchIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = "Limpiar búsqueda",
      tint = MaterialTheme.colorScheme.primary
    )
  }

  /**
   * Same shape as clearSearchIcon; only the image and the spoken label differ.
   */
  internal val searchIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Search,
      contentDescription = "Buscar",
      tint = MaterialTheme.colorScheme.primary
    )
  }

  /**
   * The LazyGridItemScope receiver means these three lambdas can only serve as item content inside
   * a lazy grid.
   */
  internal val initialLoadingItem: @Composable LazyGridItemScope.() -> Unit = @Composable {
    LoadingState()
  }

  internal val emptyProductsItem: @Composable LazyGridItemScope.() -> Unit = @Composable {
    EmptyListMessage("productos")
  }

  /**
   * Uses AppendLoadingState, not LoadingState, so this indicator differs from the first-load one.
   */
  internal val appendLoadingItem: @Composable LazyGridItemScope.() -> Unit = @Composable {
    AppendLoadingState()
  }
}
