package co.valmera.app.ui.tutor.batchdetails.homework

import android.content.Intent
import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.ui.base.BatchTabListFragment
import co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity
import co.valmera.app.utils.AppConstants

/**
 * A batch's homework tab: the homework set for the batch, with when each is due. It loads when
 * its page is first shown; one opens in the tutor's submissions screen, or in the student's own.
 */
class HomeworkFragment : BatchTabListFragment() {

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

    override fun loadData() {
        showList(dataManager.getBatchHomework(requireArguments().getInt("PARAM_BATCH_ID")).map { response ->
            response.getAsJsonArray("data").map { it.asJsonObject }
        }, { getString(R.string.homework_due, it.get("name").asString, it.get("dueDate").asString) }) {
            val homeworkId = it.get("homeworkId").asInt
            startActivity(if (dataManager.userRole == AppConstants.UserType2.TUTOR.value)
                Intent(requireContext(), HomeworkDetailActivity::class.java).putExtra("PARAM_HW_ID", homeworkId)
                    .putExtra("PARAM_BATCH_ID", requireArguments().getInt("PARAM_BATCH_ID"))
            else Intent(requireContext(), StudentHomeworkDetailActivity::class.java).putExtra("PARAM_HOMEWORK_ID", homeworkId))
        }
    }
}
