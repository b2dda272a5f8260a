/*
 * Deletes one notification through DataManager off the main thread and tells
 * NotificationDetailView on the main thread whether it worked. Both outcomes are dropped if the
 * view has detached by then.
 */
package core.app.main.ui.common.notifications.details

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Deletes the notification the details screen shows.
 */
open class NotificationDetailPresenter<V : NotificationDetailView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun deleteNotification(id: String) {
        // The subscription joins the shared CompositeDisposable, so disposing that cancels a
        // pending delete.
        compositeDisposable.add(dataManager.deleteNotification(id)
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ if (isViewAttached) mvpView.onNotificationDeleted() },
                { if (isViewAttached) mvpView.onDeleteFailed() }))
    }
}
