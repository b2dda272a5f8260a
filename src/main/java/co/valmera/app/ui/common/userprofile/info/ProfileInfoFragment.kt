package co.valmera.app.ui.common.userprofile.info

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.Tab
import co.valmera.app.ui.common.userprofile.ProfileTabFragment
import co.valmera.app.ui.common.userprofile.ProfileTabFragment.Companion.withTab

/**
 * The info tab of a user's profile: their contacts and profile fields.
 */
class ProfileInfoFragment : ProfileTabFragment() {

    /**
     * The profile screen, whose header shows the user's name.
     */
    interface Callback {
        fun setUserName(name: String)
    }

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: Tab) = ProfileInfoFragment().withTab(metaData, tab)
    }
}
