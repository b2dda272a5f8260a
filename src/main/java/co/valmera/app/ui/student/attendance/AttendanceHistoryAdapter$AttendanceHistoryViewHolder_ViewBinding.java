/*
 * Looks up each view of an attendance history row by id and stores it in the matching field of the
 * row holder, so the adapter can fill them in without searching again. unbind clears those fields
 * and the held holder, and a second call to unbind throws.
 */
package co.valmera.app.ui.student.attendance;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import co.valmera.app.R;

import butterknife.internal.Utils;

public class AttendanceHistoryAdapter$AttendanceHistoryViewHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and set back to null by unbind; a null value is how unbind tells that
   * it has already run.
   */
  public AttendanceHistoryAdapter.AttendanceHistoryViewHolder target;

  @UiThread
  public AttendanceHistoryAdapter$AttendanceHistoryViewHolder_ViewBinding(
      AttendanceHistoryAdapter.AttendanceHistoryViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class. The quoted field name is used in that error message.
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_absent = Utils.findRequiredViewAsType(source, R.id.tv_absent, "field 'tv_absent'", TextView.class);
    // ll_topic is bound as a plain View, so no type check is made for it.
    target.ll_topic = Utils.findRequiredView(source, R.id.ll_topic, "field 'll_topic'");
    target.tv_topic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tv_topic'", TextView.class);
    target.tv_faculty_name = Utils.findRequiredViewAsType(source, R.id.tv_faculty_name, "field 'tv_faculty_name'", TextView.class);
    target.tv_by_label = Utils.findRequiredViewAsType(source, R.id.tv_by_label, "field 'tv_by_label'", TextView.class);
    target.tv_class_start_time = Utils.findRequiredViewAsType(source, R.id.tv_class_start_time, "field 'tv_class_start_time'", TextView.class);
    target.ll_red_dot = Utils.findRequiredViewAsType(source, R.id.ll_red_dot, "field 'll_red_dot'", LinearLayout.class);
    target.tv_feedback_rating = Utils.findRequiredViewAsType(source, R.id.tv_feedback_rating, "field 'tv_feedback_rating'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceHistoryAdapter.AttendanceHistoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are, so any later call to unbind reaches the
    // IllegalStateException above.
    this.target = null;

    target.tv_date = null;
    target.tv_absent = null;
    target.ll_topic = null;
    target.tv_topic = null;
    target.tv_faculty_name = null;
    target.tv_by_label = null;
    target.tv_class_start_time = null;
    target.ll_red_dot = null;
    target.tv_feedback_rating = null;
  }
}
