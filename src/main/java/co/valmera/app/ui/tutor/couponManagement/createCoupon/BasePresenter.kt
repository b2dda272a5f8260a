/*
 * Checks whether a new coupon code is still free and reports the answer to the attached
 * CouponView.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import co.valmera.app.data.DataManager
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The code step: asks the server whether a coupon code is still free.
 */
class BasePresenter<V : CouponView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : co.valmera.app.ui.base.BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun validateCouponCode(code: String) {
        // The same upper-cased text is checked and then handed to onCodeAvailable, so "summer10"
        // is checked and kept as "SUMMER10".
        val upper = code.uppercase()
        getCompositeDisposable().add(getDataManager().checkCouponCode(upper)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                // A missing data block or a null or false flag all count as taken; errors are only
                // logged, so the view gets no callback.
                if (response.data?.available == true) getMvpView().onCodeAvailable(upper) else getMvpView().onCodeUnavailable(response)
            }, { co.valmera.app.utils.ErrorLogger.logException(it) }))
    }
}
