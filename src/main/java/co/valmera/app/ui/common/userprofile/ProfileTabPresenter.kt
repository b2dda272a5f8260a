package co.valmera.app.ui.common.userprofile

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Loads what a profile tab lists, adds the user to a batch from the batches tab, and loads a fee's
 * instalments from the payments tab.
 */
class ProfileTabPresenter<V : ProfileTabView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun fetchTabItems(userId: Int, tabName: String) {
        call(getDataManager().getProfileTabItems(userId, tabName), { response ->
            response.data?.let { getMvpView().onTabItemsLoaded(it) }
        }, "API_PROFILE_TAB_ITEMS")
    }

    /**
     * The tab loads again once the user is in the batch.
     */
    fun addToBatch(userId: Int, batchId: Int, tabName: String) {
        call(getDataManager().addUserToBatch(userId, batchId), { fetchTabItems(userId, tabName) }, "API_ADD_TO_BATCH")
    }

    /**
     * The student's instalments of the fee feeId.
     */
    fun fetchFeeInstalments(studentId: Int, feeId: Int, position: Int, title: String) {
        call(getDataManager().getStudentTransactions(studentId, null), { response ->
            getMvpView().onInstalmentsLoaded(position, title, ArrayList(response.transactions.filter { it.userFeeId == feeId }))
        }, "API_FEE_INSTALMENTS")
    }
}
