/*
 * Shows one homework, fetched by id through the presenter: title, tutor, due date, status and
 * submission count, notes and remarks as text that folds to a few lines, and the tutor's files and
 * remark files as lists that fold to a few rows. Answers from the server are split by type into
 * written, photo and audio lists, each with its own HomeworkItemAdapter. Only the written list can
 * be added to, trimmed and submitted, and its loaded state is kept in sentAnswers so a cancelled
 * edit can restore it. setEditing picks the visible answer controls from whether the homework is
 * closed and whether written answers were already sent. A successful submit refetches the
 * homework, which rebuilds every section and leaves edit mode.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.homework.HomeworkDetail;
import co.valmera.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A homework for the student it was given to (PARAM_HOMEWORK_ID): the tutor's notes and files,
 * the tutor's remarks once checked, and the student's answers, which they add, edit and submit
 * while the homework is open.
 */
public class StudentHomeworkDetailActivity extends BaseActivity implements StudentHomeworkView {
    /**
     * The number of lines of notes or remarks shown before read more, and the newline-separated
     * part count above which read more appears.
     */
    private static final int COLLAPSED_LINES = 3;

    @Inject
    public StudentHomeworkPresenter<StudentHomeworkView> presenter;

    public Toolbar toolbar;
    public TextView tv_homework_name;
    public TextView tv_submissions;
    public TextView tv_hw_status;
    public TextView tv_assignee_name;
    public TextView tv_time;
    public TextView tv_submitted_on;
    public LinearLayout ll_submitted_on;
    public LinearLayout ll_notes;
    public TextView tv_notes;
    public TextView tv_read_more;
    public TextView tv_read_less;
    public LinearLayout ll_remarks_text;
    public TextView tv_remarks;
    public TextView tv_remarks_read_less;
    public TextView tv_remarks_read_more;
    public LinearLayout ll_attachments;
    public TextView tv_attachment_heading;
    public TextView tv_attachment_view_less;
    public TextView tv_attachment_view_more;
    public RecyclerView rv_questions;
    public LinearLayout ll_remarks_attachments;
    public TextView tv_remarks_attachment_heading;
    public TextView tv_remarks_attachment_view_less;
    public TextView tv_remarks_attachment_view_more;
    public RecyclerView rv_remarks;
    public LinearLayout ll_answers_add;
    public LinearLayout ll_answers_edit;
    public LinearLayout ll_answers_cancel;
    public TextView tv_answers_heading;
    public TextView tv_answers_closed;
    public TextView tv_answers_view_more;
    public TextView tv_answers_view_less;
    public RecyclerView rv_answers_photos;
    public RecyclerView rv_answers;
    public RecyclerView rv_answers_audio;
    public LinearLayout ll_btn_submit;
    public Button b_submit;
    public LinearLayout ll_talk;
    public TextView tv_talk;

