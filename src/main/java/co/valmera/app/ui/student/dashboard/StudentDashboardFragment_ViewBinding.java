/*
 * Connects the dashboard fragment's annotated fields to views in the given root and wires the
 * batch-picker and sort clicks to the fragment's handlers. The constructor does all lookups at
 * once, and unbind undoes them by nulling each field and removing both listeners. Each required
 * lookup throws when the id is missing or the view has the wrong type, so a layout change shows up
 * at bind time rather than as a later null field.
 */
package co.valmera.app.ui.student.dashboard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

import com.github.mikephil.charting.charts.LineChart;

public class StudentDashboardFragment_ViewBinding implements Unbinder {
  public StudentDashboardFragment target;

  /**
   * Kept, along with viewSortType, only so unbind can remove the click listeners it set on these
   * views.
   */
  public View viewSelectBatch;

  public View viewSortType;

  public StudentDashboardFragment_ViewBinding(final StudentDashboardFragment target, View source) {
    this.target = target;

    View view;
    target.tv_num_tests = Utils.findRequiredViewAsType(source, R.id.tv_num_tests, "field 'tv_num_tests'", TextView.class);
    target.tv_selected_batch = Utils.findRequiredViewAsType(source, R.id.tv_selected_batch, "field 'tv_selected_batch'", TextView.class);
    target.lc_performance = Utils.findRequiredViewAsType(source, R.id.lc_performance, "field 'lc_performance'", LineChart.class);
    target.rv_tests = Utils.findRequiredViewAsType(source, R.id.rv_tests, "field 'rv_tests'", RecyclerView.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.ll_dashboard_header = Utils.findRequiredView(source, R.id.ll_dashboard_header, "field 'll_dashboard_header'");
    // The description string names both the field and the click method so that a missing view's
    // error message identifies what needed it.
    view = Utils.findRequiredView(source, R.id.ll_select_batch, "field 'll_select_batch' and method 'onSelectBatchClicked'");
    target.ll_select_batch = view;
    viewSelectBatch = view;
    // The debouncing listener drops rapid repeat taps, so one tap opens the picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectBatchClicked();
      }
    });
    target.ll_test_performance = Utils.findRequiredViewAsType(source, R.id.ll_test_performance, "field 'll_test_performance'", LinearLayout.class);
    target.tv_sort_type = Utils.findRequiredViewAsType(source, R.id.tv_sort_type, "field 'tv_sort_type'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_sort_type, "field 'll_sort_type' and method 'onSortBatchListClicked'");
    // castView checks the type here because the plain lookup above returns a View for the listener
    // wiring.
    target.ll_sort_type = Utils.castView(view, R.id.ll_sort_type, "field 'll_sort_type'", LinearLayout.class);
    viewSortType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortBatchListClicked();
      }
    });
  }

  @Override
  public void unbind() {
    StudentDashboardFragment target = this.target;
    // A second unbind throws because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_num_tests = null;
    target.tv_selected_batch = null;
    target.lc_performance = null;
    target.rv_tests = null;
    target.swipe_refresh_layout = null;
    target.ll_dashboard_header = null;
    target.ll_select_batch = null;
    target.ll_test_performance = null;
    target.tv_sort_type = null;
    target.ll_sort_type = null;

    // Removing the listeners stops later clicks from reaching a fragment whose fields are now
    // null.
    viewSelectBatch.setOnClickListener(null);
    viewSelectBatch = null;
    viewSortType.setOnClickListener(null);
    viewSortType = null;
  }
}
