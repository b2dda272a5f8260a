package co.valmera.app.ui.tutor.batchdetails.announcements.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.base.BaseFragment
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A batch's announcements tab: the notices sent to the batch, newest first; one opens in its
 * preview, and the list loads again once one is edited or deleted there.
 */
class AnnouncementsFragment : BaseFragment() {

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

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_tab_list, container, false)

    override fun loadData() {
        val dataManager = (requireActivity().application as ValmeraApplication).applicationComponent.dataManager
        disposables.add(dataManager.getBatchNotices(requireArguments().getString("PARAM_BATCH_CODE"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val notices = response.getAsJsonArray("data").map { Gson().fromJson(it, NoticeHistoryItem::class.java) }
                val root = view ?: return@subscribe
                val list = root.findViewById<ListView>(R.id.lv_batch_tab_items)
                list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, notices.map { it.description })
                list.setOnItemClickListener { _, _, position, _ ->
                    (activity as? AnnouncementsListener)?.openAnnouncementPreview(notices[position])
                }
                root.findViewById<View>(R.id.tv_batch_tab_empty).visibility = if (notices.isEmpty()) View.VISIBLE else View.GONE
            }, { showError(it.message) }))
        isDataLoaded = true
    }

    fun onNoticeEdited() {
        loadData()
    }

    fun onNoticeDeleted() {
        loadData()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
