/*
 * Wraps a single total_sales amount, stored as a Double, in an immutable value.
 */
package com.talsadex.talsadex_food.models.api

data class OnlyCash(val total_sales: Double)
