package co.valmera.app.ui.tutor.couponManagement.couponHistory

import co.valmera.app.R

/**
 * What was changed on a coupon, and when.
 */
class CouponHistory : CouponLinesActivity() {
    override val kind = "history"
    override val titleRes = R.string.coupon_history
}
