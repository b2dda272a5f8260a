package co.valmera.app.ui.tutor.home.batches

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * The batches tab of a home screen: the user's batches (a tutor's own, a student's, a parent's
 * child's), each by name and code, a tap opening the batch; the batch a link names
 * (PARAM_BATCH_CODE) is marked.
 */
open class BatchesFragmentMarker : BaseFragment() {

    /**
     * The home screen that hosts the tab.
     */
    interface Listener

    private val disposables = CompositeDisposable()
    private lateinit var list: LinearLayout
    private lateinit var empty: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_batches, container, false)
        list = view.findViewById(R.id.ll_batches)
        empty = view.findViewById(R.id.tv_no_batches)
        refresh()
        return view
    }

    /**
     * The user's batches, read again from the server.
     */
    open fun refresh() {
        val dataManager = (requireActivity().application as ValmeraApplication).applicationComponent.getDataManager()
        val schedulers = SchedulerProvider()
        disposables.add(dataManager.getHomeBatches()
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({ dataManager.setHasBatches(it.isNotEmpty()); showBatches(it) }, { empty.visibility = View.VISIBLE }))
    }

    /**
     * The student home's refresh action: the batches read again.
     */
    fun refreshBatchesScreen() = refresh()

    /**
     * The add button of a screen that shows the tab on its own: the batches read again.
     */
    open fun onFabClick() = refresh()

    private fun showBatches(batches: List<BatchBaseModel>) {
        if (view == null) return
        list.removeAllViews()
        val linked = arguments?.getString(PARAM_BATCH_CODE)
        for (batch in batches) {
            val row = layoutInflater.inflate(R.layout.item_home_batch, list, false) as TextView
            row.text = getString(R.string.batch_name_code, batch.name, batch.batchCode)
            row.isSelected = batch.batchCode == linked
            row.setOnClickListener { openBatch(requireActivity(), batch.batchCode) }
            list.addView(row)
        }
        empty.visibility = if (batches.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        /**
         * Opens the batch's screen through the link the homes build for it.
         */
        @JvmStatic
        fun openBatch(activity: android.app.Activity, batchCode: String?) {
            val link = DeeplinkModel().apply {
                screen = "SCREEN_BATCH_DETAILS"
                paramOne = batchCode
                paramTwo = "OVERVIEW"
            }
            DeeplinkNavigator.openDeeplink(activity, link, null)
        }

        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_TAB_NAME = "PARAM_TAB_NAME"

        @JvmStatic
        fun newInstance(batchCode: String?, tabName: String?): BatchesFragmentMarker =
            BatchesFragmentMarker().apply { arguments = args(batchCode, tabName) }

        /**
         * The tab as a screen of its own (a dynamic screen).
         */
        @JvmStatic
        fun newInstance(batchCode: String?, tabName: String?, standalone: Boolean): BatchesFragmentMarker =
            BatchesFragmentMarker().apply { arguments = args(batchCode, tabName).apply { putBoolean(PARAM_STANDALONE, standalone) } }

        const val PARAM_STANDALONE = "PARAM_STANDALONE"

        @JvmStatic
        fun args(batchCode: String?, tabName: String?): Bundle = Bundle().apply {
            putString(PARAM_BATCH_CODE, batchCode)
            putString(PARAM_TAB_NAME, tabName)
        }
    }
}
