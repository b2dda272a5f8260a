/*
 * Renders each StudentBatchTest as a row showing its name, tutor, marks, time and an online or
 * offline label, using the presenter only to format times. The adapter owns its list: replaceTests
 * swaps the contents in place and redraws every row. onCreateViewHolder inflates the item layout,
 * and the holder's constructor sets the parts that are the same for every row. onBindViewHolder
 * then sets the per-row marks, time text and label from the test's type.
 */
package co.valmera.app.ui.student.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.student.dashboard.StudentBatchTest;

import app.core.main.ui.student.dashboard.MvpPresenter;
import app.core.main.ui.student.dashboard.StudentDashboardView;
import co.valmera.app.utils.AppConstants;

import java.util.ArrayList;
import java.util.Locale;

public class TestsHistoryAdapter extends RecyclerView.Adapter<TestsHistoryAdapter.TestsHistoryViewHolder> {

    /**
     * The constructor keeps the caller's list rather than a copy, and replaceTests mutates this
     * same instance.
     */
    public ArrayList<StudentBatchTest> tests;
    public LayoutInflater inflater;
    public MvpPresenter<StudentDashboardView> presenter;

    public TestsHistoryAdapter(ArrayList<StudentBatchTest> testsHistory, Context context,
                               MvpPresenter<StudentDashboardView> presenter) {
        this.tests = testsHistory;
        this.presenter = presenter;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    @Override
    public void onBindViewHolder(TestsHistoryViewHolder holder, int position) {
        StudentBatchTest test = tests.get(position);

        holder.tv_test_name.setText(test.getTestName());
        // Formats the tutor's name into the by_person string resource.
        holder.tv_assignee_name.setText(holder.itemView.getContext().getString(R.string.by_person, test.getTutorName()));
        // Missing marks show the absent string with a blank total; otherwise scored 42 of max 50
        // shows "42" and "/50".
        if (test.getScoredMarks() == null) {
            holder.tv_marks_obtained.setText(R.string.absent);
            holder.tv_total_marks.setText("");
        }
        else {
            holder.tv_marks_obtained.setText(String.valueOf(test.getScoredMarks()));
            holder.tv_total_marks.setText(String.format("/%s", String.valueOf(test.getMaxMarks())));
        }
        // The date view is hidden for every row, so only the time line carries a date.
        holder.tv_test_date.setVisibility(View.GONE);

        // Online tests of the CLP_CMS kind show a start–end range; other online tests show only
        // the end time; every non-online test shows its start time with the offline label.
        if (test.getTestType() == AppConstants.TestType.Online.getValue()
                && test.getOnlineTestType() == AppConstants.OnlineTestType.CLP_CMS.getValue()) {
            // for online tests
            holder.tv_test_time.setText(String.format(Locale.getDefault(), "%s - %s",
                    presenter.formatDateTime(test.getStartTime()),
                    presenter.formatDateTime(test.getEndTime())));
            holder.ll_online_label.setVisibility(View.VISIBLE);
            holder.ll_offline_label.setVisibility(View.GONE);
        } else {
            if (test.getTestType() == AppConstants.TestType.Online.getValue()) {
                // Each branch sets both labels explicitly because recycled holders may still show
                // the previous row's label.
                holder.tv_test_time.setText(holder.itemView.getContext().getString(R.string.label_ends_at_xs, presenter.formatDateTime(test.getEndTime())));
                holder.ll_online_label.setVisibility(View.VISIBLE);
                holder.ll_offline_label.setVisibility(View.GONE);
            } else {
                holder.tv_test_time.setText(holder.itemView.getContext().getString(R.string.label_starts_at_xs, presenter.formatDateTime(test.getStartTime())));
                holder.ll_offline_label.setVisibility(View.VISIBLE);
                holder.ll_online_label.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public TestsHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TestsHistoryViewHolder(inflater.inflate(R.layout.item_batch_test, parent, false));
    }

    public class TestsHistoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_test_name)
        public TextView tv_test_name;
        @BindView(R.id.tv_assignee_name)
        public TextView tv_assignee_name;
        @BindView(R.id.tv_test_time)
        public TextView tv_test_time;
        @BindView(R.id.tv_test_date)
        public TextView tv_test_date;
        @BindView(R.id.ll_marks)
        public LinearLayout ll_marks;
        @BindView(R.id.tv_marks_obtained)
        public TextView tv_marks_obtained;
        @BindView(R.id.tv_total_marks)
        public TextView tv_total_marks;
        @BindView(R.id.ll_online_label)
        public LinearLayout ll_online_label;
        @BindView(R.id.ll_offline_label)
        public LinearLayout ll_offline_label;
        @BindView(R.id.common_layout_footer)
        public View common_layout_footer;

        public TestsHistoryViewHolder(View view) {
            super(view);
            // Binding happens once per holder, so the settings below apply to every row that
            // reuses it.
            ButterKnife.bind(this, view);

            // Marks are always visible and the footer is always hidden; onBindViewHolder never
            // changes either.
            ll_marks.setVisibility(View.VISIBLE);
            common_layout_footer.setVisibility(View.GONE);

            tv_test_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock_time_colorsecondarytext, 0, 0, 0);
            tv_test_date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_date_range_colorsecondarytext, 0, 0, 0);
        }
    }

    /**
     * Clears and refills the existing list, then redraws all rows; passing an empty list empties
     * the view.
     */
    public void replaceTests(ArrayList<StudentBatchTest> tests) {
        this.tests.clear();
        this.tests.addAll(tests);
        notifyDataSetChanged();
    }
}
