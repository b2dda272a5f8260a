/*
 * Wires the views of a homework detail screen into fields of the given HomeworkDetailActivity, and
 * sends taps on nine of them to the activity's handler methods through ButterKnife's
 * DebouncingOnClickListener. The constructor looks up every view once inside `source` and casts
 * each to its field's type; these lookups use ButterKnife's required-view helpers, so a missing id
 * stops construction instead of leaving a null field. Every view that gets a click handler is also
 * kept in a field of this object, so unbind can detach its listener later. Call unbind at most
 * once after construction: it nulls the activity's view fields and clears the listeners, and a
 * second call throws IllegalStateException.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.kconcept.R;

import com.google.android.material.appbar.AppBarLayout;

public class HomeworkDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind runs. unbind then sets it to null, and that null is how a
   * repeated unbind call is detected.
   */
  public HomeworkDetailActivity target;

  /**
   * This field and the eight after it hold the raw views that received click listeners. unbind
   * uses them to detach the listeners, because the activity's own fields are nulled before the
   * listeners are removed.
   */
  public View viewEditStatus;

  public View viewViewDetails;

  public View viewHideDetails;

  public View viewReadMore;

  public View viewReadLess;

  public View viewAttachmentViewLess;

  public View viewAttachmentViewMore;

  public View viewFilter;

  public View viewSearch;

  public HomeworkDetailActivity_ViewBinding(final HomeworkDetailActivity target, View source) {
    this.target = target;

    View view;
    // Ids written without a package prefix come from the imported co.valmera.kconcept.R, and the
    // others are qualified with co.valmera.app.R. Both resource classes must therefore define the
    // ids used here. The quoted text only labels the field in the exception message when the
    // lookup fails.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Clickable views take two steps. The untyped View is fetched first so it can carry the
    // listener, then it is cast for the field. The description names both the field and the
    // handler, so an error points at either binding.
    view = Utils.findRequiredView(source, co.valmera.app.R.id.btn_edit_status, "field 'btn_edit_status' and method 'onEditStatusClicked'");
    target.btn_edit_status = Utils.castView(view, co.valmera.app.R.id.btn_edit_status, "field 'btn_edit_status'", Button.class);
    viewEditStatus = view;
    // The anonymous listener captures the final `target`, so a tap always calls the activity
    // passed to the constructor. unbind removes the listener, so no handler runs once the bindings
    // are cleared.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditStatusClicked();
      }
    });
    target.tvHomeworkTopic = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvHomeworkTopic, "field 'tvHomeworkTopic'", TextView.class);
    target.tvHomeworkTutor = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvHomeworkTutor, "field 'tvHomeworkTutor'", TextView.class);
    target.tvHomeworkDateTime = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvHomeworkDateTime, "field 'tvHomeworkDateTime'", TextView.class);
    target.tvHomeworkStatus = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvHomeworkStatus, "field 'tvHomeworkStatus'", TextView.class);
    // The view-details and hide-details rows each get their own handler. Which one the user can
    // tap depends on visibility that the activity manages, not on anything here.
    view = Utils.findRequiredView(source, co.valmera.app.R.id.rlViewDetails, "field 'rlViewDetails' and method 'onViewDetailsClicked'");
    target.rlViewDetails = Utils.castView(view, co.valmera.app.R.id.rlViewDetails, "field 'rlViewDetails'", RelativeLayout.class);
    viewViewDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewDetailsClicked();
      }
    });
    view = Utils.findRequiredView(source, co.valmera.app.R.id.rlHideDetails, "field 'rlHideDetails' and method 'onHideDetailsClicked'");
    target.rlHideDetails = Utils.castView(view, co.valmera.app.R.id.rlHideDetails, "field 'rlHideDetails'", RelativeLayout.class);
    viewHideDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHideDetailsClicked();
      }
    });
    target.ll_notes = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_notes, "field 'll_notes'", LinearLayout.class);
    target.tv_notes = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_notes, "field 'tv_notes'", TextView.class);
    // The read-more and read-less texts come in a pair, and each is bound to a separate handler,
    // onReadMoreClicked and onReadLessClicked.
    view = Utils.findRequiredView(source, R.id.tv_read_more, "field 'tv_read_more' and method 'onReadMoreClicked'");
    target.tv_read_more = Utils.castView(view, R.id.tv_read_more, "field 'tv_read_more'", TextView.class);
    viewReadMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReadMoreClicked();
      }
    });
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_read_less, "field 'tv_read_less' and method 'onReadLessClicked'");
    target.tv_read_less = Utils.castView(view, co.valmera.app.R.id.tv_read_less, "field 'tv_read_less'", TextView.class);
    viewReadLess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReadLessClicked();
      }
    });
    target.llDetails = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.llDetails, "field 'llDetails'", LinearLayout.class);
    target.ll_attachments = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_attachments, "field 'll_attachments'", LinearLayout.class);
    target.tv_attachment_heading = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_attachment_heading, "field 'tv_attachment_heading'", TextView.class);
    // The attachment view-less and view-more texts follow the same pattern. Each tap goes to its
    // own handler on the activity.
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_attachment_view_less, "field 'tv_attachment_view_less' and method 'onAttachmentViewLessClicked'");
    target.tv_attachment_view_less = Utils.castView(view, co.valmera.app.R.id.tv_attachment_view_less, "field 'tv_attachment_view_less'", TextView.class);
    viewAttachmentViewLess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachmentViewLessClicked();
      }
    });
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_attachment_view_more, "field 'tv_attachment_view_more' and method 'onAttachmentViewMoreClicked'");
    target.tv_attachment_view_more = Utils.castView(view, co.valmera.app.R.id.tv_attachment_view_more, "field 'tv_attachment_view_more'", TextView.class);
    viewAttachmentViewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachmentViewMoreClicked();
      }
    });
    target.tv_students_heading = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_students_heading, "field 'tv_students_heading'", TextView.class);
    target.rv_attachements = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_attachements, "field 'rv_attachements'", RecyclerView.class);
    target.rv_hw_status = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_hw_status, "field 'rv_hw_status'", RecyclerView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.iv_filter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
    // dot_view is stored as a plain View with no cast, so any widget type in the layout is
    // accepted for it.
    target.dot_view = Utils.findRequiredView(source, R.id.dot_view, "field 'dot_view'");
    // A tap on the tvFilter text calls onStatusClicked; no handler named after the filter exists.
    // The iv_filter image bound just above gets no listener.
    view = Utils.findRequiredView(source, R.id.tvFilter, "field 'tvFilter' and method 'onStatusClicked'");
    target.tvFilter = Utils.castView(view, R.id.tvFilter, "field 'tvFilter'", TextView.class);
    viewFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStatusClicked();
      }
    });
    // The field horizontalView is filled from the layout id view2, so the field name and the id
    // differ.
    target.horizontalView = Utils.findRequiredView(source, co.valmera.app.R.id.view2, "field 'horizontalView'");
    target.tvLateSubmission = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvLateSubmission, "field 'tvLateSubmission'", TextView.class);
    // search_view must be the androidx.appcompat SearchView. A framework SearchView with the same
    // id would fail the cast.
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.rl_head = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rl_head, "field 'rl_head'", ConstraintLayout.class);
    target.ll_no_data = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'll_no_data'", LinearLayout.class);
    // Taps on the whole layout_search container go to onSearchClicked. tv_search and search_view
    // inside it get no listener of their own here.
    view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
    target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClicked();
      }
    });
    target.ll_hint = Utils.findRequiredViewAsType(source, R.id.ll_hint, "field 'll_hint'", LinearLayout.class);
    // ll_edit_status is cast to CardView, so the layout must declare a CardView or a subclass for
    // that id.
    target.ll_edit_status = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_edit_status, "field 'll_edit_status'", CardView.class);
  }

  @Override
  public void unbind() {
    // The activity is copied into a local so its fields can still be cleared after this.target is
    // set to null.
    HomeworkDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // this.target is cleared before any other work, so a second unbind call fails the guard above
    // even if the field clearing below throws.
    this.target = null;

    // Nulling each view field releases the activity's references to the old view tree. Any code in
    // the activity that reads these fields after unbind gets null.
    target.toolbar = null;
    target.btn_edit_status = null;
    target.tvHomeworkTopic = null;
    target.tvHomeworkTutor = null;
    target.tvHomeworkDateTime = null;
    target.tvHomeworkStatus = null;
    target.rlViewDetails = null;
    target.rlHideDetails = null;
    target.ll_notes = null;
    target.tv_notes = null;
    target.tv_read_more = null;
    target.tv_read_less = null;
    target.llDetails = null;
    target.ll_attachments = null;
    target.tv_attachment_heading = null;
    target.tv_attachment_view_less = null;
    target.tv_attachment_view_more = null;
    target.tv_students_heading = null;
    target.rv_attachements = null;
    target.rv_hw_status = null;
    target.appBarLayout = null;
    target.iv_filter = null;
    target.dot_view = null;
    target.tvFilter = null;
    target.horizontalView = null;
    target.tvLateSubmission = null;
    target.search_view = null;
    target.tv_search = null;
    target.rl_head = null;
    target.ll_no_data = null;
    target.layout_search = null;
    target.ll_hint = null;
    target.ll_edit_status = null;

    // Each stored view is dereferenced without a null check. This holds because the constructor's
    // required lookups never store null, and the guard ensures this block runs only once. Removing
    // the listeners also drops the anonymous objects that point back at the activity.
    viewEditStatus.setOnClickListener(null);
    viewEditStatus = null;
    viewViewDetails.setOnClickListener(null);
    viewViewDetails = null;
    viewHideDetails.setOnClickListener(null);
    viewHideDetails = null;
    viewReadMore.setOnClickListener(null);
    viewReadMore = null;
    viewReadLess.setOnClickListener(null);
    viewReadLess = null;
    viewAttachmentViewLess.setOnClickListener(null);
    viewAttachmentViewLess = null;
    viewAttachmentViewMore.setOnClickListener(null);
    viewAttachmentViewMore = null;
    viewFilter.setOnClickListener(null);
    viewFilter = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
  }
}
