/*
 * Fills PayFeeActivity's toolbar, pay button, transaction list and note text from views found
 * under a source view. Each lookup throws if its view is missing or has the wrong type. The pay
 * button gets a debounced click listener that calls onPayFeeClicked. unbind clears all four fields
 * and the listener, and a second call throws.
 */
package co.valmera.app.ui.student.payfee;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.kconcept.R;

public class PayFeeActivity_ViewBinding implements Unbinder {
  public PayFeeActivity target;

  public View viewPayFee;

  @UiThread
  public PayFeeActivity_ViewBinding(final PayFeeActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // A single lookup serves both purposes: the view is cast into the button field and also
    // receives the click listener.
    view = Utils.findRequiredView(source, co.valmera.app.R.id.btn_pay_fee, "field 'btn_pay_fee' and method 'onPayFeeClicked'");
    target.btn_pay_fee = Utils.castView(view, co.valmera.app.R.id.btn_pay_fee, "field 'btn_pay_fee'", Button.class);
    viewPayFee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPayFeeClicked();
      }
    });
    target.recyclerTransactions = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_transactions, "field 'recyclerTransactions'", RecyclerView.class);
    target.tv_note = Utils.findRequiredViewAsType(source, R.id.tv_note, "field 'tv_note'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayFeeActivity target = this.target;
    // Unbinding is one-shot: a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.btn_pay_fee = null;
    target.recyclerTransactions = null;
    target.tv_note = null;

    viewPayFee.setOnClickListener(null);
    viewPayFee = null;
  }
}
