/*
 * Shows a batch's live classes as labelled rows built from the batch's live-class JSON, and gives
 * tutors a go-live button as well. loadData maps the response's data array to JSON objects, puts
 * those with isLive true ahead of the rest, and labels each with its title, marking the live ones.
 * A tap goes to open, which sends tutors to the session screen for any class and lets students
 * into a class only when it is live.
 */
package co.valmera.app.ui.common.liveclasses

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.ui.antmedia.ui.session.activities.LiveSessionActivity
import co.valmera.app.ui.base.BatchTabListFragment
import co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity
import co.valmera.app.utils.AppConstants
import com.google.gson.JsonObject

/**
 * A batch's (or course's) live tab: its live classes, the one on now first. It loads when its page
 * is first shown. The tutor goes live from it (as a broadcast) and opens a class to change or cancel
 * it; a student joins a class that is on now.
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

    /**
     * Read from DataManager on every access; the value is not cached.
     */
    private val isTutor get() = dataManager.userType == AppConstants.UserType2.TUTOR.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_live, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button is made visible only here, so for everyone else it keeps whatever visibility
        // the layout gives it.
        if (!isTutor) return
        view.findViewById<View>(R.id.b_go_live).apply { visibility = View.VISIBLE }.setOnClickListener {
            startActivity(AgoraLiveClassesActivity.createBatchIntent(requireContext(),
                requireArguments().getInt("PARAM_BATCH_TYPE").toString(), requireArguments().getInt("PARAM_BATCH_ID").toString(), 1))
        }
    }

    override fun loadData() {
        // sortedByDescending on a Boolean puts true first and, being stable, keeps the server's
        // order within each group: A false, B true, C false becomes B, A, C.
        showList(dataManager.getBatchLiveClasses(requireArguments().getInt("PARAM_BATCH_ID")).map { response ->
            response.getAsJsonArray("data").map { it.asJsonObject }.sortedByDescending { it.get("isLive").asBoolean }
        }, { (if (it.get("isLive").asBoolean) getString(R.string.live_now) + " " else "") + it.get("title").asString }, ::open)
    }

    private fun open(liveClass: JsonObject) {
        val id = liveClass.get("liveSessionId").asString
        // A missing or JSON-null isAgora counts as 0.
        val isAgora = liveClass.get("isAgora")?.takeUnless { it.isJsonNull }?.asInt ?: 0
        when {
            isTutor -> startActivity(AgoraLiveClassesActivity.createSessionIntent(requireContext(), id, isAgora, null))
            // A student who taps a class that is not live gets no action, since the when has no
            // else branch.
            liveClass.get("isLive").asBoolean -> startActivity(LiveSessionActivity.createIntent(requireContext(), true, id,
                false, "0", javaClass.simpleName, null, isAgora))
        }
    }
}
