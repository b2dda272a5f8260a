package co.valmera.app.ui.tutor.couponManagement.couponStudentDetails

import android.content.Intent
import co.valmera.app.R
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponLinesActivity
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection

/**
 * The students a private coupon is for; Edit opens the student list to change them.
 */
class CouponStudentDetails : CouponLinesActivity() {
    override val kind = "students"
    override val titleRes = R.string.student_list
    override val editable = true

    override fun onEdit(code: String, minimumCartValue: Float) {
        startActivity(Intent(this, CouponStudentSelection::class.java)
            .putExtra("PARAM_COUPON_COURSE_EDIT", true)
            .putExtra("PARAM_COUPON_CODE", code))
    }
}
