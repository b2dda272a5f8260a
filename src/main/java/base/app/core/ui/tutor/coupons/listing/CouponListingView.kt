/*
 * The coupon listing screen's callbacks: replace is true for a first page, and
 * onCouponStatusChanged's response flag is true after a delete, false after an activation change.
 */
package base.app.core.ui.tutor.coupons.listing

import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel
import shared.app.core.ui.tutor.coupon.model.ActionResponse

interface CouponListingView : ActivityView {
    fun canRefresh(): Boolean
    fun onCouponsLoaded(replace: Boolean, couponListingBaseModel: CouponListingBaseModel?, searchedCoupon: String?)
    fun onCouponStatusChanged(actionResponse: ActionResponse?, response: Boolean?, status: Boolean)
}
