package co.valmera.app.ui.common.userprofile

import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.data.model.studentprofile.ProfileTabItemsModel
import co.valmera.app.ui.base.ActivityView

/**
 * A profile tab's page, as its presenter sees it.
 */
interface ProfileTabView : ActivityView {
    fun onTabItemsLoaded(data: ProfileTabItemsModel.Data)

    /**
     * The instalments of the fee at position in the payments tab.
     */
    fun onInstalmentsLoaded(position: Int, title: String, instalments: ArrayList<FeeTransaction>) {}
}
