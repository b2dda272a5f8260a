/*
 * Binds the activity's toolbar field and sends refer-button clicks to onReferEarnClicked, and
 * unbind clears both; a second unbind throws.
 */
package co.valmera.app.ui.tutor.referearn;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.kconcept.R;

public class ReferEarnActivity_ViewBinding implements Unbinder {
  public ReferEarnActivity target;

  public View viewBtnReferEarn;

  public ReferEarnActivity_ViewBinding(final ReferEarnActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The button gets no activity field; only its debounced click handler is bound, and the view
    // is kept here so unbind can detach it.
    view = Utils.findRequiredView(source, co.valmera.app.R.id.btn_refer_earn, "method 'onReferEarnClicked'");
    viewBtnReferEarn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReferEarnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ReferEarnActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    viewBtnReferEarn.setOnClickListener(null);
    viewBtnReferEarn = null;
  }
}
