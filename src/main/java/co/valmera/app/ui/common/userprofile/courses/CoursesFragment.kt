/*
 * The courses tab page. Its behaviour comes from ProfileTabFragment, and newInstance only sets the
 * user, student and tab arguments through withTab.
 */
package co.valmera.app.ui.common.userprofile.courses

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.Tab
import co.valmera.app.ui.common.userprofile.ProfileTabFragment
import co.valmera.app.ui.common.userprofile.ProfileTabFragment.Companion.withTab

/**
 * The courses tab of a user's profile.
 */
class CoursesFragment : ProfileTabFragment() {
    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: Tab) = CoursesFragment().withTab(metaData, tab)
    }
}
