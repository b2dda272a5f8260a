package core.app.main.ui.common.notifications.details

import co.valmera.app.ui.base.ActivityView

/**
 * The notification details screen's side of its presenter.
 */
interface NotificationDetailView : ActivityView {
    fun onNotificationDeleted()

    fun onDeleteFailed()

    /** A recipient of a notification can't be changed from its details. */
    fun onEditNotAllowed(position: Int)
}
