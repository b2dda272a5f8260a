/*
 * Checks the discount step of making a coupon and loads a coupon being edited, reporting to the
 * attached CouponView. The time checks put the picked hour and minute on a copy of the chosen
 * date. They compare the result in milliseconds with the current time, or with the start.
 */
package common.app.core.ui.tutor.coupon.discounttype

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CouponView
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import javax.inject.Inject

/**
 * The discount step: checks the percent and the times, and fetches a coupon being edited.
 */
class CouponCreatePresenter<V : CouponView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * A percent discount is 1 to 100.
     */
    fun validatePercentDiscount(amount: Int) {
        // Both ends count: 1 and 100 pass, while 0 and 101 fail.
        getMvpView().onValidationResult(amount in 1..100)
    }

    fun isStartBeforeCurrentTime(calendar: Calendar, hour: Int, minute: Int): Boolean =
        at(calendar, hour, minute) < System.currentTimeMillis()

    /**
     * Equal times count as "before"; e.g. start and end both at 10:00 on the same day returns
     * true.
     */
    fun isEndBeforeStartTime(end: Calendar, start: Calendar, hour: Int, minute: Int): Boolean =
        at(end, hour, minute) <= start.timeInMillis

    private fun at(calendar: Calendar, hour: Int, minute: Int): Long {
        // Cloned so the caller's calendar is left unchanged; the copy keeps the original's seconds
        // and milliseconds.
        val time = calendar.clone() as Calendar
        time[Calendar.HOUR_OF_DAY] = hour
        time[Calendar.MINUTE] = minute
        return time.timeInMillis
    }

    fun fetchCouponDetails(code: String) {
        // "API_COUPON" is the tag given to BasePresenter.call with the request; the fetched coupon
        // goes to onCouponFetched.
        call(getDataManager().getCoupon(code), { getMvpView().onCouponFetched(it) }, "API_COUPON")
    }
}
