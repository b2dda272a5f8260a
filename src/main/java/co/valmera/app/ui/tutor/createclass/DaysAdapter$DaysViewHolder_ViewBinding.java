/*
 * Connects a day row's views to its DaysViewHolder. The constructor looks up each required view
 * under source and assigns it to the holder. It also hooks the start, end and remove views to the
 * holder's click methods through debouncing listeners. The three clickable views are kept in
 * fields so that unbind can detach their listeners; unbind also nulls every holder field and may
 * run only once.
 */
package co.valmera.app.ui.tutor.createclass;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import co.valmera.kconcept.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DaysAdapter$DaysViewHolder_ViewBinding implements Unbinder {
  public DaysAdapter.DaysViewHolder target;

  /**
   * Kept only so that unbind can remove the listener set on rl_day_from.
   */
  public View startTimingView;

  public View endTimingView;

  public View removeDayView;

  public DaysAdapter$DaysViewHolder_ViewBinding(DaysAdapter.DaysViewHolder target, View source) {
    this.target = target;

    View view;
    target.tv_day_name = Utils.findRequiredViewAsType(source, R.id.tv_day_name, "field 'tv_day_name'", TextView.class);
    target.ll_no_class = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_no_class, "field 'll_no_class'", LinearLayout.class);
    target.rl_day_timing = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rl_day_timing, "field 'rl_day_timing'", RelativeLayout.class);
    // One lookup serves both the field and the click target; the description string is used in the
    // error if the view is missing.
    view = Utils.findRequiredView(source, R.id.rl_day_from, "field 'rl_day_from' and method 'onStartTimingClicked'");
    target.rl_day_from = Utils.castView(view, R.id.rl_day_from, "field 'rl_day_from'", RelativeLayout.class);
    startTimingView = view;
    // DebouncingOnClickListener filters rapid repeated taps before calling the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onStartTimingClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_day_to, "field 'rl_day_to' and method 'onEndTimingClicked'");
    target.rl_day_to = Utils.castView(view, R.id.rl_day_to, "field 'rl_day_to'", RelativeLayout.class);
    endTimingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onEndTimingClicked();
      }
    });
    target.tv_day_from_time = Utils.findRequiredViewAsType(source, R.id.tv_day_from_time, "field 'tv_day_from_time'", TextView.class);
    target.tv_day_to_time = Utils.findRequiredViewAsType(source, R.id.tv_day_to_time, "field 'tv_day_to_time'", TextView.class);
    // The remove view is not stored on the holder; only its click listener and this field use it.
    view = Utils.findRequiredView(source, R.id.tv_remove_day, "method 'removeDay'");
    removeDayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.removeDay();
      }
    });
  }

  @Override
  public void unbind() {
    DaysAdapter.DaysViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_day_name = null;
    target.ll_no_class = null;
    target.rl_day_timing = null;
    target.rl_day_from = null;
    target.rl_day_to = null;
    target.tv_day_from_time = null;
    target.tv_day_to_time = null;

    // The anonymous listeners capture target, so removing them keeps the views from holding the
    // holder after unbinding.
    startTimingView.setOnClickListener(null);
    startTimingView = null;
    endTimingView.setOnClickListener(null);
    endTimingView = null;
    removeDayView.setOnClickListener(null);
    removeDayView = null;
  }
}
