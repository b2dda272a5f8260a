package lib.app.core.ui.common.home

import co.valmera.app.data.model.bundlerecommendation.GatewayMethodModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/**
 * A home screen that buys a course: the checkout a card's link starts, and the way to pay the user
 * chose.
 */
interface PaymentMethodListener {
    fun onPaymentMethodSelected(methodModel: GatewayMethodModel)

    fun onCheckoutDeeplink(cardDeeplink: DeeplinkModel?, checkoutDeeplink: DeeplinkModel?)
}
