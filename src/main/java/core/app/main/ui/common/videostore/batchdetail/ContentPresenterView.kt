/*
 * The callbacks ContentPresenter makes on the course page: the overview with its chosen state,
 * gateways, created orders, carts and the final result after verification.
 */
package core.app.main.ui.common.videostore.batchdetail

import co.valmera.app.data.model.bundlerecommendation.DataCart
import co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.valmera.app.data.model.bundlerecommendation.SignedPayloadData
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.ActivityView

/**
 * A course's content screen as its presenter answers it: the overview, and each step of buying
 * the course.
 */
interface ContentPresenterView : ActivityView {
    /**
     * Any of the three may be null when the server's response has no cart.
     */
    fun onOrderCreated(orderId: String?, gatewayOrderId: String?, gatewayTimeout: Int?)
    /**
     * selectedState is never null; an empty States object stands for no matching state.
     */
    fun onOverviewLoaded(overViewModel: GetOverviewModel.OverViewModel?, selectedState: GetOverviewModel.States)
    fun onGatewaysLoaded(gatewaysPayloadResponse: GatewaysPayloadResponse)
    /**
     * Reached both from an order created without an id and from a cart fetched for an existing
     * order.
     */
    fun onCartReady(cart: DataCart?)
    fun onPaymentError(message: String?)
    fun onJuspayPayload(data: SignedPayloadData?)
    /**
     * Called once the server has accepted the payment's verification.
     */
    fun finishWithResult()
    fun closeActivity()
    fun onEventLogged(eventName: String, eventType: Boolean)
}
