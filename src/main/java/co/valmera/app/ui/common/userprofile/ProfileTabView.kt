package co.valmera.app.ui.common.userprofile

import co.valmera.app.data.model.studentprofile.ProfileTabItemsModel
import co.valmera.app.ui.base.ActivityView

/**
 * A profile tab's page, as its presenter sees it.
 */
interface ProfileTabView : ActivityView {
    fun onTabItemsLoaded(data: ProfileTabItemsModel.Data)
}
