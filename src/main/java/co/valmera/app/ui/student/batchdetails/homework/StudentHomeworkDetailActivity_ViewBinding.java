/*
 * Binds the homework detail screen's widgets to views found under a layout root and later tears
 * the binding down. The constructor looks up every view by resource ID, stores each into a field
 * of the activity, and gives fourteen clickable views debounced listeners that forward taps to the
 * activity's read-more and read-less, attachment view-more and view-less, answer add, edit and
 * cancel, answer view-more and view-less, and submit handlers. Those fourteen views are also kept
 * as fields of this object. Unbind, which may run only once and only after construction, nulls
 * every activity field and then uses these fields to detach the listeners.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.kconcept.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * The target is non-null while the binding is live and null after unbind; each View field below
 * mirrors one activity widget that has a click handler.
 */
public class StudentHomeworkDetailActivity_ViewBinding implements Unbinder {
  public StudentHomeworkDetailActivity target;

  /**
   * Each of these View fields holds the same instance as the matching activity field. That lets
   * unbind remove listeners even after the activity's references have been cleared.
   */
  public View readMoreView;

  public View readLessView;

  public View remarksReadLessView;

  public View remarksReadMoreView;

  public View attachmentViewLessView;

  public View attachmentViewMoreView;

  public View remarksAttachmentViewLessView;

  public View remarksAttachmentViewMoreView;

  public View answersAddView;

  public View answersEditView;

  public View answersCancelView;

  public View answersViewMoreView;

  public View answersViewLessView;

  public View submitView;

