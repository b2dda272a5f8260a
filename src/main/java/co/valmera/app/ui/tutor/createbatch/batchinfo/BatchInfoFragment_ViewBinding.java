/*
 * Connects a BatchInfoFragment to its layout. The constructor finds each required view in source,
 * stores the widgets in the fragment's fields, and links seven clickable views to the fragment's
 * handlers through debouncing listeners. unbind undoes this: it clears the fragment's fields,
 * removes the listeners and drops its own references, and it may run only once. The fragment
 * should call unbind when its views are torn down, or its fields keep pointing at views of a
 * layout that is gone.
 */
package co.valmera.app.ui.tutor.createbatch.batchinfo;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

public class BatchInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that is how a second unbind is detected.
   */
  public BatchInfoFragment target;

  /**
   * These keep the clicked views so that unbind can remove their listeners; only b_done is also
   * stored on the fragment.
   */
  public View bDoneView;
  public View et_enter_batch_nameView;
  public View ll_enter_batch_codeView;
  public View ll_select_dateView;
  public View ll_select_categoryView;
  public View ll_select_courseView;
  public View ll_select_subjectView;

  public BatchInfoFragment_ViewBinding(final BatchInfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given class; the quoted text names the field in that error message.
    target.et_batch_name = Utils.findRequiredViewAsType(source, R.id.et_batch_name, "field 'et_batch_name'", EditText.class);
    target.et_batch_code = Utils.findRequiredViewAsType(source, R.id.et_batch_code, "field 'et_batch_code'", EditText.class);
    target.iv_tick = Utils.findRequiredViewAsType(source, R.id.iv_tick, "field 'iv_tick'", ImageView.class);
    target.rl_progress_bar_batch_code = Utils.findRequiredViewAsType(source, R.id.rl_progress_bar_batch_code, "field 'rl_progress_bar_batch_code'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tv_batch_create_date = Utils.findRequiredViewAsType(source, R.id.tv_batch_create_date, "field 'tv_batch_create_date'", TextView.class);
    target.tv_select_category = Utils.findRequiredViewAsType(source, R.id.tv_select_category, "field 'tv_select_category'", TextView.class);
    target.tv_select_course = Utils.findRequiredViewAsType(source, R.id.tv_select_course, "field 'tv_select_course'", TextView.class);
    target.tv_select_subject = Utils.findRequiredViewAsType(source, R.id.tv_select_subject, "field 'tv_select_subject'", TextView.class);
    target.ll_categories = Utils.findRequiredViewAsType(source, R.id.ll_categories, "field 'll_categories'", LinearLayout.class);
    target.ll_subjects = Utils.findRequiredViewAsType(source, R.id.ll_subjects, "field 'll_subjects'", LinearLayout.class);
    target.ll_course = Utils.findRequiredViewAsType(source, R.id.ll_course, "field 'll_course'", LinearLayout.class);
    // b_done is both a field and a click target, so the view is found once, cast into the field,
    // and also kept in bDoneView.
    view = Utils.findRequiredView(source, R.id.b_done, "field 'b_done' and method 'onSubmitClicked'");
    target.b_done = Utils.castView(view, R.id.b_done, "field 'b_done'", Button.class);
    bDoneView = view;
    // DebouncingOnClickListener ignores further clicks, on this and the other bound views, until
    // the main thread has handled its next posted task, so a quick double tap on Done calls
    // onSubmitClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClicked();
      }
    });
    // This view gets a click handler but no fragment field here, so et_enter_batch_nameView is the
    // binding's only hold on it.
    view = Utils.findRequiredView(source, R.id.et_enter_batch_name, "method 'onEnterBatchNameClicked'");
    et_enter_batch_nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnterBatchNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_enter_batch_code, "method 'onEnterBatchCodeClicked'");
    ll_enter_batch_codeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnterBatchCodeClicked();
      }
    });
    // Like every row here, the date row is required, so a layout without it fails when the binding
    // is built, not when the row is tapped.
    view = Utils.findRequiredView(source, R.id.ll_select_date, "method 'onSelectBatchCreationClicked'");
    ll_select_dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectBatchCreationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_category, "method 'onSelectCategoryClicked'");
    ll_select_categoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCategoryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_course, "method 'onSelectCourseClicked'");
    ll_select_courseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCourseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_subject, "method 'onSelectSubjectClicked'");
    ll_select_subjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectSubjectClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BatchInfoFragment target = this.target;
    // A repeated unbind throws instead of quietly doing nothing, and target is cleared before any
    // other field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops it from holding views of a destroyed layout.
    target.et_batch_name = null;
    target.et_batch_code = null;
    target.iv_tick = null;
    target.rl_progress_bar_batch_code = null;
    target.progressBar = null;
    target.tv_batch_create_date = null;
    target.tv_select_category = null;
    target.tv_select_course = null;
    target.tv_select_subject = null;
    target.ll_categories = null;
    target.ll_subjects = null;
    target.ll_course = null;
    target.b_done = null;

    // Each listener refers to the fragment, so it is removed before the view reference is dropped.
    bDoneView.setOnClickListener(null);
    bDoneView = null;
    et_enter_batch_nameView.setOnClickListener(null);
    et_enter_batch_nameView = null;
    ll_enter_batch_codeView.setOnClickListener(null);
    ll_enter_batch_codeView = null;
    ll_select_dateView.setOnClickListener(null);
    ll_select_dateView = null;
    ll_select_categoryView.setOnClickListener(null);
    ll_select_categoryView = null;
    ll_select_courseView.setOnClickListener(null);
    ll_select_courseView = null;
    ll_select_subjectView.setOnClickListener(null);
    ll_select_subjectView = null;
  }
}
