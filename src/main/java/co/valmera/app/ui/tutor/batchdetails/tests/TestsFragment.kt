package co.valmera.app.ui.tutor.batchdetails.tests

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.days.Day
import co.valmera.app.utils.AppConstants
import co.valmera.app.ui.base.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A batch's tests tab: the tests of the batch the student (or the parent's child) took, with the
 * marks scored. It loads when its page is first shown.
 */
class TestsFragment : BaseFragment() {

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

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_tab_list, container, false)

    override fun loadData() {
        val dataManager = (requireActivity().application as ValmeraApplication).applicationComponent.dataManager
        val studentId = if (dataManager.userType == AppConstants.UserType2.PARENT.value) dataManager.selectedStudent else dataManager.studentId
        disposables.add(dataManager.getStudentBatchTests(arguments?.getString("PARAM_BATCH_CODE"), studentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ tests ->
                val rows = tests.map { "${it.testName}: ${it.scoredMarks ?: "-"} / ${it.maxMarks}" }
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
