package co.valmera.app.ui.tutor.batchdetails.homework

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity
import co.valmera.app.utils.AppConstants
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A batch's homework tab: the homework set for the batch, with when each is due. It loads when
 * its page is first shown; one opens in the tutor's submissions screen, or in the student's own.
 */
class HomeworkFragment : BaseFragment() {

    /** The screen that hosts the homework tab. */
    interface HomeworkListener {
        fun isHomeworkTabSelected(): Boolean

        fun onRefreshChanged(isSelected: Boolean)
    }

    companion object {
        fun newInstance(batchCode: String?, batchName: String?, batchId: Int, studentId: Int, subjectName: String?): HomeworkFragment =
            HomeworkFragment().apply {
                arguments = Bundle().apply {
                    putString("PARAM_BATCH_CODE", batchCode)
                    putString("PARAM_BATCH_NAME", batchName)
                    putInt("PARAM_BATCH_ID", batchId)
                    putInt("PARAM_STUDENT_ID", studentId)
                    putString("PARAM_SUBJECT_NAME", subjectName)
                }
            }
    }

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_tab_list, container, false)

    override fun loadData() {
        val dataManager = (requireActivity().application as ValmeraApplication).applicationComponent.dataManager
        disposables.add(dataManager.getBatchHomework(requireArguments().getInt("PARAM_BATCH_ID"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val homework = response.getAsJsonArray("data").map { it.asJsonObject }
                val rows = homework.map { getString(R.string.homework_due, it.get("name").asString, it.get("dueDate").asString) }
                val root = view ?: return@subscribe
                val list = root.findViewById<ListView>(R.id.lv_batch_tab_items)
                list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
                list.setOnItemClickListener { _, _, position, _ ->
                    val homeworkId = homework[position].get("homeworkId").asInt
                    startActivity(if (dataManager.userRole == AppConstants.UserType2.TUTOR.value)
                        Intent(requireContext(), HomeworkDetailActivity::class.java).putExtra("PARAM_HW_ID", homeworkId)
                            .putExtra("PARAM_BATCH_ID", requireArguments().getInt("PARAM_BATCH_ID"))
                    else Intent(requireContext(), StudentHomeworkDetailActivity::class.java).putExtra("PARAM_HOMEWORK_ID", homeworkId))
                }
                root.findViewById<View>(R.id.tv_batch_tab_empty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
            }, { showError(it.message) }))
        isDataLoaded = true
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
