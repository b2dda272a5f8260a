/*
 * Shows one homework to its tutor, loaded by HomeworkDetailPresenter from the PARAM_HW_ID and
 * PARAM_BATCH_ID extras. onSubmissionsLoaded fills the header, counts, notes and attachments, and
 * keeps the full student list in students. showStudents then redraws the status list using the
 * current statusFilter and search query, so changing either, or reloading, applies both together.
 * Opening a student starts StudentHwActivity for a result, and an OK result reloads the data. The
 * click handlers only toggle which panels are visible.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.homework.AssignmentStudentInfoModel;
import co.valmera.app.data.model.homework.HomeworkSubmissions;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

/**
 * A homework of a batch for its tutor (PARAM_HW_ID, PARAM_BATCH_ID): its topic, notes and files,
 * and each student's submission with its status, filtered by status or searched by name. A
 * student opens their submission, where the tutor sets its status.
 */
public class HomeworkDetailActivity extends BaseActivity implements HomeworkDetailView {

    /**
     * Request code matched in onActivityResult to know when a student's submission screen returns.
     */
    private static final int REQUEST_STUDENT_HW = 1201;
    /**
     * Line limit for the collapsed notes; read less restores it.
     */
    private static final int NOTES_LINES = 3;

    public Toolbar toolbar;
    public Button btn_edit_status;
    public TextView tvHomeworkTopic;
    public TextView tvHomeworkTutor;
    public TextView tvHomeworkDateTime;
    public TextView tvHomeworkStatus;
    public RelativeLayout rlViewDetails;
    public RelativeLayout rlHideDetails;
    public LinearLayout ll_notes;
    public TextView tv_notes;
    public TextView tv_read_more;
    public TextView tv_read_less;
    public LinearLayout llDetails;
    public LinearLayout ll_attachments;
    public TextView tv_attachment_heading;
    public TextView tv_attachment_view_less;
    public TextView tv_attachment_view_more;
    public TextView tv_students_heading;
    public RecyclerView rv_attachements;
    public RecyclerView rv_hw_status;
    public AppBarLayout appBarLayout;
    public ImageView iv_filter;
    public View dot_view;
    public TextView tvFilter;
    public View horizontalView;
    public TextView tvLateSubmission;
    public SearchView search_view;
    public TextView tv_search;
    public ConstraintLayout rl_head;
    public LinearLayout ll_no_data;
    public LinearLayout layout_search;
    public LinearLayout ll_hint;
    public CardView ll_edit_status;

    @Inject
    public HomeworkDetailPresenter<HomeworkDetailView> presenter;

