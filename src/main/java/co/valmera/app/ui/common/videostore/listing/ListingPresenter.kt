/*
 * Drives the store list. fetchCourses pages through courses, while fetchCategories and
 * fetchFilters load the sub-category chips and the filter options; each result goes to the
 * ListingView only while it is attached. fetchCourses merges the caller's query and filter maps
 * with paging, search and sort values, and tracks page, hasMore and loading across calls. A
 * generation counter, bumped on every refresh, lets answers from before the latest refresh be
 * dropped.
 */
package co.valmera.app.ui.common.videostore.listing

import co.valmera.app.data.DataManager
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Loads the store's courses page by page for the query, search and filters the list holds, and
 * the list's sub-categories and filters.
 */
class ListingPresenter<V : ListingView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {
    private var loading = false
    private var hasMore = true
    private var page = 1
    /**
     * Incremented on every refresh; an answer whose captured value differs from it is ignored.
     */
    private var generation = 0

    fun getDataSource(): DataManager = getDataManager()

    fun isLoading() = loading

    fun hasMoreItems() = hasMore

    /** Tutors filter the store's list when their organisation has the content store. */
    fun isFilterAllowed() = getOrganizationDetails2()?.isContentStoreFeature == AppConstants.YesNoFlag.YES.value

    /**
     * A refresh starts again from the first page; the query and filter values go to the server as
     * they are.
     */
    fun fetchCourses(refresh: Boolean, search: String?, queryParams: HashMap<String, String>,
                     filterParams: HashMap<String, String>, sort: String?) {
        // Only a refresh resets paging; other calls continue from the page after the last success.
        if (refresh) {
            page = 1
            generation++
        }
        val requested = page
        val requestGeneration = generation
        // Built on a copy, so the caller's map is untouched. Filter values override query values
        // with the same key, and page, search and sort override both.
        val query = HashMap(queryParams).apply {
            putAll(filterParams)
            put("page", requested.toString())
            // A blank search sends no search key at all, and a null sort likewise sends none.
            if (!search.isNullOrBlank()) put("search", search)
            sort?.let { put("sort", it) }
        }
        loading = true
        // Only a refresh shows the refresh indicator, but hideRefreshDelayed runs after every
        // answer.
        if (refresh) getMvpView()?.showRefreshing()
        getCompositeDisposable().add(getDataManager().getStoreCourses(query)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ response ->
                if (requestGeneration != generation) return@subscribe
                // Stale answers have already returned before this line, which leaves loading as
                // the newer request set it.
                loading = false
                if (!isViewAttached()) return@subscribe
                val list = response.courseList
                page = requested + 1
                // For example, with 25 courses, page 2 gives 20 < 25 so more remain, and page 3
                // gives 30 so paging stops. This relies on the server returning PAGE_SIZE items
                // per page.
                hasMore = requested * PAGE_SIZE < list.totalCount
                getMvpView().hideRefreshDelayed()
                // requested == 1 tells the view to replace its list instead of appending to it.
                getMvpView().onCoursesFetched(requested == 1, response)
            }, { throwable ->
                if (requestGeneration != generation) return@subscribe
                loading = false
                if (!isViewAttached()) return@subscribe
                getMvpView().hideRefreshDelayed()
                // The Retrofit error message is used even when it is empty, because ?: falls back
                // only on null.
                getMvpView().showError((throwable as? RetrofitException)?.errorMessage ?: throwable.message)
            }))
    }

    fun fetchCategories(ids: ArrayList<String>) {
        // The ids are sent as one bracketed string: ["3","7"] becomes "[3,7]", and an empty list
        // becomes "[]".
        getCompositeDisposable().add(getDataManager().getStoreCategories(ids.joinToString(",", "[", "]"))
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ if (isViewAttached()) getMvpView().onCategoriesFetched(it.data) },
                { if (isViewAttached()) getMvpView().showError(it.message) }))
    }

    fun fetchFilters(tabCategoryId: Int) {
        getCompositeDisposable().add(getDataManager().getStoreFilters(tabCategoryId)
            .subscribeOn(getSchedulerProvider().ioThread())
            .observeOn(getSchedulerProvider().mainThread())
            .subscribe({ if (isViewAttached()) getMvpView().onFiltersFetched(it) },
                { if (isViewAttached()) getMvpView().showError(it.message) }))
    }

    companion object {
        /** The server's page size. */
        const val PAGE_SIZE = 10
    }
}
