/*
 * The performance tab page. Its behaviour comes from ProfileTabFragment, and newInstance only sets
 * the user, student and tab arguments through withTab.
 */
package co.valmera.app.ui.common.userprofile.performance

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.Tab
import co.valmera.app.ui.common.userprofile.ProfileTabFragment
import co.valmera.app.ui.common.userprofile.ProfileTabFragment.Companion.withTab

/**
 * The performance tab of a user's profile.
 */
class PerformanceFragment : ProfileTabFragment() {
    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: Tab) = PerformanceFragment().withTab(metaData, tab)
    }
}
