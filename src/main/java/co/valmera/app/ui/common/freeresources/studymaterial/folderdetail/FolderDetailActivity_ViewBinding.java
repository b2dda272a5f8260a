/*
 * Connects FolderDetailActivity's view fields to the views of an inflated layout and sends clicks
 * on the add-attachments card to onAddAttachmentsClicked. The constructor looks up each view and
 * fails if it is missing or of the wrong type. unbind reverses every assignment and removes the
 * click listener.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.folderdetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.kconcept.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FolderDetailActivity_ViewBinding implements Unbinder {
  public FolderDetailActivity target;

  /**
   * Kept so unbind can remove the click listener from the card.
   */
  public View addAttachmentsView;

  public FolderDetailActivity_ViewBinding(final FolderDetailActivity target, View source) {
    this.target = target;

    // The card view is looked up once, because it is needed both for the field and for the click
    // listener.
    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_folder_name = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_folder_name, "field 'tv_folder_name'", TextView.class);
    target.iv_tag = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.iv_tag, "field 'iv_tag'", ImageView.class);
    target.tv_tags = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_tags, "field 'tv_tags'", TextView.class);
    view = Utils.findRequiredView(source, co.valmera.app.R.id.cv_add_attachments, "field 'cv_add_attachments' and method 'onAddAttachmentsClicked'");
    target.cv_add_attachments = Utils.castView(view, co.valmera.app.R.id.cv_add_attachments, "field 'cv_add_attachments'", CardView.class);
    addAttachmentsView = view;
    // ButterKnife's debouncing listener drops a click that arrives while a previous one is still
    // pending, so a quick double tap runs onAddAttachmentsClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddAttachmentsClicked();
      }
    });
    target.rv_attachments_photos = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_photos, "field 'rv_attachments_photos'", RecyclerView.class);
    target.rv_attachments_docs = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_docs, "field 'rv_attachments_docs'", RecyclerView.class);
    target.attachments_label = Utils.findRequiredView(source, co.valmera.app.R.id.attachments_label, "field 'attachments_label'");
  }

  @Override
  public void unbind() {
    FolderDetailActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so this binding no longer points at the
    // activity.
    this.target = null;

    target.toolbar = null;
    target.tv_folder_name = null;
    target.iv_tag = null;
    target.tv_tags = null;
    target.cv_add_attachments = null;
    target.rv_attachments_photos = null;
    target.rv_attachments_docs = null;
    target.attachments_label = null;

    // Removing the listener stops the card's click handler from keeping the activity reachable
    // after unbinding.
    addAttachmentsView.setOnClickListener(null);
    addAttachmentsView = null;
  }
}
