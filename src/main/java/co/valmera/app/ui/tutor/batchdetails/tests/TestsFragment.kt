package co.valmera.app.ui.tutor.batchdetails.tests

import android.content.Intent
import android.os.Bundle
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.days.Day
import co.valmera.app.utils.AppConstants
import co.valmera.app.ui.base.BatchTabListFragment
import co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity
import co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A batch's tests tab. A tutor sees the batch's tests, one opening its results; a student (or the
 * parent's child) the tests of the batch they took, with the marks scored, one opening their
 * result. It loads when its page is first shown.
 */
class TestsFragment : BatchTabListFragment() {

    /** The screen that hosts the tests tab. */
    interface TestsListener {
        fun onRefresh(selected: Boolean)

        fun onDaysFetched(dayList: ArrayList<Day>, isSearchAllowed: Boolean)

        fun onTabStateChanged(position: Int, isSearchAllowed: Boolean)
    }

    companion object {
        fun newInstance(batch: BatchBaseModel?, subjectName: String?): TestsFragment = TestsFragment().apply {
            arguments = Bundle().apply {
                putString("PARAM_BATCH_CODE", batch?.batchCode)
                putString("PARAM_SUBJECT_NAME", subjectName)
                putParcelable("param_batch_details", batch)
            }
        }
    }

    override fun loadData() {
        val batchCode = arguments?.getString("PARAM_BATCH_CODE")
        val batch = arguments?.getParcelable<BatchBaseModel>("param_batch_details")
        if (dataManager.userType == AppConstants.UserType2.TUTOR.value) {
            // a co-owner's rights are not known here: none beyond what the owner check gives
            showList(dataManager.getBatchTests(batchCode), { it.testName }) { test ->
                startActivityForResult(Intent(requireContext(), TestPerformanceActivity::class.java).putExtra("param_test", test)
                    .putExtra("param_batch_details", batch).putExtra("param_coowner_settings", BatchCoownerSettings())
                    .putExtra("param_is_ongoing", isOngoing(test.startTime, test.endTime)), 4544)
            }
            return
        }
        val studentId = if (dataManager.userType == AppConstants.UserType2.PARENT.value) dataManager.currentStudentId else dataManager.studentId
        showList(dataManager.getStudentBatchTests(batchCode, studentId),
            { "${it.testName}: ${it.scoredMarks ?: "-"} / ${it.maxMarks}" }) { row ->
            val test = Gson().fromJson(Gson().toJsonTree(row), TestBaseModel::class.java)
            startActivity(Intent(requireContext(), StudentTestPerformanceActivity::class.java).putExtra("param_test", test)
                .putExtra("param_batch_details", batch)
                .putExtra(StudentTestPerformanceActivity.PARAM_IS_ONGOING_KEY, isOngoing(test.startTime, test.endTime)))
        }
    }

    /** A test deleted on its results screen goes from the list. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 4544 && resultCode == 4544) loadData()
    }

    /** Whether now is between the test's start and end, as the backend writes them (UTC). */
    private fun isOngoing(start: String?, end: String?): Boolean {
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        return start != null && end != null && start <= now && now < end
    }
}