    private int homeworkId;
    private HomeworkDetail homework;
    /**
     * Each list has its own adapter, so expanded and editing states are kept per list.
     */
    private final HomeworkItemAdapter attachmentAdapter = new HomeworkItemAdapter();
    private final HomeworkItemAdapter remarkAdapter = new HomeworkItemAdapter();
    private final HomeworkItemAdapter answerAdapter = new HomeworkItemAdapter();
    private final HomeworkItemAdapter photoAdapter = new HomeworkItemAdapter();
    private final HomeworkItemAdapter audioAdapter = new HomeworkItemAdapter();
    /** The answers as last sent, to go back to when an edit is cancelled. */
    private final List<HomeworkDetail.Item> sentAnswers = new ArrayList<>();
    /**
     * Holds the value last passed to setEditing, which is the only place that sets it.
     */
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_homework_detail);
        setUnBinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.attachView(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // -1 stands for a missing extra; the screen then shows an error and closes before any list
        // is set up or anything is fetched.
        homeworkId = getIntent().getIntExtra("PARAM_HOMEWORK_ID", -1);
        if (homeworkId == -1) {
            showErrorMessage(R.string.error_loading_data);
            finish();
            return;
        }
        setUp(rv_questions, attachmentAdapter);
        setUp(rv_remarks, remarkAdapter);
        setUp(rv_answers, answerAdapter);
        setUp(rv_answers_photos, photoAdapter);
        setUp(rv_answers_audio, audioAdapter);
        // The fetch runs asynchronously; all homework content is filled in later by
        // onHomeworkLoaded.
        presenter.fetchHomework(homeworkId);
    }

    private void setUp(RecyclerView list, HomeworkItemAdapter adapter) {
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onHomeworkLoaded(HomeworkDetail homework) {
        this.homework = homework;
        getSupportActionBar().setTitle(R.string.homework);
        tv_homework_name.setText(homework.getName());
        tv_assignee_name.setText(getString(R.string.by_person, homework.getTutorName()));
        tv_time.setText(getString(R.string.due_on_x, homework.getDueDate()));
        tv_hw_status.setText(homework.getStatus());
        tv_submissions.setText(getString(R.string.x_of_y_submitted, homework.getSubmissions(), homework.getTotalStudents()));
        // Only a null submitted-on value hides the row; an empty string would still show it.
        ll_submitted_on.setVisibility(homework.getSubmittedOn() == null ? View.GONE : View.VISIBLE);
        tv_submitted_on.setText(homework.getSubmittedOn());

        showText(ll_notes, tv_notes, tv_read_more, tv_read_less, homework.getNotes());
        showText(ll_remarks_text, tv_remarks, tv_remarks_read_more, tv_remarks_read_less, homework.getRemarks());
        showFiles(ll_attachments, attachmentAdapter, tv_attachment_view_more, tv_attachment_view_less, homework.getAttachments());
        showFiles(ll_remarks_attachments, remarkAdapter, tv_remarks_attachment_view_more, tv_remarks_attachment_view_less,
                homework.getRemarkAttachments());

        List<HomeworkDetail.Item> written = new ArrayList<>();
        List<HomeworkDetail.Item> photos = new ArrayList<>();
        List<HomeworkDetail.Item> audio = new ArrayList<>();
        // Answers of type "photo" go to photos and "audio" to audio; any other type, including
        // null, counts as a written answer.
        for (HomeworkDetail.Item answer : homework.getAnswers()) {
            ("photo".equals(answer.getType()) ? photos : "audio".equals(answer.getType()) ? audio : written).add(answer);
        }
        // Only written answers are remembered as sent, so photo or audio answers alone still count
        // as nothing sent in setEditing.
        sentAnswers.clear();
        sentAnswers.addAll(written);
        // setItems copies the list, so removals made in the adapter leave sentAnswers as loaded.
        answerAdapter.setItems(written);
        photoAdapter.setItems(photos);
        audioAdapter.setItems(audio);
        rv_answers_photos.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
        rv_answers_audio.setVisibility(audio.isEmpty() ? View.GONE : View.VISIBLE);
        // Called last so that the answer controls are decided from the new homework and the new
        // sentAnswers.
        setEditing(false);
    }

    /**
     * The text in a few lines, with read more when it runs longer.
     */
    private void showText(View container, TextView text, TextView more, TextView less, String value) {
        // Null or empty text hides the whole block.
        container.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        text.setText(value);
        text.setMaxLines(COLLAPSED_LINES);
        less.setVisibility(View.GONE);
        // Read more depends on newline-separated parts, not on displayed lines: "a\nb\nc\nd"
        // splits into 4 parts and shows it, while text with no newline is 1 part and never shows
        // it.
        more.setVisibility(value != null && value.split("\n").length > COLLAPSED_LINES ? View.VISIBLE : View.GONE);
    }

    private void expandText(TextView text, TextView more, TextView less, boolean expand) {
        // Integer.MAX_VALUE removes the line limit.
        text.setMaxLines(expand ? Integer.MAX_VALUE : COLLAPSED_LINES);
        more.setVisibility(expand ? View.GONE : View.VISIBLE);
        less.setVisibility(expand ? View.VISIBLE : View.GONE);
    }

    private void showFiles(View container, HomeworkItemAdapter adapter, TextView more, TextView less,
                           List<HomeworkDetail.Item> files) {
        container.setVisibility(files.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.setItems(files);
        // Each newly loaded list starts collapsed.
        expandList(adapter, more, less, false);
    }

    private void expandList(HomeworkItemAdapter adapter, TextView more, TextView less, boolean expand) {
        adapter.setExpanded(expand);
        // Neither toggle shows when every item fits in the collapsed rows, that is, with 2 items
        // or fewer.
        more.setVisibility(!expand && adapter.hasMore() ? View.VISIBLE : View.GONE);
        less.setVisibility(expand && adapter.hasMore() ? View.VISIBLE : View.GONE);
    }

    /**
     * While the homework is open the student adds answers; once they have sent some, they edit
     * them (remove, add) and send again, or cancel back to what was sent.
     */
    private void setEditing(boolean editing) {
        this.editing = editing;
        // A homework that has not loaded yet counts as closed, so the closed notice shows and no
        // answer controls do.
        boolean open = homework != null && !homework.isClosed();
        boolean sent = !sentAnswers.isEmpty();
        tv_answers_closed.setVisibility(open ? View.GONE : View.VISIBLE);
        // With the homework open: if nothing has been sent, add and submit show; if answers were
        // sent and no edit is in progress, only edit shows; while editing, add, cancel and submit
        // show.
        ll_answers_add.setVisibility(open && (editing || !sent) ? View.VISIBLE : View.GONE);
        ll_answers_edit.setVisibility(open && sent && !editing ? View.VISIBLE : View.GONE);
        ll_answers_cancel.setVisibility(open && editing ? View.VISIBLE : View.GONE);
        ll_btn_submit.setVisibility(open && (editing || !sent) ? View.VISIBLE : View.GONE);
        answerAdapter.setEditing(editing);
        // Editing expands the answer list so that every removable row is visible; leaving edit
        // mode folds it again.
        expandList(answerAdapter, tv_answers_view_more, tv_answers_view_less, editing);
        // The talk row shows whenever the remarks are non-null, even if they are empty text.
        ll_talk.setVisibility(homework != null && homework.getRemarks() != null ? View.VISIBLE : View.GONE);
        tv_talk.setText(R.string.talk_to_tutor_about_remarks);
    }

    public void onReadMoreClicked() {
        expandText(tv_notes, tv_read_more, tv_read_less, true);
    }

    public void onReadLessClicked() {
        expandText(tv_notes, tv_read_more, tv_read_less, false);
    }

    public void onRemarksReadMoreClicked() {
        expandText(tv_remarks, tv_remarks_read_more, tv_remarks_read_less, true);
    }

    public void onRemarksReadLessClicked() {
        expandText(tv_remarks, tv_remarks_read_more, tv_remarks_read_less, false);
    }

    public void onAttachmentViewMoreClicked() {
        expandList(attachmentAdapter, tv_attachment_view_more, tv_attachment_view_less, true);
    }

    public void onAttachmentViewLessClicked() {
        expandList(attachmentAdapter, tv_attachment_view_more, tv_attachment_view_less, false);
    }

    public void onRemarksViewMoreClicked() {
        expandList(remarkAdapter, tv_remarks_attachment_view_more, tv_remarks_attachment_view_less, true);
    }

    public void onRemarksViewLessClicked() {
        expandList(remarkAdapter, tv_remarks_attachment_view_more, tv_remarks_attachment_view_less, false);
    }

    public void onAnswersViewMoreClicked() {
        expandList(answerAdapter, tv_answers_view_more, tv_answers_view_less, true);
    }

    public void onAnswersViewLessClicked() {
        expandList(answerAdapter, tv_answers_view_more, tv_answers_view_less, false);
    }

    /**
     * Asks for a written answer and adds it to those to send.
     */
    public void OnAnswerAddClicked() {
        EditText input = new EditText(this);
        input.setHint(R.string.write_your_answer);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_answer)
                .setView(input)
                .setPositiveButton(R.string.add, (dialog, which) -> {
                    // Input made only of spaces counts as empty; the toast shows and the dialog
                    // closes anyway.
                    String text = input.getText().toString().trim();
                    if (text.isEmpty()) {
                        showToastMessage(R.string.answer_is_empty);
                        return;
                    }
                    answerAdapter.add(HomeworkDetail.Item.text(text));
                    // The list is expanded so that the new answer, appended at the end, is visible
                    // past the collapsed rows.
                    expandList(answerAdapter, tv_answers_view_more, tv_answers_view_less, true);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void onEditAnswersClicked() {
        setEditing(true);
    }

    public void onCancelEditAnswersClicked() {
        // Copies sentAnswers back into the adapter, undoing removals and additions made during the
        // edit.
        answerAdapter.setItems(sentAnswers);
        setEditing(false);
    }

    public void onSubmitClicked() {
        // Checks and sends only the written answers held by the adapter; photo and audio answers
        // are not passed on.
        if (answerAdapter.getItems().isEmpty()) {
            showToastMessage(R.string.add_an_answer_first);
            return;
        }
        presenter.submitAnswers(homeworkId, answerAdapter.getItems());
    }

    @Override
    public void onAnswersSubmitted(String message) {
        showToast(message);
        // The refetch reloads the answers as now stored and, through onHomeworkLoaded, resets
        // sentAnswers and leaves edit mode.
        presenter.fetchHomework(homeworkId);
    }

    @Override
    protected void onDestroy() {
        // Pairs with attachView in onCreate and is done before the activity is torn down.
        presenter.detachView();
        super.onDestroy();
    }
}
