/*
 * Lists a coupon's uses with the usage kind; editable stays false, so no Edit button.
 */
package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails

import co.valmera.app.R
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponLinesActivity

/**
 * Who has used a coupon.
 */
class CouponUsageDetails : CouponLinesActivity() {
    override val kind = "usage"
    override val titleRes = R.string.coupon_usage_till_date
}
