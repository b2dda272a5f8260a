/*
 * Attaches AddEditInstallmentActivity's fields to views found by id in the given root view. It
 * routes taps on the date label and the done button to the activity's handlers. unbind reverses
 * this by clearing the fields and listeners, and it can run only once.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

public class AddEditInstallmentActivity_ViewBinding implements Unbinder {
  public AddEditInstallmentActivity target;

  public View selectDateView;

  public View doneView;

  public AddEditInstallmentActivity_ViewBinding(final AddEditInstallmentActivity target,
      View source) {
    this.target = target;

    View view;
    // The required lookups fail at bind time if a view is absent or has the wrong type, rather
    // than leaving a null field.
    target.et_fee_amount = Utils.findRequiredViewAsType(source, R.id.et_fee_amount, "field 'et_fee_amount'", EditText.class);
    target.tv_tax_amount_heading = Utils.findRequiredViewAsType(source, R.id.tv_tax_amount_heading, "field 'tv_tax_amount_heading'", TextView.class);
    target.tv_tax_amount = Utils.findRequiredViewAsType(source, R.id.tv_tax_amount, "field 'tv_tax_amount'", TextView.class);
    target.tv_total_amount = Utils.findRequiredViewAsType(source, R.id.tv_total_amount, "field 'tv_total_amount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_select_date, "field 'tv_select_date' and method 'onSelectDateTimeClicked'");
    target.tv_select_date = Utils.castView(view, R.id.tv_select_date, "field 'tv_select_date'", TextView.class);
    selectDateView = view;
    // The debouncing listener drops a rapid second tap, so the date picker is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectDateTimeClicked();
      }
    });
    target.et_notes = Utils.findRequiredViewAsType(source, R.id.et_notes, "field 'et_notes'", EditText.class);
    target.spinner_status = Utils.findRequiredViewAsType(source, R.id.spinner_status, "field 'spinner_status'", Spinner.class);
    view = Utils.findRequiredView(source, co.valmera.kconcept.R.id.b_done, "method 'onDoneClicked'");
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddEditInstallmentActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_fee_amount = null;
    target.tv_tax_amount_heading = null;
    target.tv_tax_amount = null;
    target.tv_total_amount = null;
    target.tv_select_date = null;
    target.et_notes = null;
    target.spinner_status = null;

    // Detaching the listeners stops the views from keeping the activity reachable through their
    // click callbacks.
    selectDateView.setOnClickListener(null);
    selectDateView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
