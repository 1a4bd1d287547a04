/*
 * Fills a dropdown with one item per salesman in list order. Picking an item writes that salesman
 * into the caller's selected state and sets the shared expanded state to false, which closes the
 * menu.
 */
package com.talsadex.talsadex_food.ui.waiter.order.teamSizeWaiter

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.talsadex.talsadex_food.models.api.SalesmanT

/** Entries of the waiter's salesman menu: picking one selects it and closes the menu. */
@Composable
fun SalesmanDropdownItems(
    salesmanList: State<List<SalesmanT>>,
    selectedSalesman: MutableState<SalesmanT?>,
    expanded: MutableState<Boolean>
) {
    // A salesman with a null name shows as an empty item that can still be picked.
    salesmanList.value.forEach { salesman ->
        DropdownMenuItem(text = { Text(salesman.name ?: "") }, onClick = {
            selectedSalesman.value = salesman
            expanded.value = false
        })
    }
}
