/*
 * Edits an existing test as a series of fragments in one frame. The test type step comes first and
 * hands the edited test to onTestDone. Tests that are not practice tests then go to the timings
 * step, and onTimingsDone sends them through presenter.updateTest. Practice tests go to the
 * question paper step, where attachments with no URL are uploaded before
 * presenter.updatePracticeTest. Listener callbacks write marks, counts, calendars and flags into
 * the public fields, and the final submit reads those fields. onTestUpdated returns the start time
 * to the caller and closes the screen.
 */
package co.valmera.app.ui.tutor.testdetails.testupdate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment;

import co.valmera.app.data.analytics.AnalyticsHelper;
import co.valmera.app.ui.common.attachments.AttachmentUploadDialog;
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog;
import co.valmera.app.ui.tutor.createtest.questionpaper.QuestionPaperFragment;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestPresenter;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestView;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.ErrorLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.inject.Inject;

public class UpdateTestActivity extends BaseActivity implements UpdateTestView, TestTimingsFragment.TestTimingsListener,
        TestTypeFragment.TestTypeListener, QuestionPaperFragment.QuestionPaperListener {

    /**
     * Intent extra keys read in onCreate. The attachment list from EXTRA_ATTACHMENT_URLS also
     * seeds the question paper step.
     */
    public static String EXTRA_ATTACHMENT_URLS = "PARAM_PRACTICE_TEST_ATTACHMENT_URLS";
    public static String EXTRA_BATCH_ID = "PARAM_PRACTICE_TEST_BATCH_ID";
    public static String EXTRA_TEST_ID = "PARAM_PRACTICE_TEST_ID";

    /**
     * Injected in setUpDependencies. It must be attached before any step calls back, because
     * several callbacks go straight to it.
     */
    @Inject
    public
    UpdateTestPresenter<UpdateTestView> presenter;
    public BatchBaseModel batchDetails;
    public long numberOfAttempts;
    public TestBaseModel test;
    /**
     * Overwritten in onCreate from the intent, which falls back to 1. NO skips the question paper
     * step for practice tests.
     */
    public int practiceTestEditable = AppConstants.YesNoFlag.YES.getValue();
    public double correctMarks;
    public double incorrectMarks;
    public double totalMarks;
    public int totalQuestions;
    public ArrayList<Attachment> attachments;
    /**
     * studentsInTest is -1 when the caller sent no count. batchId and testId default to 0.
     */
    public int batchId, testId, studentsInTest;
    public FragmentTransaction fragmentTransaction;
    /**
     * Filled in populateTestData from the test's time strings and replaced by the picker
     * callbacks. onTimingsDone reads them.
     */
    public Calendar dateCalendar, timeCalendar, startTimeCalendar, endTimeCalendar, resultTimeCalendar;

    /**
     * The test type step's type and batch callbacks are ignored here. The edited test arrives
     * whole through onTestDone.
     */
    @Override
    public void setTestType(int type) {

    }

    @Override
    public void onBatchesUpdated(ArrayList<BatchBaseModel> batches) {

    }

    @Override
    public void onBatchSelected(BatchBaseModel selectedBatchBaseModel) {

    }

    /**
     * Keeps the step's test object, so later callbacks change this instance. A practice test that
     * is not editable is submitted at once with null attachments and the marks taken from the
     * intent.
     */
    @Override
    public void onTestDone(TestBaseModel test) {
        this.test = test;
        if (test.getTestType() != AppConstants.TestType.Practice.getValue()) {
            setToolbarTitle(getString(R.string.edit_test_timings));
            showTestTimings();
        } else {
            if (practiceTestEditable == AppConstants.YesNoFlag.NO.getValue()) {
                presenter.updatePracticeTest(null, this.test,
                        correctMarks, incorrectMarks, totalMarks, totalQuestions, this.test.getBatchTestId(),
                        testId, batchId);
            } else {
                // The test type step leaves an online or practice test's maximum marks at 0
                test.setMaxMarks(totalMarks);
                showQuestionPaper();
                setToolbarTitle(getString(R.string.upload_que_paper));
            }
        }
    }

    @Override
    public void onSendSmsChanged(boolean sendSms) {
        // Flags are written onto the test itself, so the next updateTest or updatePracticeTest
        // call carries them.
        test.setSendSMS(sendSms);
    }

    @Override
    public void onResultCheckChanged(int resultCheck) {
        test.setResultCheck(resultCheck);
    }

    @Override
    public void onResultSmsChanged(boolean sendResult) {
        // The boolean is stored as an int: true gives 1, false gives 0.
        if (sendResult)
            test.setResultSMS(1);
        else
            test.setResultSMS(0);
    }

    @Override
    public void onNumberOfAttemptsChanged(long numberOfAttempts) {
        // Only copied onto the test in the CLP_CMS branch of onTimingsDone. Other test types
        // ignore it.
        this.numberOfAttempts = numberOfAttempts;
    }

    @Override
    public void onTimingsDone() {
        // For CLP_CMS online tests, start and end are formatted from their calendars. The result
        // time is kept only when result check is YES and a result calendar exists, and is cleared
        // to null otherwise. For every other type, startTime stays null.
        String endTime;
        String startTime = null;
        if(test.getTestType()==AppConstants.TestType.Online.getValue()
                && test.getOnlineTestType() == AppConstants.OnlineTestType.CLP_CMS.getValue())
        {
            test.setStartTime(DateUtils.formatter.formatTime(startTimeCalendar.getTime().getTime()));
            test.setEndTime(DateUtils.formatter.formatTime(endTimeCalendar.getTime().getTime()));
            if(test.getResultCheck() == AppConstants.YesNoFlag.YES.getValue() && resultTimeCalendar!=null)
                test.setResultTime(DateUtils.formatter.formatTime(resultTimeCalendar.getTime().getTime()));
            else test.setResultTime(null);
            endTime = test.getEndTime();
            test.setNumberOfAttempts(numberOfAttempts);
            startTime = test.getStartTime();
        }else {
            // Combine the picked date with the picked time of day
            Calendar date = dateCalendar;
            // This changes dateCalendar in place. For example, a picked day at 00:00 and a picked
            // time of 14:30 give that day at 14:30. While dateCalendar and timeCalendar are still
            // the one instance from populateTestData, this copies the calendar onto itself and
            // leaves it unchanged.
            date.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            date.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
            endTime = DateUtils.formatter.formatTime(date.getTime().getTime());
            // The combined moment is an online test's end time but an offline test's start time.
            if (test.getTestType() == AppConstants.TestType.Online.getValue())
                test.setEndTime(endTime);
            else test.setStartTime(endTime);
        }

        presenter.updateTest(test, endTime, startTime);
    }

    @Override
    public void onTotalMarksChanged(double totalMarks) {
        // Stored only here and read when the practice update is sent, not pushed onto the test.
        this.totalMarks = totalMarks;
    }

    @Override
    public void onCorrectMarksChanged(double correctMarks) {
        this.correctMarks = correctMarks;
    }

    @Override
    public void onIncorrectMarksChanged(double incorrectMarks) {
        this.incorrectMarks = incorrectMarks;
    }

    @Override
    public void onAttachmentsChanged(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    @Override
    public void onTotalQuestionsChanged(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    @Override
    public void onTestUpdated(String startTime) {
        if (test.getTestType() == AppConstants.TestType.Offline.getValue())
            trackTestEdit("Offline test edit save", test);

        Intent intent = new Intent();
        intent.putExtra("param_test_time", startTime);
        setResult(5022, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch);
        ArrayList<Integer> selectedStudentIds = getIntent().getIntegerArrayListExtra("param_selected_student_ids");
        ArrayList<Integer> unSelectedStudentIds = getIntent().getIntegerArrayListExtra("param_unselected_student_ids");
        studentsInTest = getIntent().getIntExtra("param_students_in_test", -1);

        if (getIntent() == null || getIntent().getParcelableExtra("param_batch_details") == null || getIntent().getParcelableExtra("param_test") == null || selectedStudentIds == null || unSelectedStudentIds == null) {
            showToast(R.string.error_updating_test_try_again);
            finish();
            return;
        }


        batchDetails = getIntent().getParcelableExtra("param_batch_details");
        test = getIntent().getParcelableExtra("param_test");
        // The selected and unselected student ids travel on the test object, so the update call
        // sends them without separate parameters.
        test.setUnselectedIds(unSelectedStudentIds);
        test.setSelectedIds(selectedStudentIds);
        numberOfAttempts = test.getNumberOfAttempts();
        totalMarks = test.getMaxMarks();
        practiceTestEditable = getIntent().getIntExtra("PARAM_IS_PRACTICE_TEST_EDITABLE", 1);
        attachments = getIntent().getParcelableArrayListExtra(EXTRA_ATTACHMENT_URLS);
        // Missing marks extras read as -1, and a missing question count reads as 0.
        correctMarks = getIntent().getFloatExtra("PARAM_PRACTICE_TEST_COORECT_MARKS", -1f);
        incorrectMarks = getIntent().getFloatExtra("PARAM_PRACTICE_TEST_INCOORECT_MARKS", -1f);
        totalQuestions = getIntent().getIntExtra("PARAM_PRACTICE_TEST_TOTAL_QUES", 0);
        batchId = getIntent().getIntExtra(UpdateTestActivity.EXTRA_BATCH_ID, 0);
        testId = getIntent().getIntExtra(UpdateTestActivity.EXTRA_TEST_ID, 0);
        // Dependencies must be set up before populateTestData, because that shows the first step,
        // which can call back into the presenter.
        setUpDependencies();
        populateTestData();
    }

    /**
     * Only online and offline tests get calendars. For a non-CLP online test the end time is
     * parsed, and for an offline test the start time. dateCalendar and timeCalendar then share one
     * instance until a picker replaces either.
     */
    public final void populateTestData() {
        setToolbarTitle(getString(R.string.edit_test));
        if (test.getTestType() == AppConstants.TestType.Online.getValue()) {
            if (test.getOnlineTestType() == AppConstants.OnlineTestType.CLP_CMS.getValue()) {
                startTimeCalendar = DateUtils.formatter.parseDate(test.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                endTimeCalendar = DateUtils.formatter.parseDate(test.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                resultTimeCalendar = DateUtils.formatter.parseDate(test.getResultTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }else dateCalendar = timeCalendar = DateUtils.formatter.parseDate(test.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        } else if (test.getTestType() == AppConstants.TestType.Offline.getValue())
            dateCalendar = timeCalendar = DateUtils.formatter.parseDate(test.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        showTestType();
    }

    public final void showTestTimings() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Added to the back stack under its tag. It receives every calendar and reports changes
        // through the on*Selected callbacks below.
        fragmentTransaction.replace(R.id.frame_layout, TestTimingsFragment.newInstance(batchDetails, test, dateCalendar, timeCalendar, startTimeCalendar, endTimeCalendar, resultTimeCalendar, true), TestTimingsFragment.TAG)
                .addToBackStack(TestTimingsFragment.TAG);
        fragmentTransaction.commit();
    }

    public final void showTestType() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The test type step is the root step and is not put on the back stack.
        fragmentTransaction.replace(R.id.frame_layout, TestTypeFragment.newInstance(test, null, batchDetails, true, studentsInTest), TestTypeFragment.TAG);
        fragmentTransaction.commit();
    }

    public final void showQuestionPaper() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The tag "PracticeTestQuestionPaperFragment" is also how onActivityResult and
        // markFailedAndCount find this fragment, so all three must match.
        fragmentTransaction.replace(R.id.frame_layout, QuestionPaperFragment.newInstance(batchDetails, test, true, practiceTestEditable,
                attachments, correctMarks, incorrectMarks, totalQuestions), "PracticeTestQuestionPaperFragment").addToBackStack("PracticeTestQuestionPaperFragment");
        fragmentTransaction.commit();
    }

    public final void setUpDependencies() {
        // Order matters: views are bound, then fields are injected, then the presenter is attached
        // to this view.
        setUnBinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and back (onBackPressed) both close the whole screen rather than popping to the
        // previous step.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is handed to the question paper fragment when it is showing, whatever the
        // request code.
        QuestionPaperFragment mFragment = (QuestionPaperFragment) getSupportFragmentManager().findFragmentByTag("PracticeTestQuestionPaperFragment");
        if (mFragment != null)
            mFragment.onActivityResult(requestCode, resultCode, data);

        // Request 101 is the CMS web view opened by openCmsUrl. Returning to the listing screen
        // from it saves the paper with its range, which closes this screen too.
        if (requestCode == 101 && mFragment != null && data != null && AppConstants.TestScreen.TEST_LISTING_SCREEN.getValue().equals(data.getStringExtra("PARAM_TEST_STATE"))) {
            mFragment.onNext();
        }
    }

    public final void setToolbarTitle(String title) {
        // The toolbar is set up again on every title change, so each step shows the back arrow.
        Toolbar toolbar = (Toolbar) findViewById(co.valmera.kconcept.R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDateSelected(Calendar calendar) {
        // Each picker callback swaps in a new calendar object, which ends the sharing set up in
        // populateTestData.
        dateCalendar = calendar;
    }

    @Override
    public void onTimeSelected(Calendar calendar) {
        timeCalendar = calendar;
    }

    @Override
    public void onStartTimeSelected(Calendar calendar) {
        startTimeCalendar = calendar;
    }

    @Override
    public void onEndTimeSelected(Calendar calendar) {
        endTimeCalendar = calendar;
    }

    @Override
    public void onResultTimeSelected(Calendar calendar) {
        resultTimeCalendar = calendar;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onQuestionPaperDone() {
        ArrayList<String> attachments = new ArrayList<>();
        attachments = getPendingUploadPaths();

        if (attachments.size() > 0) {
            if (areFilesValid(attachments)) {
                int totalFiles = attachments.size();
                AttachmentUploadDialog uploadDialog = new AttachmentUploadDialog(UpdateTestActivity.this, attachments,
                        presenter.getDataManager(), new AttachmentUploadDialog.AttachmentUploadListener() {
                    @Override
                    public void onCancelled() {
                        showToast(R.string.attachment_upload_cancelled);
                    }

                    @Override
                    public void onUploaded(ArrayList<Attachment> attachmentList) {
                        // With 3 files, 3 failures show the all-failed message and 1 failure shows
                        // a count message. With no failures, the field's attachment list is
                        // submitted.
                        int failCount = markFailedAndCount(attachmentList);
                        if (failCount > 0) {
                            if (failCount == totalFiles)
                                showUploadFailureDialog(failCount, true);
                            else
                                showUploadFailureDialog(failCount, false);
                        } else {
                            submitTestUpdate(UpdateTestActivity.this.attachments);
                        }
                    }
                }, false);
                uploadDialog.show();
            } else {
                showToast(R.string.file_should_be_1kb_40mb);
            }
        } else {
            presenter.updatePracticeTest(this.attachments,
                    test, correctMarks, incorrectMarks, totalMarks, totalQuestions, test.getBatchTestId(),
                    testId, batchId);
        }
    }

    /**
     * This is the retry path from the failure dialog. Unlike onQuestionPaperDone, it skips the
     * size check and always shows the count message on failure.
     */
    public final void uploadAttachments() {
        getPendingUploadPaths();
        ArrayList<String> attachments = getPendingUploadPaths();
        if (attachments.size() > 0) {
            AttachmentUploadDialog uploadDialog = new AttachmentUploadDialog(UpdateTestActivity.this, attachments,
                    presenter.getDataManager(), new AttachmentUploadDialog.AttachmentUploadListener() {
                @Override
                public void onCancelled() {
                    showToast(R.string.attachment_upload_cancelled);
                }

                @Override
                public void onUploaded(ArrayList<Attachment> attachmentList) {
                    int failCount = markFailedAndCount(attachmentList);
                    if (failCount > 0)
                        showUploadFailureDialog(failCount, false);
                    else
                        submitTestUpdate(UpdateTestActivity.this.attachments);
                }
            }, false);
            uploadDialog.show();
        } else {
            submitTestUpdate(UpdateTestActivity.this.attachments);
        }
    }

    /**
     * Returns a new list, which is empty when no attachments were passed in or none are pending.
     */
    public final ArrayList<String> getPendingUploadPaths() {
        ArrayList<String> attachments;
        attachments = new ArrayList<>();
        if (this.attachments != null) {
            attachments.addAll(getLocalPathsToUpload(this.attachments));
        }
        return attachments;
    }

    /**
     * Paths that do not exist on disk are skipped and do not fail the check. The loop keeps going
     * after an invalid file, but one invalid file makes the result false.
     */
    public final Boolean areFilesValid(ArrayList<String> attachments) {
        boolean isValid = true;
        boolean validationResult;
        for (String path : attachments) {
            File f = new File(path);
            if (f.exists()) {
                validationResult = ErrorLogger.isFileSizeValid(f);
                if (!validationResult) {
                    isValid = false;
                }
            }

        }
        return isValid;
    }

    public final void trackTestEdit(String action, TestBaseModel test) {
        // Any analytics failure is logged and swallowed, so onTestUpdated still sets the result
        // and finishes.
        try {
            HashMap<String, Object> prop = new HashMap<>();
            prop.put("ACTION", action);
            prop.put("batchId", test.getBatchId());
            prop.put("testName", test.getTestName());
            AnalyticsHelper.eventTracker.trackEvent(prop, this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Each attachment, failed or not, is passed to the question paper fragment. This expects that
     * fragment to be attached under its tag. For example, three results with one UPLOAD_FAILED
     * status return 1.
     */
    public final int markFailedAndCount(ArrayList<Attachment> attachmentList) {
        int failCount = 0;
        for (Attachment attachment : attachmentList) {
            if (attachment.getIsUploaded() == AppConstants.AttachmentStatus.UPLOAD_FAILED.getValue())
                failCount = failCount + 1;
            ((QuestionPaperFragment) getSupportFragmentManager().findFragmentByTag("PracticeTestQuestionPaperFragment")).updateAttachment(attachment);
        }
        return failCount;
    }

    public final void showUploadFailureDialog(int failCount, boolean uploadAll) {

        // When uploadAll is true, a fixed message is shown. Otherwise the count is prepended, so 2
        // gives "2" followed by the string's text.
        String message = uploadAll ? getString(R.string.selected_files_failed_to_upload) : failCount + getString(R.string.x_files_failed_to_upload);

        ConfirmDialog confirmDialog = new ConfirmDialog(UpdateTestActivity.this, 3,
                R.drawable.ic_error, getString(R.string.failed_to_upload),
                message,
                getString(R.string.try_again_caps), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onNegativeClick(int type) {

            }

            @Override
            public void onPositiveClick(int type) {
                // Try again re-runs the whole upload of pending files, and dismiss does nothing.
                uploadAttachments();
            }
        }, true, getString(R.string.dismiss), true);
        confirmDialog.show();
    }

    public final ArrayList<String> getLocalPathsToUpload(ArrayList<Attachment> attachments) {
        ArrayList<String> localPaths = new ArrayList<>();
        for (Attachment attachment : attachments) {
            // The URL is trimmed first, so a URL of only spaces still counts as not uploaded and
            // its local path is collected.
            if (TextUtils.isEmpty(attachment.getUrl().trim())) {
                localPaths.add(attachment.getLocalPath());
            }
        }
        return localPaths;
    }


    public final void submitTestUpdate(ArrayList<Attachment> attachments) {
        // Sends the current field values, so marks and counts changed in the question paper step
        // after upload are included.
        presenter.updatePracticeTest(attachments,
                test, correctMarks, incorrectMarks, totalMarks, totalQuestions, test.getBatchTestId(),
                testId, batchId);
    }

    @Override
    public void logTestUpdate() {
        AnalyticsManager.getInstance().track(this);
        AppConstants.logEvent("Test Update");
    }

    @Override
    public void openCmsUrl(String url) {
        // Request code 101 is the one onActivityResult checks to move the question paper step on
        // after the CMS page.
        startActivityForResult(new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", url), 101);
    }
}
