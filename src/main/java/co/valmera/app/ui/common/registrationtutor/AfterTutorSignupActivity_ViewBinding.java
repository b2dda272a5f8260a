/*
 * Connects AfterTutorSignupActivity's annotated fields and click handlers to the inflated layout,
 * and undoes that on unbind. The constructor looks up each required view, casts it into the
 * activity's fields and attaches debouncing click listeners. These listeners call
 * onScheduleClicked, onSelectDateClicked and onLaterClicked. The clickable views are also kept in
 * fields here, so unbind can detach their listeners after clearing the activity's references.
 */
package co.valmera.app.ui.common.registrationtutor;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

public class AfterTutorSignupActivity_ViewBinding implements Unbinder {
  public AfterTutorSignupActivity target;

  public View appointmentView;

  public View selectDateView;

  public View doLaterView;

  /**
   * Each findRequired lookup throws if the id is missing from source. The quoted description names
   * the field or method that needed the view.
   */
  public AfterTutorSignupActivity_ViewBinding(final AfterTutorSignupActivity target, View source) {
    this.target = target;

    View view;
    target.ll_enter_details = Utils.findRequiredViewAsType(source, R.id.ll_enter_details, "field 'll_enter_details'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.b_appointment, "field 'b_appointment' and method 'onScheduleClicked'");
    target.b_appointment = Utils.castView(view, R.id.b_appointment, "field 'b_appointment'", Button.class);
    appointmentView = view;
    // DebouncingOnClickListener ignores further clicks until its reset runs, so a quick double tap
    // calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScheduleClicked();
      }
    });
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_select_date, "field 'tv_select_date' and method 'onSelectDateClicked'");
    target.tv_select_date = Utils.castView(view, R.id.tv_select_date, "field 'tv_select_date'", TextView.class);
    selectDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectDateClicked();
      }
    });
    // tv_do_later has no field on the activity, so only its click listener is bound.
    view = Utils.findRequiredView(source, R.id.tv_do_later, "method 'onLaterClicked'");
    doLaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLaterClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AfterTutorSignupActivity target = this.target;
    // A second unbind fails fast, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_enter_details = null;
    target.b_appointment = null;
    target.et_name = null;
    target.tv_select_date = null;

    // Removing the listeners stops these views from holding references back to the activity after
    // unbind.
    appointmentView.setOnClickListener(null);
    appointmentView = null;
    selectDateView.setOnClickListener(null);
    selectDateView = null;
    doLaterView.setOnClickListener(null);
    doLaterView = null;
  }
}
