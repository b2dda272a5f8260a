/*
 * Binds the attendance fragment's widget fields to views found by resource ID under a given layout
 * root, and later clears them. The constructor stores each looked-up view into a field of the
 * fragment. It gives the two date arrows debounced click listeners that call the fragment's left
 * and right date handlers. The arrow views are also kept in this object so that unbind, which may
 * run only once and only after construction, can detach those listeners after nulling every
 * fragment field.
 */
package co.valmera.app.ui.student.attendance;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import co.valmera.app.R;

import com.github.mikephil.charting.charts.PieChart;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * A non-null target marks the binding as live; unbind sets it to null, and that is how a second
 * call is detected.
 */
public class StudentAttendanceFragment_ViewBinding implements Unbinder {
  public StudentAttendanceFragment target;

  /**
   * The same instance as target.date_left_arrow, held as a plain View so unbind can still reach it
   * after the fragment field has been nulled.
   */
  public View leftArrowView;

  public View rightArrowView;

  public StudentAttendanceFragment_ViewBinding(final StudentAttendanceFragment target,
      View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException, naming the field in its message, if the
    // ID is absent under source or the view has the wrong type, so a layout mismatch fails during
    // binding.
    target.rl_attendance_overview = Utils.findRequiredView(source, R.id.rl_attendance_overview, "field 'rl_attendance_overview'");
    target.tv_num_classes_attended = Utils.findRequiredViewAsType(source, R.id.tv_num_classes_attended, "field 'tv_num_classes_attended'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    View view;
    // Finding and casting are separate steps so one View instance can be stored, cast and given a
    // listener; the message names both the field and the method, so a missing view points at both.
    view = Utils.findRequiredView(source, R.id.date_left_arrow, "field 'date_left_arrow' and method 'onLeftDateClick'");
    target.date_left_arrow = Utils.castView(view, R.id.date_left_arrow, "field 'date_left_arrow'", ImageView.class);
    leftArrowView = view;
    // The anonymous listener captures target, so the view keeps the fragment reachable until
    // unbind removes it; the debouncing base class ignores a repeat click that arrives before the
    // first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.date_right_arrow, "field 'date_right_arrow' and method 'onRightDateClick'");
    target.date_right_arrow = Utils.castView(view, R.id.date_right_arrow, "field 'date_right_arrow'", ImageView.class);
    rightArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightDateClick();
      }
    });
    target.tv_num_total_classes = Utils.findRequiredViewAsType(source, R.id.tv_num_total_classes, "field 'tv_num_total_classes'", TextView.class);
    target.ll_this_month = Utils.findRequiredViewAsType(source, R.id.ll_this_month, "field 'll_this_month'", TextView.class);
    target.tv_this_month_attendance_ratio = Utils.findRequiredViewAsType(source, R.id.tv_this_month_attendance_ratio, "field 'tv_this_month_attendance_ratio'", TextView.class);
    target.pc_attendance = Utils.findRequiredViewAsType(source, R.id.pc_attendance, "field 'pc_attendance'", PieChart.class);
    target.rv_attendance = Utils.findRequiredViewAsType(source, R.id.rv_attendance, "field 'rv_attendance'", RecyclerView.class);
    target.pb_this_month_attendance = Utils.findRequiredViewAsType(source, R.id.pb_this_month_attendance, "field 'pb_this_month_attendance'", ProgressBar.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.ll_attendance_data_present = Utils.findRequiredViewAsType(source, R.id.ll_attendance_data_present, "field 'll_attendance_data_present'", LinearLayout.class);
    target.ll_no_data = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'll_no_data'", LinearLayout.class);
    // Found as a plain View, so no type check is applied to this one.
    target.cv_date_picker = Utils.findRequiredView(source, R.id.cv_date_picker, "field 'cv_date_picker'");
  }

  @Override
  public void unbind() {
    StudentAttendanceFragment target = this.target;
    // Clearing this.target first makes the call one-shot: the first call proceeds, and any later
    // call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_attendance_overview = null;
    target.tv_num_classes_attended = null;
    target.tv_date = null;
    target.date_left_arrow = null;
    target.date_right_arrow = null;
    target.tv_num_total_classes = null;
    target.ll_this_month = null;
    target.tv_this_month_attendance_ratio = null;
    target.pc_attendance = null;
    target.rv_attendance = null;
    target.pb_this_month_attendance = null;
    target.swipe_refresh_layout = null;
    target.ll_attendance_data_present = null;
    target.ll_no_data = null;
    target.cv_date_picker = null;

    // The arrow listeners are detached last, through the views held here, because the fragment's
    // own fields are already null; detaching them breaks the link from each view back to the
    // fragment.
    leftArrowView.setOnClickListener(null);
    leftArrowView = null;
    rightArrowView.setOnClickListener(null);
    rightArrowView = null;
  }
}
