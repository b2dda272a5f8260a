/*
 * Connects AfterSignupFragment's container field and its button click to views found under a
 * source view. The constructor fails fast with an exception if either required view is missing
 * from the layout. It keeps the button so that unbind can later detach the click listener and
 * clear the fragment's field.
 */
package co.valmera.app.ui.student.freematerial;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

public class AfterSignupFragment_ViewBinding implements Unbinder {
  public AfterSignupFragment target;

  public View viewContactSales;

  @UiThread
  public AfterSignupFragment_ViewBinding(final AfterSignupFragment target, View source) {
    this.target = target;

    View view;
    target.rl_container = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rl_container'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.b_contact_sales, "method 'onViewFreeResourcesClicked'");
    viewContactSales = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps runs the
    // dismiss-and-open handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewFreeResourcesClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AfterSignupFragment target = this.target;
    // Unbinding is one-shot: a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_container = null;

    viewContactSales.setOnClickListener(null);
    viewContactSales = null;
  }
}
