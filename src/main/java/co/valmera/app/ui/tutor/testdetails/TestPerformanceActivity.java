/*
 * Hosts the details screen for one batch test, which shows either its statistics or a marks-entry
 * form and offers edit and delete actions from the menu. onCreate checks that the launching intent
 * carries four extras, injects and attaches the presenter, then asks it for the test's stats. The
 * presenter answers through onStatsFetched, which chooses which fragment goes into the frame
 * container. The fragments call back into this activity, which forwards uploads and refreshes to
 * the presenter. The fields test, batch, batchStats and deleteDialog are shared by these
 * callbacks, and batchStats stays null until the first fetch succeeds.
 */
package co.valmera.app.ui.tutor.testdetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.testdetails.editmarks.EditTestMarksFragment;
import co.valmera.app.ui.tutor.testdetails.stats.TestStatsFragment;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.kconcept.R;

import co.valmera.app.data.analytics.EventTracker;
import co.valmera.app.data.analytics.events.Analytics2;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import co.valmera.app.ui.tutor.testdetails.MvpPresenter;
import co.valmera.app.ui.tutor.testdetails.TestPerformanceView;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.inject.Inject;

/**
 * Serves as the presenter's view and as the listener for both child fragments, so fragment actions
 * come back here before reaching the presenter.
 */
public class TestPerformanceActivity extends BaseActivity implements TestPerformanceView, TestStatsFragment.TestStatsListener, EditTestMarksFragment.EditTestMarksListener {

    /**
     * Filled in by setupPresenter through the activity component, so it is null until that call
     * runs.
     */
    @Inject
    public MvpPresenter<TestPerformanceView> presenter;

    /**
     * Overwritten by each call to showEditMarks or showTestStats, so it only ever refers to the
     * latest swap.
     */
    public FragmentTransaction fragmentTransaction;
    /**
     * Null until onStatsFetched runs, which is why the edit menu action returns early while it is
     * still null.
     */
    public BatchStats batchStats;
    public TestBaseModel test;
    public BatchBaseModel batch;
    public BatchCoownerSettings coownerSettings;
    public boolean isOngoing;
    /**
     * Built once in initScreen and reused on every delete click, so showDeleteDialog must run
     * before the menu can be used.
     */
    public ConfirmDialogFragment deleteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout provides the toolbar and the frame_layout container whose content both
        // fragments replace.
        setContentView(co.valmera.app.R.layout.activity_create_batch);

        // Any of the four extras missing leads to a toast and finish, and the return skips
        // injection, so no presenter call happens. Because the boolean extra is checked with
        // hasExtra, the default of true given below is never used.
        if (getIntent() == null || getIntent().getParcelableExtra("param_test") == null || getIntent().getParcelableExtra("param_batch_details") == null || getIntent().getParcelableExtra("param_coowner_settings") == null || !getIntent().hasExtra("param_is_ongoing")) {
            showToast(co.valmera.app.R.string.error_showing_stats_exclamation_try_again);
            finish();
            return;
        }

        test = getIntent().getParcelableExtra("param_test");
        // All three times are passed through formatTime before anything else reads the test.
        test.setStartTime(formatTime(test.getStartTime()));
        test.setEndTime(formatTime(test.getEndTime()));
        test.setResultTime(formatTime(test.getResultTime()));

        batch = getIntent().getParcelableExtra("param_batch_details");
        coownerSettings = getIntent().getParcelableExtra("param_coowner_settings");
        isOngoing = getIntent().getBooleanExtra("param_is_ongoing", true);

