package co.valmera.app.ui.common.liveclasses

import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.ui.base.BatchTabListFragment

/**
 * A batch's (or course's) live tab: its live classes, the one on now first. It loads when its page
 * is first shown.
 */
class LiveClassFragment : BatchTabListFragment() {

    companion object {
        fun newInstance(batchId: Int, batchType: Int): LiveClassFragment = LiveClassFragment().apply {
            arguments = Bundle().apply {
                putInt("PARAM_BATCH_ID", batchId)
                putInt("PARAM_BATCH_TYPE", batchType)
            }
        }
    }

    override fun loadData() {
        showList(dataManager.getBatchLiveClasses(requireArguments().getInt("PARAM_BATCH_ID")).map { response ->
            response.getAsJsonArray("data").map { it.asJsonObject }.sortedByDescending { it.get("isLive").asBoolean }
        }, { (if (it.get("isLive").asBoolean) getString(R.string.live_now) + " " else "") + it.get("title").asString })
    }
}
