package co.valmera.app.ui.common.userprofile.payments

import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.Tab
import co.valmera.app.ui.common.userprofile.ProfileTabFragment
import co.valmera.app.ui.common.userprofile.ProfileTabFragment.Companion.withTab

/**
 * The payments tab of a user's profile.
 */
class PaymentsFragment : ProfileTabFragment() {
    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: Tab) = PaymentsFragment().withTab(metaData, tab)
    }
}