        // Injection must come first because initScreen calls the presenter straight away.
        setupPresenter();
        initScreen();
    }

    public final void setupPresenter() {
        getActivityComponent().inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(co.valmera.app.R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(co.valmera.app.R.string.test_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public BatchStats getBatchStats() {
        return this.batchStats;
    }

    /**
     * isEditMarksAllowed is called for its side effect and its result is dropped, so a tutor of a
     * non-premium batch sees the upgrade sheet or expiry message as soon as the screen opens.
     */
    public final void initScreen() {
        setupToolbar();
        showDeleteDialog();
        presenter.fetchTestStats(test.getBatchTestId(), null, true);
        isEditMarksAllowed();
    }

    /**
     * Converts from the app's default format into the ISO-style pattern that formatTime also uses.
     */
    public final void updateTestTime(String formattedTime) {
        formattedTime = DateUtils.INSTANCE.convertDate(formattedTime, DateUtils.INSTANCE.getDefaultFormat(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // Offline tests keep the new time as start time, all others as end time
        if (test.getTestType() == AppConstants.TestType.Offline.getValue()) {
            test.setStartTime(formattedTime);
        } else {
            test.setEndTime(formattedTime);
        }
    }

    @Override
    public void onTestDelete() {
        AnalyticsManager.getInstance().trackActivity(this);
        AppConstants.logEvent("Test Delete");
    }


    @Override
    public void onUploadOfflineMarks() {
        AnalyticsManager.getInstance().trackActivity(this);
        AppConstants.logEvent("Upload Offline Test Marks");
    }

    /**
     * Only offline tests are tracked here; the marks are passed on to the presenter unchanged for
     * every test type.
     */
    @Override
    public void onUploadMarks(int tabIndex, int type, ArrayList<StudentMarks> studentMarks, boolean isUploadOrUpdateClick, HashSet<Integer> emptyMarksStudentIds) {
        if (test.getTestType() == AppConstants.TestType.Offline.getValue())
            trackTestAction("Offline test edit upload marks", test);
        presenter.uploadMarks(tabIndex, type, studentMarks, isUploadOrUpdateClick, emptyMarksStudentIds);
    }

    @Override
    public void reloadTestStats() {
        presenter.fetchTestStats(test.getBatchTestId(), null, true);
    }

    @Override
    public boolean isEditMarksAllowed() {
        boolean isEditAllowed = false;
        // Tutors of a batch whose owner is not premium are blocked
        if (presenter.isTutor()) {
            if (batch.getOwnerPremiumStatus() == AppConstants.YesNoFlag.NO.getValue()) {
                if (presenter.isBatchOwner(batch.getOwnerId())) {
                    new UpgradeProTutorFragment().show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);
                } else {
                    showMessage(co.valmera.app.R.string.premium_expired_purchase_again, false);
                }
                isEditAllowed = false;
            } else {
                isEditAllowed = true;
            }
        } else {
            isEditAllowed = true;
        }

        return isEditAllowed;
    }

    @Override
    public void openEditMarks() {
        showEditMarks(batchStats);
    }

    /**
     * Runs after the presenter reports a successful delete, and closes the screen with the result
     * code that finishWithResult sets.
     */
    @Override
    public void onTestDeleted() {
        if(test.getTestType() == AppConstants.TestType.Offline.getValue())
            trackTestAction("Offline test delete", test);
        deleteDialog.dismiss();
        showToast(co.valmera.app.R.string.test_deletion_successful_exclamation);
        finishWithResult();
    }

    @Override
    public boolean isFacultyAccessAllowed() {
        // The batch owner always has access, and a co-owner has it only when the test permission
        // flag equals YES.
        return presenter.isBatchOwner(batch.getOwnerId()) || coownerSettings.getTestPermission() == AppConstants.YesNoFlag.YES.getValue();
    }

    /**
     * Both branches record the same event name in two trackers, and the refetch afterwards brings
     * the shown fragment up to date with the new marks.
     */
    @Override
    public void onMarksUploaded(boolean isSmsOptionSelected) {
        if (isSmsOptionSelected) {
            AppConstants.logEvent("Upload marks SMS");
            AppConstants.trackEvent(this, "Upload marks SMS");
        } else {
            AppConstants.logEvent("Upload marks NON SMS");
            AppConstants.trackEvent(this, "Upload marks NON SMS");
        }
        showToast(co.valmera.app.R.string.marks_uploaded_successfully_exclamation);
        presenter.fetchTestStats(test.getBatchTestId(), null, true);
    }

    @Override
    public void onEditOfflineMarks() {
        AnalyticsManager.getInstance().trackActivity(this);
        AppConstants.logEvent("Edit Offline Test Marks");
    }

    @Override
    public void onStatsRefresh() {
        presenter.fetchTestStats(test.getBatchTestId(), null, true);
    }

    /**
     * Online and practice tests always get the stats fragment, with tabs only when at least one
     * student appeared. Other types get stats without tabs when someone appeared and otherwise
     * open marks entry. For example, an offline test with 0 appeared students goes straight to
     * showEditMarks.
     */
    @Override
    public void onStatsFetched(BatchStats batchStats) {
        this.batchStats = batchStats;
        if (test.getTestType() == AppConstants.TestType.Online.getValue() || test.getTestType() == AppConstants.TestType.Practice.getValue()) {
            if (this.batchStats.getAppearedStudents() > 0) {
                showTestStats(this.batchStats, true);
            } else {
                showTestStats(null, false);
            }
        } else {
            if (this.batchStats.getAppearedStudents() > 0) {
                showTestStats(this.batchStats, false);
            } else {
                showEditMarks(this.batchStats);
            }
        }
    }

    @Override
    public void onUploadSectionMarks(int tabIndex, ArrayList<TestSections> marks, int marksType) {
        if (test.getTestType() == AppConstants.TestType.Offline.getValue())
            trackTestAction("Offline test marks upload", test);
        presenter.uploadSectionMarks(tabIndex, marks, marksType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1016 is the request code used by openEditScreen. Only result code 5022 is acted on: the
        // returned time is applied to the test and the screen closes. Any other result leaves the
        // screen open.
        if (requestCode == 1016 && resultCode == 5022) {
            updateTestTime(data.getStringExtra("param_test_time"));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Both fragments are added to the back stack, so calling super would pop a fragment first;
        // finishing directly closes the whole screen in one press.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(co.valmera.app.R.menu.menu_edit_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // When edit is allowed but stats have not loaded yet, the tap is consumed and nothing
        // happens. Practice tests log one of two events depending on whether the stats say the
        // test is still editable.
        if (item.getItemId() == co.valmera.app.R.id.option_edit) {
            if (isEditMarksAllowed()) {
                if (batchStats == null) return true;
                if (test.getTestType() == AppConstants.TestType.Practice.getValue()) {
                    if (batchStats.getIsEditable() == AppConstants.YesNoFlag.YES.getValue()) {
                        trackBatchAction("batch_dpp_edit_click", batch);
                    } else {
                        trackBatchAction("batch_dpp_after_attempt_edit_click", batch);
                    }
                }
                openEditScreen();
            }
            return true;
        }
        // Delete needs both the premium check and faculty access. Passing both only shows the
        // confirm dialog, and the deletion itself starts in its confirm callback.
        if (item.getItemId() == co.valmera.app.R.id.option_delete) {
            if (isEditMarksAllowed()) {
                if (isFacultyAccessAllowed()) {
                    if (test.getTestType() == AppConstants.TestType.Offline.getValue()) {
                        trackTestAction("Offline test delete click", test);
                        AppConstants.trackClickEvent(this, "Offline test delete");
                    }
                    if (test.getTestType() == AppConstants.TestType.Practice.getValue()) {
                        trackTestAction("DPP delete click", test);
                    }
                    deleteDialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
                } else {
                    showError(co.valmera.app.R.string.faculty_access_error);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any exception is logged rather than thrown, so an analytics failure cannot interrupt the
     * action being tracked.
     */
    public final void trackTestAction(String action, TestBaseModel test) {
        try {
            HashMap<String, Object> trackData = new HashMap<>();
            trackData.put("ACTION", action);
            trackData.put("batchId", test.getBatchId());
            trackData.put("testName", test.getTestName());
            EventTracker.trackEvent(trackData, this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Only builds the dialog and wires its buttons; it is shown later from onOptionsItemSelected.
     */
    public final void showDeleteDialog() {
        deleteDialog = ConfirmDialogFragment.newInstance(getString(co.valmera.app.R.string.cancel), getString(co.valmera.app.R.string.delete_test), getString(co.valmera.app.R.string.are_you_sure_you_want_to_delete_this_test), null);
        deleteDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirmClicked() {
                if (test.getTestType() == AppConstants.TestType.Practice.getValue()) {
                    trackTestAction("DPP delete confirm", test);
                }
                presenter.deleteTest(test.getBatchTestId(), test.getBatchCode());
                deleteDialog.dismiss();
            }

            @Override
            public void onCancelClicked() {
                if (test.getTestType() == AppConstants.TestType.Practice.getValue()) {
                    trackTestAction("DPP delete cancel", test);
                }
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Returns code 4544 with an empty intent so the caller can tell that the test was deleted.
     */
    public final void finishWithResult() {
        Intent returnIntent = new Intent();
        setResult(4544, returnIntent);
        finish();
    }

    /**
     * The input and output patterns are the same, so the string is parsed and rewritten in that
     * one format.
     */
    public final String formatTime(String time) {
        return DateUtils.INSTANCE.formatDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    /**
     * The test is updated with the current student selection before it is packed into the intent.
     * Practice-test extras are added only when the test details and their marks are non-null, and
     * attachment URLs only when they are non-null as well.
     */
    public final void openEditScreen() {
        if (isFacultyAccessAllowed()) {
            copySelectionToTest(batchStats, test);
            Intent intent = new Intent(this, UpdateTestActivity.class);
            intent.putExtra("param_batch_details", batch);
            intent.putExtra("PARAM_IS_PRACTICE_TEST_EDITABLE", batchStats.getIsEditable());
            intent.putExtra("param_test", test);
            intent.putExtra("param_students_in_test", batchStats.getTotalStudents());
            intent.putIntegerArrayListExtra("param_selected_student_ids", batchStats.getSelectedStudentsIds());
            intent.putIntegerArrayListExtra("param_unselected_student_ids", batchStats.getUnselectedStudentsIds());
            if (batchStats.getTestDetails() != null) {
                if (batchStats.getTestDetails().getMarks() != null) {
                    intent.putExtra("PARAM_PRACTICE_TEST_TOTAL_QUES", batchStats.getTestDetails().getNumberOfQuestions());
                    intent.putExtra("PARAM_PRACTICE_TEST_COORECT_MARKS", batchStats.getTestDetails().getMarks().getPositive());
                    intent.putExtra("PARAM_PRACTICE_TEST_INCOORECT_MARKS", batchStats.getTestDetails().getMarks().getNegative());
                    intent.putExtra(UpdateTestActivity.EXTRA_BATCH_ID, batchStats.getTestDetails().getBatchId());
                    intent.putExtra(UpdateTestActivity.EXTRA_TEST_ID, batchStats.getTestDetails().getTestId());
                    if (batchStats.getTestDetails().getPracticeTestUrls() != null) {
                        intent.putExtra(UpdateTestActivity.EXTRA_ATTACHMENT_URLS, batchStats.getTestDetails().getPracticeTestUrls());
                    }
                }
            }
            // The request code is matched in onActivityResult.
            startActivityForResult(intent, 1016);
        } else {
            showError(co.valmera.app.R.string.faculty_access_error);
        }
    }

    /**
     * A failed fetch leaves nothing to show, so the screen closes after the toast.
     */
    @Override
    public void onStatsFetchError() {
        showToast(co.valmera.app.R.string.error_fetching_stats_try_again);
        finish();
    }

    /**
     * Changes the passed test in place, and openEditScreen relies on that before it sends the test
     * on.
     */
    public final void copySelectionToTest(BatchStats batchStats, TestBaseModel test) {
        test.setIsAllSelected(batchStats.getIsAllSelected());
        test.setSelectedIds(batchStats.getSelectedStudentsIds());
        test.setUnselectedIds(batchStats.getUnselectedStudentsIds());
    }

    /**
     * The tutor id is added only when the presenter reports a tutor, and any failure is logged
     * rather than thrown.
     */
    public final void trackBatchAction(String batchCreateUtcOfficeLocationClick, BatchBaseModel batch) {
        try {
            HashMap<String, Object> trackingData = new HashMap<>();
            trackingData.put("batch_id", batch.getBatchId());
            trackingData.put("batch_name", batch.getName());
            if (presenter.isTutor()) {
                trackingData.put("tutor_id", presenter.getDataManager().getUserId());
            }
            Analytics2.Analytics.sendBatchEvent(batchCreateUtcOfficeLocationClick, trackingData, this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Replaces the container content and adds it to the back stack. commitAllowingStateLoss lets
     * this run even after the activity state has been saved, for example when stats arrive late,
     * at the risk of the change not being restored.
     */
    public final void showEditMarks(BatchStats batchStats) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        EditTestMarksFragment editTestMarksFragment = EditTestMarksFragment.newInstance(test, batchStats);
        fragmentTransaction.replace(co.valmera.app.R.id.frame_layout, editTestMarksFragment, EditTestMarksFragment.TAG).addToBackStack(EditTestMarksFragment.TAG);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * The stats fragment is built from the test and the tab flag only; getBatchStats exposes the
     * stored stats field through the view interface.
     */
    public final void showTestStats(BatchStats batchStats, boolean showTabs) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        TestStatsFragment testStatsFragment = TestStatsFragment.newInstance(null, test, showTabs);
        fragmentTransaction.replace(co.valmera.app.R.id.frame_layout, testStatsFragment, TestStatsFragment.TAG).addToBackStack(TestStatsFragment.TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
