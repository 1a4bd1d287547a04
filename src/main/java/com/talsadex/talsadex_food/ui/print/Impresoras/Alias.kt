/*
 * A mutable record of a printer's IP, name, port and alias, all stored as text.
 */
package com.talsadex.talsadex_food.ui.print.Impresoras

data class Alias(
    var ip : String ,
    var name : String ,
    var port : String,
    var alias : String
)
