/*
 * Groups SalesmanT records under a single list field named mozos.
 */
package com.talsadex.talsadex_food.models

data class Salesman(
    val mozos: List<SalesmanT>
)
