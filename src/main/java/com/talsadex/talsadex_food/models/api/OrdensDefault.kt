/*
 * Declares a class that holds no members beyond an empty companion.
 */
package com.talsadex.talsadex_food.models.api

class OrdensDefault {
    /**
     * The companion object is empty, so it adds no static-like members.
     */
    companion object{
    }
}
