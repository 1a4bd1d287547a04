/*
 * Lists the print areas; GENERAL is the only value defined.
 */
package com.talsadex.talsadex_food.ui.print.configurations

enum class PrintArea {
    GENERAL
}
