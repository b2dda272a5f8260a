/*
 * Keeps paging state (page, search text, loading and hasMore) and an accumulated list across calls
 * to fetchFilters. Each call asks for the current page. An answer for page 1 replaces the list,
 * later pages append, and the view always gets a copy of the whole list. isLoading and canLoadMore
 * expose the flags used to decide when to ask for the next page.
 */
package co.valmera.app.ui.common.videostore.genericfilters.allfilters

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Loads one filter type's options page by page for a search text; each answer hands the view
 * the whole list so far.
 */
class FilterPresenter<V : FilterView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {
    /**
     * Set before each request and cleared when an answer for the current search arrives.
     */
    private var loading = false
    private var hasMore = true
    /**
     * The next page to request. It advances only on success, so a failed page is asked for again
     * on the next call.
     */
    private var page = 1
    private var search: String? = null
    private val items = ArrayList<NameId>()

    fun isLoading() = loading

    fun canLoadMore() = hasMore

    /**
     * A refresh or a new search text starts again from the first page.
     */
    fun fetchFilters(isRefresh: Boolean, search: String?, typeId: Int) {
        // For example, with page at 3 and the search changing from "ma" to "mat", page resets to
        // 1, and the old results are cleared when page 1 arrives.
        if (isRefresh || search != this.search) {
            page = 1
            this.search = search
        }
        // Captured so the answer updates the page that was asked for, even if fetchFilters has run
        // again in the meantime.
        val requested = page
        loading = true
        getMvpView().showLoading()
        getCompositeDisposable().add(getDataManager().fetchFilterOptions(typeId, requested, search)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ response ->
                if (search != this.search) return@subscribe
                // Answers for a search text that has since changed were dropped just above, which
                // leaves loading as the newer request set it.
                loading = false
                if (!isViewAttached()) return@subscribe
                // Clearing waits for the new first page, so after a refresh the earlier items stay
                // in the list until page 1 arrives.
                if (requested == 1) items.clear()
                items.addAll(response.data?.list ?: emptyList())
                hasMore = response.data?.hasMore == true
                page = requested + 1
                getMvpView().hideLoading()
                // A copy is passed so the view cannot change the presenter's list.
                getMvpView().onFilterItemsLoaded(hasMore, ArrayList(items))
            }, { throwable ->
                if (search != this.search) return@subscribe
                loading = false
                if (!isViewAttached()) return@subscribe
                getMvpView().hideLoading()
                getMvpView().showError(throwable.message)
            }))
    }
}
