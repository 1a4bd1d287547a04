package com.talsadex.talsadex_food.ui.cash.payment

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.talsadex.talsadex_food.models.api.Actions
import com.talsadex.talsadex_food.models.api.SendOrdenResult
import com.talsadex.talsadex_food.ui.components.floating.floatingMessage.FloatingMessageState
import com.talsadex.talsadex_food.viewModel.CashViewModel
import com.talsadex.talsadex_food.viewModel.OrdenPaymentViewModel
import com.talsadex.talsadex_food.viewModel.SendPaymentViewModel
import com.talsadex.talsadex_food.viewModel.WhatsappViewModel

// Holds the captured values and forwards each SendOrdenResult to handleSendOrdenResult.
class PaymentKtExternalSyntheticLambda22(
    val firstText: String,
    val secondText: String,
    val number: Int?,
    val thirdText: String,
    val sendPaymentViewModel: SendPaymentViewModel,
    val actions: Actions,
    val firstFlag: Boolean,
    val firstList: List<*>,
    val secondList: List<*>,
    val thirdList: List<*>,
    val firstCount: Int,
    val firstAmount: Double,
    val secondFlag: Boolean,
    val secondAmount: Double,
    val thirdAmount: Double,
    val fourthAmount: Double,
    val fifthAmount: Double,
    val secondCount: Int,
    val thirdCount: Int,
    val thirdFlag: Boolean,
    val floatingMessageState: FloatingMessageState,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
    val eighthState: MutableState<*>,
    val fourthText: String,
    val ordenPaymentViewModel: OrdenPaymentViewModel,
    val firstObservedState: State<*>,
    val secondObservedState: State<*>,
    val whatsappViewModel: WhatsappViewModel,
    val firstCallback: Function0<*>,
    val cashViewModel: CashViewModel,
    val secondCallback: Function0<*>,
    val ninthState: MutableState<*>,
    val tenthState: MutableState<*>
) : Function1<Any?, Any?> {

    /**
     * Runs once per result delivered. The argument is cast with "as", so a null or any value that
     * is not a SendOrdenResult throws here, before handleSendOrdenResult is called.
     */
    override fun invoke(obj: Any?): Any? {
        // Arguments are passed by position in the order handleSendOrdenResult declares them, with
        // the result last. Many neighbours share a type (String, Double, Int, MutableState<*>), so
        // swapping two of them still compiles but gives the wrong values. Keep this list, the
        // constructor and the target signature in the same order. The result of
        // handleSendOrdenResult is returned unchanged.
        return handleSendOrdenResult(
            firstText, secondText, number, thirdText, sendPaymentViewModel, actions, firstFlag,
            firstList, secondList, thirdList, firstCount, firstAmount, secondFlag, secondAmount,
            thirdAmount, fourthAmount, fifthAmount, secondCount, thirdCount, thirdFlag,
            floatingMessageState, firstState, secondState, thirdState, fourthState, fifthState,
            sixthState, seventhState, eighthState, fourthText, ordenPaymentViewModel,
            firstObservedState, secondObservedState, whatsappViewModel, firstCallback,
            cashViewModel, secondCallback, ninthState, tenthState, obj as SendOrdenResult
        )
    }
}
