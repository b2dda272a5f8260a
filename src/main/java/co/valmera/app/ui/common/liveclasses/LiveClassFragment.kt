package co.valmera.app.ui.common.liveclasses

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A batch's (or course's) live tab: its live classes, the one on now first. It loads when its page
 * is first shown.
 */
class LiveClassFragment : BaseFragment() {

    companion object {
        fun newInstance(batchId: Int, batchType: Int): LiveClassFragment = LiveClassFragment().apply {
            arguments = Bundle().apply {
                putInt("PARAM_BATCH_ID", batchId)
                putInt("PARAM_BATCH_TYPE", batchType)
            }
        }
    }

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_tab_list, container, false)

    override fun loadData() {
        val dataManager = (requireActivity().application as ValmeraApplication).applicationComponent.dataManager
        disposables.add(dataManager.getBatchLiveClasses(requireArguments().getInt("PARAM_BATCH_ID"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val rows = response.getAsJsonArray("data").map { it.asJsonObject }
                    .sortedByDescending { it.get("isLive").asBoolean }
                    .map { (if (it.get("isLive").asBoolean) getString(R.string.live_now) + " " else "") + it.get("title").asString }
                val root = view ?: return@subscribe
                root.findViewById<ListView>(R.id.lv_batch_tab_items).adapter =
                    ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
                root.findViewById<View>(R.id.tv_batch_tab_empty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            }, { showError(it.message) }))
        isDataLoaded = true
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
