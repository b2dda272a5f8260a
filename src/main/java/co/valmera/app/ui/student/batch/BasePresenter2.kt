package co.valmera.app.ui.student.batch

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The student's batch screen's presenter: the batch as the server gives it to its students and
 * their parents, its tabs, and the status of a video a link names.
 */
open class BasePresenter2<V : BatchDetailsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private var batch: BatchList? = null
    private var fetchedAt = 0L

    /** Whether the batch last fetched is an online (course) batch; none fetched yet: false. */
    fun isOnlineBatch(): Boolean = batch?.isOnline == true

    /** No batch fetched, or fetched more than five minutes ago. */
    fun isCacheStale(): Boolean = batch == null || System.currentTimeMillis() - fetchedAt > STALE_MS

    fun fetchBatchDetails(batchCode: String) {
        mvpView.showLoading()
        compositeDisposable.add(dataManager.getStudentBatch(batchCode)
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ response ->
                batch = response.data
                fetchedAt = System.currentTimeMillis()
                if (isViewAttached) {
                    mvpView.hideLoading()
                    response.data?.let { mvpView.setBatchDetail(it) }
                }
            }, { if (isViewAttached) { mvpView.hideLoading(); mvpView.showError(it.message) } }))
    }

    fun fetchTabsOrder(batchCode: String) {
        compositeDisposable.add(dataManager.getBatchTabs(batchCode)
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ if (isViewAttached) mvpView.onTabsOrderLoaded(it) },
                { if (isViewAttached) mvpView.showError(it.message) }))
    }

    /** The videos tab shows only where the organisation gives its students videos. */
    fun hasVideoAccess(): Boolean = batch?.videoAccess == true

    fun getUser(): UserBaseModel = currentUserModel

    /** The video a link names (its last path segment) and whether it is still shared. */
    fun openDeeplinkResource(deeplink: String, batchCode: String) {
        compositeDisposable.add(dataManager.getResourceStatus(deeplink.trimEnd('/').substringAfterLast('/'), dataManager.orgId)
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ if (isViewAttached) mvpView.onResourceStatus(it) },
                { if (isViewAttached) mvpView.showError(it.message) }))
    }

    companion object {
        private const val STALE_MS = 5 * 60 * 1000L
    }
}
