/*
 * The payments tab page. Tapping a fee row asks the presenter for the student's transactions of
 * that fee, passing the row's id, position and title. When they come back, it opens the payments
 * listing with them.
 */
package co.valmera.app.ui.common.userprofile.payments

import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.ProfileTabItemsModel
import co.valmera.app.data.model.studentprofile.Tab
import co.valmera.app.ui.common.userprofile.ProfileTabFragment
import co.valmera.app.ui.common.userprofile.ProfileTabFragment.Companion.withTab
import co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity

/**
 * The payments tab of a user's profile: their fees, each opening its instalments.
 */
class PaymentsFragment : ProfileTabFragment() {

    override fun onItemClick(position: Int, item: ProfileTabItemsModel.Item) {
        // Uses studentId, not userId, and this is -1 when that argument is missing; item.id is the
        // fee the transactions are filtered by.
        tabPresenter.fetchFeeInstalments(studentId, item.id, position, item.title)
    }

    override fun onInstalmentsLoaded(position: Int, title: String, instalments: ArrayList<FeeTransaction>) {
        startActivity(PaymentsListingActivity.createIntent(requireContext(), position, title, instalments))
    }

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: Tab) = PaymentsFragment().withTab(metaData, tab)
    }
}