  public StudentHomeworkDetailActivity_ViewBinding(StudentHomeworkDetailActivity target,
      View source) {
    // From here every lookup is required, so a missing ID or a view of the wrong type throws
    // IllegalStateException with the quoted field name, and nothing after that lookup gets bound.
    this.target = target;

    // Lookups mix co.valmera.kconcept.R and co.valmera.app.R IDs. Each ID must exist in the
    // class named at its own lookup, and both must match views in the layout behind source.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_homework_name = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_homework_name, "field 'tv_homework_name'", TextView.class);
    target.tv_submissions = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_submissions, "field 'tv_submissions'", TextView.class);
    target.tv_hw_status = Utils.findRequiredViewAsType(source, R.id.tv_hw_status, "field 'tv_hw_status'", TextView.class);
    target.tv_assignee_name = Utils.findRequiredViewAsType(source, R.id.tv_assignee_name, "field 'tv_assignee_name'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_submitted_on = Utils.findRequiredViewAsType(source, R.id.tv_submitted_on, "field 'tv_submitted_on'", TextView.class);
    target.ll_submitted_on = Utils.findRequiredViewAsType(source, R.id.ll_submitted_on, "field 'll_submitted_on'", LinearLayout.class);
    target.ll_notes = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_notes, "field 'll_notes'", LinearLayout.class);
    target.tv_notes = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_notes, "field 'tv_notes'", TextView.class);
    // One local is reused for each clickable view; it must be assigned to both the activity field
    // and this object's field before its listener is set, or unbind would have nothing to detach.
    View view;
    // This message names both the field and the handler, so a missing tv_read_more reports which
    // method depended on it.
    view = Utils.findRequiredView(source, R.id.tv_read_more, "field 'tv_read_more' and method 'onReadMoreClicked'");
    target.tv_read_more = Utils.castView(view, R.id.tv_read_more, "field 'tv_read_more'", TextView.class);
    readMoreView = view;
    // Each listener captures target, so while it is attached the view keeps the activity
    // reachable; debouncing drops a second tap that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReadMoreClicked();
      }
    });
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_read_less, "field 'tv_read_less' and method 'onReadLessClicked'");
    target.tv_read_less = Utils.castView(view, co.valmera.app.R.id.tv_read_less, "field 'tv_read_less'", TextView.class);
    readLessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReadLessClicked();
      }
    });
    // Remark text widgets are plain lookups with no handlers, so unbind only nulls them.
    target.ll_remarks_text = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_remarks_text, "field 'll_remarks_text'", LinearLayout.class);
    target.tv_remarks = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_remarks, "field 'tv_remarks'", TextView.class);
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_remarks_read_less, "field 'tv_remarks_read_less' and method 'onRemarksReadLessClicked'");
    target.tv_remarks_read_less = Utils.castView(view, co.valmera.app.R.id.tv_remarks_read_less, "field 'tv_remarks_read_less'", TextView.class);
    remarksReadLessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemarksReadLessClicked();
      }
    });
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_remarks_read_more, "field 'tv_remarks_read_more' and method 'onRemarksReadMoreClicked'");
    target.tv_remarks_read_more = Utils.castView(view, co.valmera.app.R.id.tv_remarks_read_more, "field 'tv_remarks_read_more'", TextView.class);
    remarksReadMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemarksReadMoreClicked();
      }
    });
    target.ll_attachments = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_attachments, "field 'll_attachments'", LinearLayout.class);
    target.tv_attachment_heading = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_attachment_heading, "field 'tv_attachment_heading'", TextView.class);
    // The attachment, remark and answer toggles below follow the same pattern: find, cast, record
    // in a field here, then attach a listener that calls one activity method.
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_attachment_view_less, "field 'tv_attachment_view_less' and method 'onAttachmentViewLessClicked'");
    target.tv_attachment_view_less = Utils.castView(view, co.valmera.app.R.id.tv_attachment_view_less, "field 'tv_attachment_view_less'", TextView.class);
    attachmentViewLessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachmentViewLessClicked();
      }
    });
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_attachment_view_more, "field 'tv_attachment_view_more' and method 'onAttachmentViewMoreClicked'");
    target.tv_attachment_view_more = Utils.castView(view, co.valmera.app.R.id.tv_attachment_view_more, "field 'tv_attachment_view_more'", TextView.class);
    attachmentViewMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachmentViewMoreClicked();
      }
    });
    target.rv_questions = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_questions, "field 'rv_questions'", RecyclerView.class);
    target.ll_remarks_attachments = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_remarks_attachments, "field 'll_remarks_attachments'", LinearLayout.class);
    target.tv_remarks_attachment_heading = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_remarks_attachment_heading, "field 'tv_remarks_attachment_heading'", TextView.class);
    // The remarks-attachment toggles call onRemarksViewLessClicked and onRemarksViewMoreClicked,
    // not the remark-text handlers bound above, so the two remark sections toggle through separate
    // methods.
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_remarks_attachment_view_less, "field 'tv_remarks_attachment_view_less' and method 'onRemarksViewLessClicked'");
    target.tv_remarks_attachment_view_less = Utils.castView(view, co.valmera.app.R.id.tv_remarks_attachment_view_less, "field 'tv_remarks_attachment_view_less'", TextView.class);
    remarksAttachmentViewLessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemarksViewLessClicked();
      }
    });
    view = Utils.findRequiredView(source, co.valmera.app.R.id.tv_remarks_attachment_view_more, "field 'tv_remarks_attachment_view_more' and method 'onRemarksViewMoreClicked'");
    target.tv_remarks_attachment_view_more = Utils.castView(view, co.valmera.app.R.id.tv_remarks_attachment_view_more, "field 'tv_remarks_attachment_view_more'", TextView.class);
    remarksAttachmentViewMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemarksViewMoreClicked();
      }
    });
    target.rv_remarks = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_remarks, "field 'rv_remarks'", RecyclerView.class);
    // The handler is OnAnswerAddClicked with a capital O, and the call below must match the
    // activity's method name exactly.
    view = Utils.findRequiredView(source, co.valmera.app.R.id.ll_answers_add, "field 'll_answers_add' and method 'OnAnswerAddClicked'");
    target.ll_answers_add = Utils.castView(view, co.valmera.app.R.id.ll_answers_add, "field 'll_answers_add'", LinearLayout.class);
    answersAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnAnswerAddClicked();
      }
    });
    // Edit and cancel are separate views with separate handlers, and each is recorded here so its
    // listener can be removed.
    view = Utils.findRequiredView(source, co.valmera.app.R.id.ll_answers_edit, "field 'll_answers_edit' and method 'onEditAnswersClicked'");
    target.ll_answers_edit = Utils.castView(view, co.valmera.app.R.id.ll_answers_edit, "field 'll_answers_edit'", LinearLayout.class);
    answersEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditAnswersClicked();
      }
    });
    view = Utils.findRequiredView(source, co.valmera.app.R.id.ll_answers_cancel, "field 'll_answers_cancel' and method 'onCancelEditAnswersClicked'");
    target.ll_answers_cancel = Utils.castView(view, co.valmera.app.R.id.ll_answers_cancel, "field 'll_answers_cancel'", LinearLayout.class);
    answersCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelEditAnswersClicked();
      }
    });
    target.tv_answers_heading = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_answers_heading, "field 'tv_answers_heading'", TextView.class);
    target.tv_answers_closed = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_answers_closed, "field 'tv_answers_closed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_answers_view_more, "field 'tv_answers_view_more' and method 'onAnswersViewMoreClicked'");
    target.tv_answers_view_more = Utils.castView(view, R.id.tv_answers_view_more, "field 'tv_answers_view_more'", TextView.class);
    answersViewMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAnswersViewMoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_answers_view_less, "field 'tv_answers_view_less' and method 'onAnswersViewLessClicked'");
    target.tv_answers_view_less = Utils.castView(view, R.id.tv_answers_view_less, "field 'tv_answers_view_less'", TextView.class);
    answersViewLessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAnswersViewLessClicked();
      }
    });
    // The three answer lists and the answer widgets beside them are bound without listeners; only
    // the toggles and the submit button take clicks.
    target.rv_answers_photos = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_answers_photos, "field 'rv_answers_photos'", RecyclerView.class);
    target.rv_answers = Utils.findRequiredViewAsType(source, R.id.rv_answers, "field 'rv_answers'", RecyclerView.class);
    target.rv_answers_audio = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_answers_audio, "field 'rv_answers_audio'", RecyclerView.class);
    target.ll_btn_submit = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_btn_submit, "field 'll_btn_submit'", LinearLayout.class);
    // The button is cast to Button, while its container ll_btn_submit is a LinearLayout bound
    // separately without a handler.
    view = Utils.findRequiredView(source, co.valmera.app.R.id.b_submit, "field 'b_submit' and method 'onSubmitClicked'");
    target.b_submit = Utils.castView(view, co.valmera.app.R.id.b_submit, "field 'b_submit'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClicked();
      }
    });
    // These last lookups complete the activity fields; nothing after them is bound, so unbind has
    // exactly these fields and the fourteen click views to clear.
    target.ll_talk = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_talk, "field 'll_talk'", LinearLayout.class);
    target.tv_talk = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_talk, "field 'tv_talk'", TextView.class);
  }

  @Override
  public void unbind() {
    StudentHomeworkDetailActivity target = this.target;
    // Reading target into a local and nulling the field before clearing makes a repeated unbind
    // throw here instead of touching already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every activity field set in the constructor is nulled, so the activity holds no view
    // references once the binding is cleared.
    target.toolbar = null;
    target.tv_homework_name = null;
    target.tv_submissions = null;
    target.tv_hw_status = null;
    target.tv_assignee_name = null;
    target.tv_time = null;
    target.tv_submitted_on = null;
    target.ll_submitted_on = null;
    target.ll_notes = null;
    target.tv_notes = null;
    target.tv_read_more = null;
    target.tv_read_less = null;
    target.ll_remarks_text = null;
    target.tv_remarks = null;
    target.tv_remarks_read_less = null;
    target.tv_remarks_read_more = null;
    target.ll_attachments = null;
    target.tv_attachment_heading = null;
    target.tv_attachment_view_less = null;
    target.tv_attachment_view_more = null;
    target.rv_questions = null;
    target.ll_remarks_attachments = null;
    target.tv_remarks_attachment_heading = null;
    target.tv_remarks_attachment_view_less = null;
    target.tv_remarks_attachment_view_more = null;
    target.rv_remarks = null;
    target.ll_answers_add = null;
    target.ll_answers_edit = null;
    target.ll_answers_cancel = null;
    target.tv_answers_heading = null;
    target.tv_answers_closed = null;
    target.tv_answers_view_more = null;
    target.tv_answers_view_less = null;
    target.rv_answers_photos = null;
    target.rv_answers = null;
    target.rv_answers_audio = null;
    target.ll_btn_submit = null;
    target.b_submit = null;
    target.ll_talk = null;
    target.tv_talk = null;

    // Listeners are removed through this object's own View fields, which are still set at this
    // point; each view's listener is cleared before the field is nulled, and that drops the view's
    // link back to the activity.
    readMoreView.setOnClickListener(null);
    readMoreView = null;
    readLessView.setOnClickListener(null);
    readLessView = null;
    remarksReadLessView.setOnClickListener(null);
    remarksReadLessView = null;
    remarksReadMoreView.setOnClickListener(null);
    remarksReadMoreView = null;
    attachmentViewLessView.setOnClickListener(null);
    attachmentViewLessView = null;
    attachmentViewMoreView.setOnClickListener(null);
    attachmentViewMoreView = null;
    remarksAttachmentViewLessView.setOnClickListener(null);
    remarksAttachmentViewLessView = null;
    remarksAttachmentViewMoreView.setOnClickListener(null);
    remarksAttachmentViewMoreView = null;
    answersAddView.setOnClickListener(null);
    answersAddView = null;
    answersEditView.setOnClickListener(null);
    answersEditView = null;
    answersCancelView.setOnClickListener(null);
    answersCancelView = null;
    answersViewMoreView.setOnClickListener(null);
    answersViewMoreView = null;
    answersViewLessView.setOnClickListener(null);
    answersViewLessView = null;
    // Submit is the last clickable view to be released, after which this object holds no views and
    // no target.
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
