/*
 * Pages through the tutor's coupons for a search text, and forwards coupon status changes and
 * deletes to the view. Page, hasMore and loading are shared between fetchCoupons and its
 * callbacks. A generation counter, bumped by every replace, makes the callbacks drop responses to
 * an earlier search. Status change and delete go through BasePresenter.call and report back
 * through the same view callback.
 */
package base.app.core.ui.tutor.coupons.listing

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The coupon listing: pages of coupons for a search text, and making one active, inactive or gone.
 */
class CouponListingPresenter<V : CouponListingView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {
    private var loading = false
    private var hasMore = true
    private var page = 1
    private var generation = 0

    fun isLoading() = loading

    fun hasMoreItems() = hasMore

    fun getOrganizationDetails(): OrganizationDetails? = readOrganizationDetails()

    /**
     * replace starts again from the first page.
     */
    fun fetchCoupons(replace: Boolean, query: String?) {
        if (replace) {
            page = 1
            // Bumping the generation makes any response still on its way for the old query be
            // ignored.
            generation++
        }
        val requested = page
        val requestGeneration = generation
        loading = true
        getCompositeDisposable().add(getDataManager().getCoupons(requested, query)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ response ->
                if (requestGeneration != generation) return@subscribe
                loading = false
                // With 20 a page: after page 2 with a total of 45, 40 < 45 leaves more to load.
                // After page 3, 60 is not below 45, so paging ends. A missing total counts as 0.
                hasMore = requested * PAGE_SIZE < (response.data?.totalCount ?: 0)
                page = requested + 1
                // Page 1 tells the view to replace its list; a null query reaches the view as an
                // empty string.
                if (isViewAttached()) getMvpView().onCouponsLoaded(requested == 1, response, query ?: "")
            }, { throwable ->
                if (requestGeneration != generation) return@subscribe
                // The page counter stays put on failure, so the next fetch asks for the same page
                // again.
                loading = false
                if (isViewAttached()) {
                    getMvpView().hideLoading()
                    getMvpView().showError(throwable.message)
                }
            }))
    }

    fun updateCouponStatus(code: String?, active: Boolean) {
        // false marks the result as a status change rather than a delete, and active gives the
        // view the new state.
        call(getDataManager().updateCouponStatus(code, active), { getMvpView().onCouponStatusChanged(it, false, active) }, "API_COUPON_STATUS")
    }

    fun deleteCoupon(code: String?) {
        // true marks the result as a delete; the status argument is then false.
        call(getDataManager().deleteCoupon(code), { getMvpView().onCouponStatusChanged(it, true, false) }, "API_COUPON_DELETE")
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
