/*
 * Names the three screen places where a floating message can appear.
 */
package com.talsadex.talsadex_food.ui.components.floating.floatingMessage

enum class FloatingMessagePosition { Top, Bottom, CenterFull }
