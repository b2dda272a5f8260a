/*
 * Binds each view field of TestStatsFragment to its view in the inflated layout and sets up the
 * four click targets, all of it in the constructor. Each click goes through a
 * DebouncingOnClickListener that calls the matching handler on the fragment. ButterKnife's
 * required lookups fail when an id is missing or the view has the wrong type, and they use the
 * given field description in the error. The four clickable views are also kept in fields of their
 * own so unbind can remove their listeners. unbind nulls the target reference and every bound
 * field; it can succeed only once, because a second call finds target null and throws.
 */
package co.valmera.app.ui.tutor.testdetails.stats;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.kconcept.R;

import com.github.mikephil.charting.charts.PieChart;

public class TestStatsFragment_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; a null value marks the binding as already released.
     */
    public TestStatsFragment target;

    /**
     * Kept only so unbind can detach the click listeners from these views.
     */
    public View viewShowLeaderBoard;
    public View viewEditMarks;
    public View viewStudents;
    public View viewScore;

    public TestStatsFragment_ViewBinding(final TestStatsFragment target, View source) {
        this.target = target;

        // Reused for each clickable view: it is found as a plain View, cast if the field needs a
        // narrower type, stored, and then given its listener.
        View view;
        // Plain fields are looked up and cast in one call; order among them does not matter.
        target.tv_test_name = Utils.findRequiredViewAsType(source, R.id.tv_test_name, "field 'tv_test_name'", TextView.class);
        target.tv_assignee_name = Utils.findRequiredViewAsType(source, R.id.tv_assignee_name, "field 'tv_assignee_name'", TextView.class);
        target.tv_test_time = Utils.findRequiredViewAsType(source, R.id.tv_test_time, "field 'tv_test_time'", TextView.class);
        target.tv_test_date = Utils.findRequiredViewAsType(source, R.id.tv_test_date, "field 'tv_test_date'", TextView.class);
        target.ll_online_label = Utils.findRequiredViewAsType(source, R.id.ll_online_label, "field 'll_online_label'", LinearLayout.class);
        target.ll_offline_label = Utils.findRequiredViewAsType(source, R.id.ll_offline_label, "field 'll_offline_label'", LinearLayout.class);
        target.ll_practice_label = Utils.findRequiredViewAsType(source, R.id.ll_practice_label, "field 'll_practice_label'", LinearLayout.class);
        target.common_layout_footer = Utils.findRequiredView(source, co.valmera.app.R.id.common_layout_footer, "field 'common_layout_footer'");
        target.tv_no_stats = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_no_stats, "field 'tv_no_stats'", TextView.class);
        target.rv_students_marks = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_students_marks, "field 'rv_students_marks'", RecyclerView.class);
        target.chart_batch_test_stats = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.chart_batch_test_stats, "field 'chart_batch_test_stats'", PieChart.class);
        target.tv_avg_grade = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_avg_grade, "field 'tv_avg_grade'", TextView.class);
        target.tv_total_marks = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_total_marks, "field 'tv_total_marks'", TextView.class);
        target.tv_avg_marks = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_avg_marks, "field 'tv_avg_marks'", TextView.class);
        target.tv_avg_time_taken_label = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_avg_time_taken_label, "field 'tv_avg_time_taken_label'", TextView.class);
        target.tv_avg_time_taken = Utils.findRequiredViewAsType(source, R.id.tv_avg_time_taken, "field 'tv_avg_time_taken'", TextView.class);
        target.tv_mins = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_mins, "field 'tv_mins'", TextView.class);
        target.tv_total_students = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_total_students, "field 'tv_total_students'", TextView.class);
        target.tv_appeared_students = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_appeared_students, "field 'tv_appeared_students'", TextView.class);
        // The description names both the field and the handler, so a missing id points to both.
        view = Utils.findRequiredView(source, co.valmera.app.R.id.b_edit_marks, "field 'b_edit_marks' and method 'onEditMarksClicked'");
        target.b_edit_marks = Utils.castView(view, co.valmera.app.R.id.b_edit_marks, "field 'b_edit_marks'", Button.class);
        viewEditMarks = view;
        // The debouncing listener drops a second click that comes in right behind the first, so a
        // double tap does not run onEditMarksClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onEditMarksClicked();
            }
        });
        view = Utils.findRequiredView(source, co.valmera.app.R.id.b_show_leaderBoard, "field 'b_show_leaderBoard' and method 'onViewLeaderClicked'");
        target.b_show_leaderBoard = Utils.castView(view, co.valmera.app.R.id.b_show_leaderBoard, "field 'b_show_leaderBoard'", Button.class);
        viewShowLeaderBoard = view;
        // Routes to the leaderboard handler, which starts a new activity, so the debounce keeps a
        // double tap from opening two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewLeaderClicked();
            }
        });
        target.ll_stats = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_stats, "field 'll_stats'", LinearLayout.class);
        target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
        target.rl_online_data = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rl_online_data, "field 'rl_online_data'", RelativeLayout.class);
        // Stored as a plain View with no cast, matching the field type; a tap toggles the name
        // sort.
        view = Utils.findRequiredView(source, co.valmera.app.R.id.ll_students, "field 'll_students' and method 'onNamesSortClicked'");
        target.ll_students = view;
        viewStudents = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onNamesSortClicked();
            }
        });
        // A tap toggles the marks sort; debouncing keeps one tap from sending two fetches.
        view = Utils.findRequiredView(source, co.valmera.app.R.id.ll_score, "field 'll_score' and method 'onMarksSortClicked'");
        target.ll_score = view;
        viewScore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMarksSortClicked();
            }
        });
    }

    @Override
    public void unbind() {
        TestStatsFragment target = this.target;
        // Guards against a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared first so the fragment is no longer referenced even though the fields are cleared
        // afterwards.
        this.target = null;
        target.tv_test_name = null;
        target.tv_assignee_name = null;
        target.tv_test_time = null;
        target.tv_test_date = null;
        target.ll_online_label = null;
        target.ll_offline_label = null;
        target.ll_practice_label = null;
        target.common_layout_footer = null;
        target.tv_no_stats = null;
        target.rv_students_marks = null;
        target.chart_batch_test_stats = null;
        target.tv_avg_grade = null;
        target.tv_total_marks = null;
        target.tv_avg_marks = null;
        target.tv_avg_time_taken_label = null;
        target.tv_avg_time_taken = null;
        target.tv_mins = null;
        target.tv_total_students = null;
        target.tv_appeared_students = null;
        target.b_edit_marks = null;
        target.b_show_leaderBoard = null;
        target.ll_stats = null;
        target.llHeader = null;
        target.rl_online_data = null;
        target.ll_students = null;
        target.ll_score = null;

        // The anonymous listeners capture the fragment, so removing them keeps the views from
        // holding on to it after unbind.
        viewEditMarks.setOnClickListener(null);
        viewEditMarks = null;
        viewShowLeaderBoard.setOnClickListener(null);
        viewShowLeaderBoard = null;
        viewStudents.setOnClickListener(null);
        viewStudents = null;
        viewScore.setOnClickListener(null);
        viewScore = null;
    }
}
