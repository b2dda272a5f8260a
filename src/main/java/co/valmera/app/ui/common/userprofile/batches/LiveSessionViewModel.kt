package co.valmera.app.ui.common.userprofile.batches

import androidx.appcompat.app.AlertDialog
import co.valmera.app.R
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.ProfileTabItemsModel
import co.valmera.app.data.model.studentprofile.Tab
import co.valmera.app.ui.common.userprofile.ProfileTabFragment
import co.valmera.app.ui.common.userprofile.ProfileTabFragment.Companion.withTab

/**
 * The batches tab of a user's profile (and the page of a tab the app doesn't know). Its button adds
 * the user to one of the batches the server offers.
 */
class LiveSessionViewModel : ProfileTabFragment() {

    /**
     * The screen that shows the button: told true when there is no batch left to add the user to.
     */
    interface Callback {
        fun onFabVisibilityChanged(v1: Boolean)
    }

    override fun onOptionsLoaded() {
        (activity as? Callback)?.onFabVisibilityChanged(options.isEmpty())
    }

    /**
     * The batch the profile was opened from comes first.
     */
    override fun onTabItemsLoaded(data: ProfileTabItemsModel.Data) {
        val openedBatchCode = arguments?.getString(ARG_BATCH_CODE)
        data.items.sortBy { it.subtitle != openedBatchCode }
        super.onTabItemsLoaded(data)
    }

    fun handleFabClick() {
        val batches = options
        if (batches.isEmpty()) return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.add_to_batch)
            .setItems(batches.map { it.title }.toTypedArray()) { _, which ->
                tabPresenter.addToBatch(userId, batches[which].id, tabName)
            }
            .show()
    }

    companion object {
        private const val ARG_BATCH_CODE = "ARG_BATCH_CODE"

        @JvmStatic
        fun newInstance(metaData: MetaData, tab: Tab) = LiveSessionViewModel().withTab(metaData, tab)

        @JvmStatic
        fun newInstanceForBatch(metaData: MetaData, tab: Tab, batchCode: String?): LiveSessionViewModel {
            val fragment = newInstance(metaData, tab)
            fragment.arguments?.putString(ARG_BATCH_CODE, batchCode)
            return fragment
        }
    }
}
