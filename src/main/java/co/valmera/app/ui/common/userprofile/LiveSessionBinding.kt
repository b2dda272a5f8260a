/*
 * The calls the profile presenter makes on its screen once each of its requests succeeds.
 */
package co.valmera.app.ui.common.userprofile

import co.valmera.app.data.model.studentprofile.TabsResponseModel
import co.valmera.app.ui.base.ActivityView

/**
 * The profile screen, as its presenter sees it.
 */
interface LiveSessionBinding : ActivityView {
    fun onTabsLoaded(response: TabsResponseModel.TabsResponse?)

    fun onProfileImageUpdated(url: String)

    fun onProfileImageRemoved()

    fun setUserActive(isActive: Int)

    fun onUserRemoved()
}
