/*
 * Drives the student step of a coupon. fetchStudents pages through the students matching a search
 * and filters, keeping page, hasMore and loading between calls. fetchFilters loads the filter
 * choices, and createCoupon and updateCouponStudents save through BasePresenter.call. A generation
 * counter, bumped on each refresh, makes the callbacks drop responses to an earlier search that
 * arrive late.
 */
package appkit.core.main.ui.tutor.coupons.studentselection

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CouponView
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The student step: pages of the tutor's students for a search and filters, the student filters,
 * and saving the coupon (new or edited) or an existing coupon's student list.
 */
class CouponPresenter<V : CouponView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {
    private var loading = false
    private var hasMore = true
    private var page = 1
    /**
     * Each request captures this value; a mismatch in its callback means a refresh has started
     * since, so the callback does nothing.
     */
    private var generation = 0

    fun isLoading() = loading

    fun hasMoreData() = hasMore

    fun fetchStudents(isRefresh: Boolean, searchText: String?, appliedFilters: HashMap<String, String>) {
        if (isRefresh) {
            page = 1
            generation++
        }
        // Captured before the call, so the callbacks use the page and generation this request was
        // made for, not later values.
        val requested = page
        val requestGeneration = generation
        loading = true
        // The filters are copied, so changes the caller makes to its map afterwards do not reach
        // this request.
        getCompositeDisposable().add(getDataManager().getCouponStudents(requested, searchText, HashMap(appliedFilters))
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ response ->
                if (requestGeneration != generation) return@subscribe
                loading = false
                // With 20 a page: page 1 with a total of 15 gives 20 < 15, so no more. Page 2 with
                // a total of 45 gives 40 < 45, so more remain. Missing data counts as a total of
                // 0.
                hasMore = requested * PAGE_SIZE < (response.getData()?.getTotalCount() ?: 0)
                page = requested + 1
                if (isViewAttached()) getMvpView().onStudentsLoaded(requested == 1, response)
            }, { throwable ->
                if (requestGeneration != generation) return@subscribe
                // The page counter is left unchanged after a failure, so the next call asks for
                // the same page again.
                loading = false
                if (isViewAttached()) getMvpView().showError(throwable.message)
            }))
    }

    fun fetchFilters() {
        getCompositeDisposable().add(getDataManager().getCouponStudentFilters()
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ if (isViewAttached()) getMvpView().onFiltersLoaded(it) }, { co.valmera.app.utils.ErrorLogger.logException(it) }))
    }

    fun createCoupon(model: CouponCreateModel?, isEdit: Boolean) {
        // A null model sends nothing and calls back nothing.
        if (model == null) return
        // Editing addresses the coupon by the model's own code; a new coupon is posted without
        // one.
        val request = if (isEdit) getDataManager().editCoupon(model.code, model) else getDataManager().createCoupon(model)
        call(request, { getMvpView().onCouponCreated(it) }, "API_COUPON_CREATE")
    }

    fun updateCouponStudents(log: JsonArray, code: String) {
        call(getDataManager().updateCouponStudents(code, log), { getMvpView().onCouponStudentsUpdated(it) }, "API_COUPON_STUDENTS")
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
