package co.valmera.app.ui.tutor.batchdetails.announcements.history

import android.os.Bundle
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.base.BatchTabListFragment
import com.google.gson.Gson

/**
 * A batch's announcements tab: the notices sent to the batch, newest first; one opens in its
 * preview, and the list loads again once one is edited or deleted there.
 */
class AnnouncementsFragment : BatchTabListFragment() {

    /** The screen that hosts the announcements tab. */
    interface AnnouncementsListener {
        fun showAnnouncements()

        fun openAnnouncementPreview(item: NoticeHistoryItem?)
    }

    companion object {
        fun newInstance(batchCode: String?, batchId: Int, ownerId: Int, courseId: String?, courseName: String?): AnnouncementsFragment =
            AnnouncementsFragment().apply {
                arguments = Bundle().apply {
                    putString("PARAM_BATCH_CODE", batchCode)
                    putInt("PARAM_BATCH_ID", batchId)
                    putInt("PARAM_OWNER_ID", ownerId)
                    putString("PARAM_COURSE_ID", courseId)
                    putString("PARAM_COURSE_NAME", courseName)
                }
            }
    }

    override fun loadData() {
        showList(dataManager.getBatchNotices(requireArguments().getString("PARAM_BATCH_CODE")).map { response ->
            response.getAsJsonArray("data").map { Gson().fromJson(it, NoticeHistoryItem::class.java) }
        }, { it.description }) { (activity as? AnnouncementsListener)?.openAnnouncementPreview(it) }
    }

    fun onNoticeEdited() {
        loadData()
    }

    fun onNoticeDeleted() {
        loadData()
    }
}