    private int homeworkId;
    private int batchId;
    /**
     * The full, unfiltered list from the last load; the filter and search always start from here.
     */
    private final ArrayList<AssignmentStudentInfoModel> students = new ArrayList<>();
    private HomeworkStatusAdapter statusAdapter;
    private AttachmentsAdapter attachmentsAdapter;
    /**
     * null means no status filter, which is the "All" choice in the dialog.
     */
    private String statusFilter;
    /**
     * Kept lowercase; the empty string matches every name, so all students show until something is
     * typed.
     */
    private String query = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_detail);
        // Without both extras the screen closes before binding and injection, so the presenter is
        // never attached; onDestroy checks it for null for this reason.
        if (!getIntent().hasExtra("PARAM_HW_ID") || !getIntent().hasExtra("PARAM_BATCH_ID")) {
            showToastMessage(R.string.error_loading_homework_try_again);
            finish();
            return;
        }
        homeworkId = getIntent().getIntExtra("PARAM_HW_ID", 0);
        batchId = getIntent().getIntExtra("PARAM_BATCH_ID", 0);
        // Views are bound and the presenter injected and attached before any view or presenter is
        // used below.
        setUnBinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.assignment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts empty and is filled by showStudents; a tapped row passes its submission id to
        // openSubmission.
        statusAdapter = new HomeworkStatusAdapter(this, 0, new ArrayList<>(), this::openSubmission);
        rv_hw_status.setLayoutManager(new LinearLayoutManager(this));
        rv_hw_status.setAdapter(statusAdapter);
        // Starts empty; onSubmissionsLoaded fills it through setAnswers.
        attachmentsAdapter = new AttachmentsAdapter(this, new ArrayList<>(), String.valueOf(batchId), attachment -> {
        });
        rv_attachements.setLayoutManager(new LinearLayoutManager(this));
        rv_attachements.setAdapter(attachmentsAdapter);
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Lowercased with the same default locale as the names in showStudents, so the
                // match ignores case.
                query = text.trim().toLowerCase(Locale.getDefault());
                showStudents();
                return true;
            }
        });
        presenter.fetchSubmissions(homeworkId);
    }

    private void openSubmission(int studentHwId) {
        // Opened for a result so that a status saved there triggers a reload here.
        startActivityForResult(new Intent(this, StudentHwActivity.class)
                .putExtra("PARAM_STUDENT_HW_ID", studentHwId)
                .putExtra("PARAM_HW_ID", homeworkId)
                .putExtra("PARAM_BATCH_ID", batchId), REQUEST_STUDENT_HW);
    }

    @Override
    public void onSubmissionsLoaded(HomeworkSubmissions homework) {
        tvHomeworkTopic.setText(homework.getName());
        tvHomeworkTutor.setText(homework.getTutorName());
        tvHomeworkDateTime.setText(getString(R.string.hw_due_on, homework.getDueDate()));
        // A student counts as submitted when the status is anything other than "pending", ignoring
        // case; a null status also counts. Example: "Pending", "checked" and null give 2
        // submitted.
        int submitted = 0;
        int late = 0;
        for (AssignmentStudentInfoModel student : homework.getStudents()) {
            if (!"pending".equalsIgnoreCase(student.getStatus())) submitted++;
            // Late is counted apart from the status, so a student can count as both submitted and
            // late.
            if (student.getLate() == 1) late++;
        }
        tvHomeworkStatus.setText(getString(R.string.hw_submitted_count, submitted, homework.getStudents().size()));
        tvLateSubmission.setText(getString(R.string.hw_late_count, late));
        tv_notes.setText(homework.getNotes());
        // The notes block is hidden when notes are null or empty.
        ll_notes.setVisibility(homework.getNotes() == null || homework.getNotes().isEmpty() ? View.GONE : View.VISIBLE);
        tv_attachment_heading.setText(getString(R.string.hw_attachments_count, homework.getAttachments().size()));
        ll_attachments.setVisibility(homework.getAttachments().isEmpty() ? View.GONE : View.VISIBLE);
        attachmentsAdapter.setAnswers(homework.getAttachments());
        // The stored list is replaced, then showStudents re-applies the current filter and query
        // to the new data.
        students.clear();
        students.addAll(homework.getStudents());
        tv_students_heading.setText(getString(R.string.hw_students_count, students.size()));
        showStudents();
    }

    /**
     * The students that match the status filter and the search.
     */
    private void showStudents() {
        ArrayList<AssignmentStudentInfoModel> shown = new ArrayList<>();
        for (AssignmentStudentInfoModel student : students) {
            // The status match ignores case; an empty query always matches because contains("") is
            // true.
            if ((statusFilter == null || statusFilter.equalsIgnoreCase(student.getStatus()))
                    && student.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                shown.add(student);
            }
        }
        statusAdapter.replaceStudents(shown);
        // The empty-state view shows whenever nothing matches, whether from the filter, the search
        // or no students at all.
        ll_no_data.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onStatusClicked() {
        // "All" sits at index 0, followed by each distinct non-null status in first-seen order;
        // statuses differing only in case are listed separately.
        ArrayList<String> statuses = new ArrayList<>();
        statuses.add(getString(R.string.hw_all));
        for (AssignmentStudentInfoModel student : students) {
            if (student.getStatus() != null && !statuses.contains(student.getStatus())) statuses.add(student.getStatus());
        }
        new AlertDialog.Builder(this).setTitle(R.string.hw_filter_by_status)
                .setItems(statuses.toArray(new String[0]), (dialog, which) -> {
                    // Index 0 clears the filter; any other index filters by that exact status
                    // text.
                    statusFilter = which == 0 ? null : statuses.get(which);
                    tvFilter.setText(statuses.get(which));
                    // The dot marks an active status filter.
                    dot_view.setVisibility(which == 0 ? View.GONE : View.VISIBLE);
                    showStudents();
                }).show();
    }

    public void onSearchClicked() {
        tv_search.setVisibility(View.GONE);
        search_view.setVisibility(View.VISIBLE);
        // Expands the search field so it is ready for typing.
        search_view.setIconified(false);
    }

    public void onEditStatusClicked() {
        ll_hint.setVisibility(View.VISIBLE);
        ll_edit_status.setVisibility(View.GONE);
    }

    public void onViewDetailsClicked() {
        llDetails.setVisibility(View.VISIBLE);
        rlViewDetails.setVisibility(View.GONE);
        rlHideDetails.setVisibility(View.VISIBLE);
    }

    public void onHideDetailsClicked() {
        llDetails.setVisibility(View.GONE);
        rlViewDetails.setVisibility(View.VISIBLE);
        rlHideDetails.setVisibility(View.GONE);
    }

    public void onReadMoreClicked() {
        // Removes the line limit so all of the notes show.
        tv_notes.setMaxLines(Integer.MAX_VALUE);
        tv_read_more.setVisibility(View.GONE);
        tv_read_less.setVisibility(View.VISIBLE);
    }

    public void onReadLessClicked() {
        tv_notes.setMaxLines(NOTES_LINES);
        tv_read_more.setVisibility(View.VISIBLE);
        tv_read_less.setVisibility(View.GONE);
    }

    public void onAttachmentViewMoreClicked() {
        // The adapter refreshes itself; only the two toggle labels are swapped here.
        attachmentsAdapter.setShowAll(true);
        tv_attachment_view_more.setVisibility(View.GONE);
        tv_attachment_view_less.setVisibility(View.VISIBLE);
    }

    public void onAttachmentViewLessClicked() {
        attachmentsAdapter.setShowAll(false);
        tv_attachment_view_more.setVisibility(View.VISIBLE);
        tv_attachment_view_less.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for this request code with RESULT_OK; a cancelled return leaves the list as
        // it is.
        if (requestCode == REQUEST_STUDENT_HW && resultCode == RESULT_OK) {
            presenter.fetchSubmissions(homeworkId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter before the activity is torn down.
        if (presenter != null) presenter.onDetach();
        super.onDestroy();
    }
}
