package co.valmera.app.ui.tutor.batchdetails.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.batch.overview.Timing
import co.valmera.app.ui.base.BaseFragment

/**
 * A batch's overview tab: its classes' timings, and the way to all of them.
 */
class BatchOverviewFragment : BaseFragment() {

    /** The screen that hosts the overview. */
    interface OverviewListener {
        fun pauseOverview()

        fun openBatchTimings()

        /** A class of the batch, tapped on the overview: where its tutor takes its attendance. */
        fun openClass(timing: Timing) {}
    }

    companion object {
        fun getTag(): String = "BatchOverviewFragment"

        fun newInstance(batch: BatchList?, timings: ArrayList<Timing>?): BatchOverviewFragment =
            BatchOverviewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("param_batch_details", batch)
                    putParcelableArrayList("param_timings", timings)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_overview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.b_batch_timings).setOnClickListener {
            (activity as? OverviewListener)?.openBatchTimings()
        }
        loadData()
    }

    /** One row a class: its subject, its time and who teaches it; a tap opens the class. */
    override fun loadData() {
        val timings = arguments?.getParcelableArrayList<Timing>("param_timings").orEmpty()
        view?.findViewById<TextView>(R.id.tv_overview_timings)?.visibility = if (timings.isEmpty()) View.VISIBLE else View.GONE
        val rows = view?.findViewById<LinearLayout>(R.id.ll_overview_classes) ?: return
        rows.removeAllViews()
        for (timing in timings) {
            val row = layoutInflater.inflate(android.R.layout.simple_list_item_1, rows, false) as TextView
            row.text = "${timing.subjectName}: ${timing.start} - ${timing.end} (${timing.facultyName})"
            row.setOnClickListener { (activity as? OverviewListener)?.openClass(timing) }
            rows.addView(row)
        }
        isDataLoaded = true
    }
}
