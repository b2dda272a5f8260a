/*
 * Wires the contact row view holder's fields to the views of one inflated item, so that
 * onBindViewHolder can fill them. Both the checkbox and the whole row layout send clicks through
 * debouncing listeners to the same onClick, so tapping either one toggles the contact. unbind
 * clears the holder's fields, detaches both listeners, and refuses to run twice.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class AddFromContactsAdapter$AddFromContactsViewHolder_ViewBinding implements Unbinder {
  public AddFromContactsAdapter.AddFromContactsViewHolder target;

  public View contactSelectView;

  public View contactLayoutView;

  /**
   * Called from the holder's constructor with its item view. Each lookup throws if the item layout
   * lacks the id.
   */
  public AddFromContactsAdapter$AddFromContactsViewHolder_ViewBinding(
      final AddFromContactsAdapter.AddFromContactsViewHolder target, View source) {
    this.target = target;

    View view;
    target.iv_contact_image = Utils.findRequiredViewAsType(source, R.id.iv_contact_image, "field 'iv_contact_image'", CircularImageView.class);
    target.tv_contact_name = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'tv_contact_name'", TextView.class);
    target.tv_contact_number = Utils.findRequiredViewAsType(source, R.id.tv_contact_number, "field 'tv_contact_number'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cb_contact_select, "field 'cb_contact_select' and method 'onClick'");
    target.cb_contact_select = Utils.castView(view, R.id.cb_contact_select, "field 'cb_contact_select'", CheckBox.class);
    contactSelectView = view;
    // A click on the checkbox itself toggles its checked state before this listener runs. onClick
    // then sets the state explicitly from the selection logic.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_add_from_contacts, "field 'layout_add_from_contacts' and method 'onClick'");
    target.layout_add_from_contacts = Utils.castView(view, R.id.layout_add_from_contacts, "field 'layout_add_from_contacts'", LinearLayout.class);
    contactLayoutView = view;
    // The row layout shares the checkbox's handler, so tapping anywhere on the row acts the same
    // as tapping the box.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    // The footer is bound only as a plain View. The adapter shows it on the last row alone.
    target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
  }

  @Override
  public void unbind() {
    AddFromContactsAdapter.AddFromContactsViewHolder target = this.target;
    // A second unbind fails fast, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_contact_image = null;
    target.tv_contact_name = null;
    target.tv_contact_number = null;
    target.cb_contact_select = null;
    target.layout_add_from_contacts = null;
    target.common_layout_footer = null;

    // Both click listeners are removed so the recycled views stop calling into this holder.
    contactSelectView.setOnClickListener(null);
    contactSelectView = null;
    contactLayoutView.setOnClickListener(null);
    contactLayoutView = null;
  }
}
