/*
 * Keeps the paging state for the recipients list. page is the next page to request, hasMore says
 * whether the last page was full, and loading marks a request in flight, which the view can also
 * set. Every request joins the composite disposable, and results or errors reach the view on the
 * main thread only while it is attached.
 */
package core.app.shared.ui.common.videostore.recommend.recipients

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * Loads, a page at a time, the students a course can be recommended to, for a search text and
 * the chosen filters; and the filters offered.
 */
class RecommendPresenter<V : LiveSessionBinding> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {
    private var loading = false
    private var hasMore = true
    private var page = 1
    private var usersRequest: Disposable? = null

    fun isLoading() = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun hasMoreItems() = hasMore

    /**
     * A refresh starts again from the first page.
     */
    fun fetchRecommendUsers(isRefresh: Boolean, courseId: Int, search: String, filters: HashMap<String, String>) {
        if (isRefresh) {
            // Removing the earlier users request from the composite disposable also disposes it,
            // so its late answer cannot land after the page is reset.
            usersRequest?.let { getCompositeDisposable().remove(it) }
            page = 1
        }
        // The requested page is captured so the counter advances from it. Success on page 3 sets
        // page to 4, while an error leaves page unchanged, so a retry asks for the same page.
        val requested = page
        loading = true
        getMvpView().showLoading()
        // The filters are copied, so later edits to the caller's map do not alter this request.
        getCompositeDisposable().add(getDataManager().getRecommendUsers(courseId, requested, search, HashMap(filters))
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ response ->
                loading = false
                if (!isViewAttached()) return@subscribe
                // Only a full page of PAGE_SIZE (20) rows means more may follow. Nineteen rows, or
                // a null list, stops paging.
                hasMore = response.data?.list?.size == PAGE_SIZE
                page = requested + 1
                getMvpView().hideLoading()
                getMvpView().onRecommendUsersFetched(isRefresh, response.data)
            }, { throwable ->
                loading = false
                if (!isViewAttached()) return@subscribe
                getMvpView().hideLoading()
                getMvpView().onLoadError(throwable.message ?: "")
            }).also { usersRequest = it })
    }

    fun getFilters() {
        getCompositeDisposable().add(getDataManager().getRecommendFilters()
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ filters ->
                if (isViewAttached()) getMvpView().onFiltersFetched(filters)
            }, { throwable -> if (isViewAttached()) getMvpView().onLoadError(throwable.message ?: "") }))
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
