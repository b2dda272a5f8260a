/*
 * Attaches CownerDetailsActivity's view fields to the views under a given root view. It routes
 * clicks on the remove row, the name row and field, the mobile row and field, and the contacts row
 * to the activity's handlers. Views that get a listener are also kept here so unbind can detach
 * them. unbind then clears every bound field and releases the activity.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import co.valmera.app.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CownerDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, where a null value marks the bindings as already released.
   */
  public CownerDetailsActivity target;

  /**
   * Held only so unbind can remove this view's click listener.
   */
  public View llRemoveView;

  public View llNameView;

  public View etNameView;

  public View llMobileView;

  public View etMobileView;

  public View addFromContactsView;

  public CownerDetailsActivity_ViewBinding(final CownerDetailsActivity target, View source) {
    this.target = target;

    View view;
    // The lookup throws, naming the field and method, when the id is absent under source, so every
    // id bound here must exist in that view tree.
    view = Utils.findRequiredView(source, R.id.ll_remove, "field 'll_remove' and method 'onDeleteClicked'");
    target.ll_remove = Utils.castView(view, R.id.ll_remove, "field 'll_remove'", LinearLayout.class);
    llRemoveView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not call
    // onDeleteClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
    // The row and its EditText both call onNameClicked, so a tap anywhere on the name row gets the
    // same focus handling.
    view = Utils.findRequiredView(source, co.valmera.kconcept.R.id.ll_name, "field 'll_name' and method 'onNameClicked'");
    target.ll_name = Utils.castView(view, co.valmera.kconcept.R.id.ll_name, "field 'll_name'", LinearLayout.class);
    llNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_name, "field 'et_name' and method 'onNameClicked'");
    target.et_name = Utils.castView(view, R.id.et_name, "field 'et_name'", EditText.class);
    etNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mobile, "field 'll_mobile' and method 'onMobileClicked'");
    target.ll_mobile = Utils.castView(view, R.id.ll_mobile, "field 'll_mobile'", LinearLayout.class);
    llMobileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMobileClicked();
      }
    });
    // Views without a click handler are fetched and cast in one step and are not stored, since
    // unbind has no listener to remove from them.
    target.ll_email = Utils.findRequiredViewAsType(source, R.id.ll_email, "field 'll_email'", LinearLayout.class);
    view = Utils.findRequiredView(source, co.valmera.kconcept.R.id.et_mobile, "field 'et_mobile' and method 'onMobileClicked'");
    target.et_mobile = Utils.castView(view, co.valmera.kconcept.R.id.et_mobile, "field 'et_mobile'", EditText.class);
    etMobileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMobileClicked();
      }
    });
    target.et_email = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'et_email'", EditText.class);
    target.tv_email = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tv_email'", TextView.class);
    target.mandatory_email = Utils.findRequiredViewAsType(source, co.valmera.kconcept.R.id.mandatory_email, "field 'mandatory_email'", AppCompatTextView.class);
    target.mandatory_number = Utils.findRequiredViewAsType(source, co.valmera.kconcept.R.id.mandatory_number, "field 'mandatory_number'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.layout_add_from_contacts, "field 'layout_add_from_contacts' and method 'onAddFromContactClicked'");
    target.layout_add_from_contacts = Utils.castView(view, R.id.layout_add_from_contacts, "field 'layout_add_from_contacts'", LinearLayout.class);
    addFromContactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFromContactClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CownerDetailsActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_remove = null;
    target.ll_name = null;
    target.et_name = null;
    target.ll_mobile = null;
    target.ll_email = null;
    target.et_mobile = null;
    target.et_email = null;
    target.tv_email = null;
    target.mandatory_email = null;
    target.mandatory_number = null;
    target.layout_add_from_contacts = null;

    // Removing the listeners keeps these views from holding on to the activity through the
    // anonymous handlers after unbind.
    llRemoveView.setOnClickListener(null);
    llRemoveView = null;
    llNameView.setOnClickListener(null);
    llNameView = null;
    etNameView.setOnClickListener(null);
    etNameView = null;
    llMobileView.setOnClickListener(null);
    llMobileView = null;
    etMobileView.setOnClickListener(null);
    etMobileView = null;
    addFromContactsView.setOnClickListener(null);
    addFromContactsView = null;
  }
}
