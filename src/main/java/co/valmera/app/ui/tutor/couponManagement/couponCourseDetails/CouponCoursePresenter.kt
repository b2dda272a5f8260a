/*
 * Pages through the courses a coupon can apply to, loads the course filters, and saves the coupon
 * or its course list. Paging keeps its state here: the next page number, whether more pages exist,
 * whether a request is in flight, and a generation counter. A refresh bumps that counter, so
 * answers to an older search are dropped. isLoading and hasNextPage only expose this state;
 * nothing here stops a second request while one is in flight.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The course step: pages of the store's courses for a search and filters, the course filters, and
 * saving the coupon (new or edited) or an existing coupon's course list.
 */
class CouponCoursePresenter<V : CouponCourseView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {
    private var loading = false
    private var hasNext = true
    private var page = 1
    /**
     * Bumped on each refresh. A response whose captured generation differs is ignored, so a page
     * for an old search can't be appended to the list for a new one.
     */
    private var generation = 0

    fun isLoading() = loading

    fun hasNextPage() = hasNext

    fun getUser(): UserBaseModel = getCurrentUserModel()

    /**
     * refresh starts again from the first page; filterParams and filterMap go along as query
     * parameters.
     */
    fun fetchCourses(refresh: Boolean, search: String?, filterParams: HashMap<String, String>,
                     filterMap: HashMap<String, String>, extra: Any?) {
        if (refresh) {
            page = 1
            generation++
        }
        val requested = page
        val current = generation
        // Copied so the caller's map is not changed. On a shared key the filterMap value wins,
        // because putAll runs second.
        val params = HashMap(filterParams)
        params.putAll(filterMap)
        loading = true
        getCompositeDisposable().add(getDataManager().getCouponCourses(requested, search, params)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ response ->
                if (current != generation) return@subscribe
                loading = false
                // For example, with PAGE_SIZE 20 and a total of 45: page 1 gives 20 < 45 and page
                // 2 gives 40 < 45, so both report more pages. Page 3 gives 60, which is not below
                // 45, so paging stops.
                hasNext = requested * PAGE_SIZE < response.courseList.totalCount
                page = requested + 1
                if (isViewAttached()) getMvpView().onCoursesLoaded(requested == 1, response)
            }, { throwable ->
                if (current != generation) return@subscribe
                // page is not advanced on failure, so the next call asks for the same page again.
                loading = false
                if (isViewAttached()) getMvpView().showError(throwable.message)
            }))
    }

    fun fetchFilters(tabCategoryId: Int) {
        // A failure here is only logged; the view is not told and keeps whatever filters it had.
        getCompositeDisposable().add(getDataManager().getCouponCourseFilters(tabCategoryId)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ if (isViewAttached()) getMvpView().onGenericFiltersLoaded(it) }, { co.valmera.app.utils.ErrorLogger.logException(it) }))
    }

    fun createCoupon(model: CouponCreateModel?, isEdit: Boolean) {
        if (model == null) return
        // An edit is addressed by the coupon's code, taken from the model itself.
        val request = if (isEdit) getDataManager().editCoupon(model.code, model) else getDataManager().createCoupon(model)
        call(request, { getMvpView().onCouponCreated(it) }, "API_COUPON_CREATE")
    }

    fun updateCourse(log: JsonArray, code: String) {
        call(getDataManager().updateCouponCourses(code, log), { getMvpView().onCouponCourseUpdated(it) }, "API_COUPON_COURSES")
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
