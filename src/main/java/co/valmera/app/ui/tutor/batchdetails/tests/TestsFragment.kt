package co.valmera.app.ui.tutor.batchdetails.tests

import android.os.Bundle
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.days.Day
import co.valmera.app.utils.AppConstants
import co.valmera.app.ui.base.BatchTabListFragment

/**
 * A batch's tests tab: the tests of the batch the student (or the parent's child) took, with the
 * marks scored. It loads when its page is first shown.
 */
class TestsFragment : BatchTabListFragment() {

    /** The screen that hosts the tests tab. */
    interface TestsListener {
        fun onRefresh(selected: Boolean)

        fun onDaysFetched(dayList: ArrayList<Day>, isSearchAllowed: Boolean)

        fun onTabStateChanged(position: Int, isSearchAllowed: Boolean)
    }

    companion object {
        fun newInstance(batch: BatchList?, subjectName: String?): TestsFragment = TestsFragment().apply {
            arguments = Bundle().apply {
                putString("PARAM_BATCH_CODE", batch?.batchCode)
                putString("PARAM_SUBJECT_NAME", subjectName)
            }
        }
    }

    override fun loadData() {
        val studentId = if (dataManager.userType == AppConstants.UserType2.PARENT.value) dataManager.selectedStudent else dataManager.studentId
        showList(dataManager.getStudentBatchTests(arguments?.getString("PARAM_BATCH_CODE"), studentId),
            { "${it.testName}: ${it.scoredMarks ?: "-"} / ${it.maxMarks}" })
    }
}
