/*
 * Switches the waiter UI between a table-picking view and an order view for the chosen table,
 * keeping the choice in remembered state. Tapping a table in WaiterVist stores its five string
 * fields and flips the screen to MAIN. OrderScreen then receives those fields, plus one callback
 * that resets the selection and another that returns to ATTENTION_AREA. The three view models are
 * created here and handed to WaiterVist.
 */
package com.talsadex.talsadex_food.ui.waiter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.talsadex.talsadex_food.ui.waiter.order.OrderScreen
import com.talsadex.talsadex_food.viewModel.OrdenTViewModel
import com.talsadex.talsadex_food.viewModel.TableOrderViewModel
import com.talsadex.talsadex_food.viewModel.TableViewModel

@Composable
fun WaiterParent(navController: NavController){
    // viewModel() scopes these to the nearest ViewModelStoreOwner, so they survive recomposition
    // and the switch between screens.
    val tableViewModel = viewModel<TableViewModel>()
    val tableOrderViewModel = viewModel<TableOrderViewModel>()
    val ordenTViewModel = viewModel<OrdenTViewModel>()

    // Starts on ATTENTION_AREA so the table list shows first; remember keeps it across
    // recompositions.
    val screenState = remember { mutableStateOf(WaiterScreen.ATTENTION_AREA) }

    val selectedTableId = remember { mutableStateOf<String?>(null) }
    val selectedTableNumber = remember { mutableStateOf<String?>(null) }
    val selectedTableStateId = remember { mutableStateOf<String?>(null) }
    val selectedTableDelivery = remember { mutableStateOf<String?>(null) }
    val selectedTableOrden = remember { mutableStateOf<String?>(null) }

    val onGoBack = {screenState.value = WaiterScreen.MAIN}
    val onGoBackHome = {screenState.value = WaiterScreen.ATTENTION_AREA}
    val onTableClicked = { tableId: String,tableNumber:String,tableStateId: String,tableDelivery: String,tableOrden: String ->
        selectedTableId.value = tableId
        selectedTableNumber.value = tableNumber
        selectedTableStateId.value = tableStateId
        selectedTableDelivery.value = tableDelivery
        selectedTableOrden.value = tableOrden

        screenState.value = WaiterScreen.MAIN
    }



    // Reading screenState.value here subscribes this composable, so any change recomposes it and
    // swaps the displayed screen.
    when (screenState.value) {
        WaiterScreen.ATTENTION_AREA -> {
            WaiterVist(navController, onTableClicked, tableViewModel,tableOrderViewModel,ordenTViewModel)
        }

        WaiterScreen.MAIN -> {
            OrderScreen(navController,selectedTableId.value, selectedTableNumber.value, selectedTableStateId.value, selectedTableDelivery.value ,selectedTableOrden.value,
                {
                    // Clears the table selection
                    selectedTableId.value = null
                    selectedTableNumber.value = null
                    selectedTableStateId.value = null
                },onGoBackHome)
        }

    }



}
