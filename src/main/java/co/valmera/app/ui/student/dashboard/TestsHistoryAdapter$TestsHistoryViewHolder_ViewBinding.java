/*
 * Assigns each row view of a test-history item to the matching view-holder field, then clears
 * those fields on unbind. All ten lookups are required, so an item layout that lacks one of these
 * ids, or holds a view of a different type, fails when the holder is created rather than when a
 * row is bound. The description string passed with each lookup names the field in that failure
 * message. Unbind can run only once; a second call finds the target already cleared and throws.
 */
package co.valmera.app.ui.student.dashboard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.app.R;

public class TestsHistoryAdapter$TestsHistoryViewHolder_ViewBinding implements Unbinder {
  public TestsHistoryAdapter.TestsHistoryViewHolder target;

  public TestsHistoryAdapter$TestsHistoryViewHolder_ViewBinding(
      TestsHistoryAdapter.TestsHistoryViewHolder target, View source) {
    this.target = target;

    // Fields are assigned in declaration order; the lookup for common_layout_footer is untyped
    // because the field is a plain View.
    target.tv_test_name = Utils.findRequiredViewAsType(source, R.id.tv_test_name, "field 'tv_test_name'", TextView.class);
    target.tv_assignee_name = Utils.findRequiredViewAsType(source, R.id.tv_assignee_name, "field 'tv_assignee_name'", TextView.class);
    target.tv_test_time = Utils.findRequiredViewAsType(source, R.id.tv_test_time, "field 'tv_test_time'", TextView.class);
    target.tv_test_date = Utils.findRequiredViewAsType(source, R.id.tv_test_date, "field 'tv_test_date'", TextView.class);
    target.ll_marks = Utils.findRequiredViewAsType(source, R.id.ll_marks, "field 'll_marks'", LinearLayout.class);
    target.tv_marks_obtained = Utils.findRequiredViewAsType(source, R.id.tv_marks_obtained, "field 'tv_marks_obtained'", TextView.class);
    target.tv_total_marks = Utils.findRequiredViewAsType(source, R.id.tv_total_marks, "field 'tv_total_marks'", TextView.class);
    target.ll_online_label = Utils.findRequiredViewAsType(source, R.id.ll_online_label, "field 'll_online_label'", LinearLayout.class);
    target.ll_offline_label = Utils.findRequiredViewAsType(source, R.id.ll_offline_label, "field 'll_offline_label'", LinearLayout.class);
    target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
  }

  @Override
  public void unbind() {
    TestsHistoryAdapter.TestsHistoryViewHolder target = this.target;
    // Clearing the target before nulling the fields makes a repeat call fail here instead of
    // nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_test_name = null;
    target.tv_assignee_name = null;
    target.tv_test_time = null;
    target.tv_test_date = null;
    target.ll_marks = null;
    target.tv_marks_obtained = null;
    target.tv_total_marks = null;
    target.ll_online_label = null;
    target.ll_offline_label = null;
    target.common_layout_footer = null;
  }
}
