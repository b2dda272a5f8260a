/*
 * Shows a coupon's assigned courses through CouponLinesActivity, with editing allowed whenever the
 * caller also allows it.
 */
package co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses

import android.content.Intent
import co.valmera.app.R
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponLinesActivity

/**
 * The courses a coupon is for; Edit opens the course list to change them.
 */
class CouponSelectedCourses : CouponLinesActivity() {
    override val kind = "courses"
    override val titleRes = R.string.assigned_courses
    override val editable = true

    /**
     * Opens the course list in edit mode for this code, with the minimum cart value from the last
     * loaded lines, or 0 if none have arrived yet.
     */
    override fun onEdit(code: String, minimumCartValue: Float) {
        startActivity(Intent(this, CouponCourseDetails::class.java)
            .putExtra("PARAM_COUPON_TYPE", "SPECIFIC_COURSE_EDIT")
            .putExtra("PARAM_COUPON_COURSE_EDIT", true)
            .putExtra("PARAM_COUPON_CODE", code)
            .putExtra("PARAM_MINIMUM_CART_VALUE", minimumCartValue))
    }
}
