/*
 * Finds the students screen's views in the given root and assigns them to the fragment's fields.
 * If a required view is missing, it fails at once with an exception naming the field. The floating
 * share button and the share frame also get debounced click listeners that call the fragment's
 * handlers. unbind clears every field and both listeners, and it may run only once.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import co.valmera.app.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the students list's view fields and its two WhatsApp share clicks; unbind() reverses this.
 */
public class StudentsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind finds null and throws.
   */
  public StudentsFragment target;

  /**
   * Kept so that unbind can still reach the view to remove its listener after the fragment's own
   * field is cleared.
   */
  public View fabWpShareView;

  public View shareWhatsappView;

  public StudentsFragment_ViewBinding(final StudentsFragment target, View source) {
    this.target = target;

    // Reused for the two views that need both a field and a click listener.
    View view;
    target.rv_students = Utils.findRequiredViewAsType(source, R.id.rv_students, "field 'rv_students'", RecyclerView.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.ll_no_students = Utils.findRequiredViewAsType(source, R.id.ll_no_students, "field 'll_no_students'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tv_empty_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_msg, "field 'tv_empty_msg'", TextView.class);
    target.tv_empty_sub_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_sub_msg, "field 'tv_empty_sub_msg'", TextView.class);
    // Found as a plain View first so the same reference can take the listener; castView then
    // checks that it is a FloatingActionButton.
    view = Utils.findRequiredView(source, R.id.fab_wp_share, "field 'fabWPShare' and method 'setFabWPShare'");
    target.fabWPShare = Utils.castView(view, R.id.fab_wp_share, "field 'fabWPShare'", FloatingActionButton.class);
    fabWpShareView = view;
    // The debouncing listener drops clicks that come right after one it has just handled, so a
    // quick double tap runs setFabWPShare once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setFabWPShare();
      }
    });
    target.tvShareWp = Utils.findRequiredViewAsType(source, R.id.tv_share_wp, "field 'tvShareWp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share_whatsapp_fl, "field 'shareWhatsappFL' and method 'setShareWhatsappFL'");
    target.shareWhatsappFL = Utils.castView(view, R.id.share_whatsapp_fl, "field 'shareWhatsappFL'", FrameLayout.class);
    shareWhatsappView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setShareWhatsappFL();
      }
    });
    target.search_layout = Utils.findRequiredView(source, R.id.search_layout, "field 'search_layout'");
  }

  @Override
  public void unbind() {
    StudentsFragment target = this.target;
    // Guards against a second unbind, which would otherwise clear fields a later binding set.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_students = null;
    target.swipe_refresh_layout = null;
    target.ll_no_students = null;
    target.progressBar = null;
    target.tv_empty_msg = null;
    target.tv_empty_sub_msg = null;
    target.fabWPShare = null;
    target.tvShareWp = null;
    target.shareWhatsappFL = null;
    target.search_layout = null;

    // Removing the listeners stops the views from holding on to the unbound fragment through their
    // click handlers.
    fabWpShareView.setOnClickListener(null);
    fabWpShareView = null;
    shareWhatsappView.setOnClickListener(null);
    shareWhatsappView = null;
  }
}
