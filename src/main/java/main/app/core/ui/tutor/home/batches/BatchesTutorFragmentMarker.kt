package main.app.core.ui.tutor.home.batches

import android.content.Intent
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarker

/**
 * The tutor home's batches tab: the tutor's batches, and the add button that makes a new one.
 */
class BatchesTutorFragmentMarker : BatchesFragmentMarker() {

    interface Listener

    /**
     * Opens the batch creation screen; the list is read again when the tab comes back.
     */
    fun onAddClicked() {
        startActivity(Intent().setClassName(requireContext(), "co.valmera.app.ui.tutor.createbatch.CreateBatchActivity"))
    }

    override fun onFabClick() = onAddClicked()

    override fun onResume() {
        super.onResume()
        refresh()
    }

    companion object {
        @JvmStatic
        fun newInstance(batchCode: String?, tabName: String?): BatchesTutorFragmentMarker =
            BatchesTutorFragmentMarker().apply { arguments = BatchesFragmentMarker.args(batchCode, tabName) }

        @JvmStatic
        fun newInstance(batchCode: String?, tabName: String?, standalone: Boolean): BatchesTutorFragmentMarker =
            BatchesTutorFragmentMarker().apply {
                arguments = BatchesFragmentMarker.args(batchCode, tabName).apply { putBoolean(PARAM_STANDALONE, standalone) }
            }
    }
}
