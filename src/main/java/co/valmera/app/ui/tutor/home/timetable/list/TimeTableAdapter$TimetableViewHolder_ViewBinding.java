/*
 * Wires a TimetableViewHolder to its row layout. The constructor looks up each required child view
 * by resource id, stores it in the holder's public fields, and gives the options icon a click
 * listener that calls the holder's onOptionsClicked. unbind reverses this by nulling every field
 * and removing that listener, and works only once per binding.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

public class TimeTableAdapter$TimetableViewHolder_ViewBinding implements Unbinder {
  public TimeTableAdapter.TimetableViewHolder target;

  /**
   * Kept apart from the holder's iv_options field so unbind can still detach the listener after
   * that field is nulled.
   */
  public View optionsView;

  public TimeTableAdapter$TimetableViewHolder_ViewBinding(final TimeTableAdapter.TimetableViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Each findRequired call throws when the id is absent from source, and the quoted text names
    // the missing field, so a layout lacking any of these views fails here rather than later when
    // a row is bound.
    target.tv_batch_name = Utils.findRequiredViewAsType(source, R.id.tv_batch_name, "field 'tv_batch_name'", TextView.class);
    target.tv_detail1 = Utils.findRequiredViewAsType(source, R.id.tv_detail1, "field 'tv_detail1'", TextView.class);
    target.tv_faculty = Utils.findRequiredViewAsType(source, R.id.tv_faculty, "field 'tv_faculty'", TextView.class);
    target.tv_event_time = Utils.findRequiredViewAsType(source, R.id.tv_event_time, "field 'tv_event_time'", TextView.class);
    target.tv_time_left_event = Utils.findRequiredViewAsType(source, R.id.tv_time_left_event, "field 'tv_time_left_event'", TextView.class);
    target.tv_event_type = Utils.findRequiredViewAsType(source, R.id.tv_event_type, "field 'tv_event_type'", TextView.class);
    target.ll_delete = Utils.findRequiredView(source, R.id.ll_delete, "field 'll_delete'");
    target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
    view = Utils.findRequiredView(source, R.id.iv_options, "field 'iv_options' and method 'onOptionsClicked'");
    target.iv_options = view;
    optionsView = view;
    // DebouncingOnClickListener ignores a click that arrives too soon after another, so quick
    // repeated taps on the icon do not call onOptionsClicked several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOptionsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TimeTableAdapter.TimetableViewHolder target = this.target;
    // Clearing target first makes a second unbind call hit this check and throw instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_batch_name = null;
    target.tv_detail1 = null;
    target.tv_faculty = null;
    target.tv_event_time = null;
    target.tv_time_left_event = null;
    target.tv_event_type = null;
    target.ll_delete = null;
    target.common_layout_footer = null;
    target.iv_options = null;

    optionsView.setOnClickListener(null);
    optionsView = null;
  }
}
