package co.valmera.app.ui.student.batch

import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.list.ResourceStatusResponseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.ui.base.ActivityView

/**
 * A student's or parent's batch screen: the batch, its tabs in the server's order, and a shared
 * video's status.
 */
interface BatchDetailsView : ActivityView {
    fun setReady(ready: Boolean)

    fun isReady(): Boolean

    fun setBatchDetail(batchDetail: BatchList)

    fun onTabsOrderLoaded(batchTabsOrderSettings: BatchTabsOrderSettings)

    fun onResourceStatus(response: ResourceStatusResponseModel)

    fun onDataRefresh()

    fun onSyncComplete()

    fun onListUpdated()
}
