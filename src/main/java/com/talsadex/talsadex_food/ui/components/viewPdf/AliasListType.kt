/*
 * Subclassing TypeToken keeps List<Alias> past type erasure, so Gson can rebuild typed lists.
 */
package com.talsadex.talsadex_food.ui.components.viewPdf

import com.google.gson.reflect.TypeToken
import com.talsadex.talsadex_food.ui.print.Impresoras.Alias

class AliasListType : TypeToken<List<Alias>>()
