/*
 * Each method sends one coupon request through the data manager and hands it, a callback to the
 * view, and a tag naming the request to the base presenter's call. Details go to
 * showCouponDetails. Status changes and deletes share onCouponStatusUpdated, told apart by its
 * second argument. The three limit setters share one body builder and report through
 * onCouponUsageUpdated.
 */
package shared.app.core.ui.tutor.coupon.details

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * One coupon's details, and the changes its screen makes: status, delete, and its three limits
 * (flag 0 minimum order value, 1 overall usage, 2 usage per student).
 */
class CouponDetailsPresenter<V : CouponDetailsView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun getOrganizationDetails(): OrganizationDetails? = readOrganizationDetails()

    fun fetchCouponDetails(code: String?) {
        call(getDataManager().getCouponDetails(code), { getMvpView().showCouponDetails(it) }, "API_COUPON_DETAILS")
    }

    fun updateCouponStatus(code: String?, active: Boolean) {
        // false marks this as a status change rather than a delete, and active is passed back so
        // the view can show the state that was asked for.
        call(getDataManager().updateCouponStatus(code, active), { getMvpView().onCouponStatusUpdated(it, false, active) }, "API_COUPON_STATUS")
    }

    fun deleteCoupon(code: String?) {
        // A delete reports through the same callback, with true for checkForDelete and false as
        // the status.
        call(getDataManager().deleteCoupon(code), { getMvpView().onCouponStatusUpdated(it, true, false) }, "API_COUPON_DELETE")
    }

    fun updateCouponUsageLimit(code: String?, limit: Int) = updateLimit(code, "totalLimit", limit, 1)

    fun updateMinOrderValue(code: String?, value: Float) = updateLimit(code, "minimumCartValueAllowed", value, 0)

    fun updateUsagePerStudent(code: String?, limit: Int) = updateLimit(code, "userLimit", limit, 2)

    /**
     * The body holds just one property, so each call changes one limit, and an Int or Float goes
     * in as a JSON number. For example, updateMinOrderValue(code, 499.0f) sends
     * {"minimumCartValueAllowed":499.0} and reports with flag 0.
     */
    private fun updateLimit(code: String?, key: String, value: Number, flag: Int) {
        val body = JsonObject()
        body.addProperty(key, value)
        call(getDataManager().updateCouponLimits(code, body), { getMvpView().onCouponUsageUpdated(it, flag) }, "API_COUPON_LIMITS")
    }
}
