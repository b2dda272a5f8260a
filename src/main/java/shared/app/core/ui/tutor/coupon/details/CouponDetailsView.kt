/*
 * Receives the coupon details presenter's results, any of whose responses may be null.
 */
package shared.app.core.ui.tutor.coupon.details

import co.valmera.app.ui.base.ActivityView
import shared.app.core.ui.tutor.coupon.model.ActionResponse
import shared.app.core.ui.tutor.coupon.model.CouponDetailsResponse

interface CouponDetailsView : ActivityView {
    fun showCouponDetails(response: CouponDetailsResponse?)
    /**
     * checkForDelete is true after a delete and false after a status change; status is the state
     * that was requested.
     */
    fun onCouponStatusUpdated(response: ActionResponse?, checkForDelete: Boolean?, status: Boolean)
    fun onCouponUsageUpdated(response: ActionResponse?, flag: Int)
}
