/*
 * Drives the tutor's test details screen, built from a batch test and its batch as the server
 * holds them. It covers results and sorting for an online test, uploading marks for an offline
 * one, the upgrade sheet that blocks actions without the owner's premium plan, and deleting or
 * editing a test through the update screen. Each test opens the screen with open, which turns the
 * held JSON into the intent's models, and then reads the server's lists with held to see what
 * changed. Tests that need the premium plan call premium before open, so the screen is built after
 * that change.
 */
package co.valmera.app.ui.tutor.testdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.tutor.home.TutorLoggedIn;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class TestPerformanceActivityTest {
    /**
     * Shared by the helpers to turn held JSON into the models the screen takes, and by the last
     * test to parse the test it seeds.
     */
    private static final Gson GSON = new Gson();

    @Rule
    public final TutorLoggedIn server = new TutorLoggedIn();

    /**
     * The seed tutor owns the batch.
     */
    @Before
    public void ownTheBatch() {
        // Runs before each test, so the tutor id is set before any screen is built.
        TutorLoggedIn.dataManager().setTutorId(11);
    }

    /**
     * Returns the first entry of the named server list whose key equals the id, or null when none
     * does. The delete tests use that null to see that a test is gone.
     */
    private JsonObject held(String list, String key, int id) {
        for (JsonElement element : server.server().data().getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The batch owner's premium plan, as a test's own change to what the server holds.
     */
    private void premium() {
        DrawerBaseActivityTest.store(server.server()).getAsJsonArray("batches").get(0).getAsJsonObject()
                .addProperty("ownerPremiumStatus", 1);
    }

    /**
     * The test's details screen for a batch test, as the server holds the test and its batch.
     */
    private Intent details(int batchTestId) {
        // Each model is parsed from the server's JSON at the time of the call. The batch is always
        // batch 1, the co-owner settings are defaults, and the test is marked not ongoing.
        return new Intent(RuntimeEnvironment.getApplication(), TestPerformanceActivity.class)
                .putExtra("param_test", GSON.fromJson(held("tests", "batchTestId", batchTestId), TestBaseModel.class))
                .putExtra("param_batch_details", GSON.fromJson(held("batches", "batchId", 1), BatchBaseModel.class))
                .putExtra("param_coowner_settings", new BatchCoownerSettings())
                .putExtra("param_is_ongoing", false);
    }

    private TestPerformanceActivity open(int batchTestId) {
        TestPerformanceActivity activity = Robolectric.buildActivity(TestPerformanceActivity.class, details(batchTestId)).setup().get();
        TutorLoggedIn.idle();
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The rows of the students' marks as "name marks".
     */
    private static String rows(TestPerformanceActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_students_marks);
        StringBuilder rows = new StringBuilder();
        // Only rows laid out as children are read, in their shown order, each followed by a
        // newline.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(text(list.getChildAt(i), R.id.tv_student_name)).append(' ')
                    .append(text(list.getChildAt(i), R.id.tv_student_marks)).append('\n');
        }
        return rows.toString();
    }

    private static void click(View view) {
        view.performClick();
        // Settles the server rule after every click, so the next read sees the click's outcome.
        TutorLoggedIn.idle();
    }

    @Test
    public void anOnlineTestsResultsComeFromItsAttemptsSortedAndEachStudentsReportOpens() {
        // Test 801 is expected to be an online test with three attempts.
        TestPerformanceActivity activity = open(801);

        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.tv_appeared_students));
        // The average is (8.00 + 5.50 + 3.50) / 3 = 17 / 3 = 5.666…, shown rounded to two decimals
        // as 5.67.
        assertEquals("5.67", text(activity.getWindow().getDecorView(), R.id.tv_avg_marks));
        assertEquals(" /8.00", text(activity.getWindow().getDecorView(), R.id.tv_total_marks));
        assertEquals("C", text(activity.getWindow().getDecorView(), R.id.tv_avg_grade));
        // Rows start with the highest marks first.
        assertEquals("Priya Sharma 8.00/8.00\nRavi Kumar 5.50/8.00\nArjun Mehta 3.50/8.00\n", rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.b_show_leaderBoard).getVisibility());

        // Tapping the score header reverses the order to lowest first.
        click(activity.findViewById(R.id.ll_score));
        assertEquals("Arjun Mehta 3.50/8.00\nRavi Kumar 5.50/8.00\nPriya Sharma 8.00/8.00\n", rows(activity));
        // The students header sorts by name, putting the alphabetically first name at the top.
        click(activity.findViewById(R.id.ll_students));
        assertTrue(rows(activity).startsWith("Arjun Mehta"));

        RecyclerView list = activity.findViewById(R.id.rv_students_marks);
        // In name order the third child is the student who scored 5.50, and tapping it opens that
        // student's report sheet.
        click(list.getChildAt(2));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Score: 5.50", text(sheet.getWindow().getDecorView(), R.id.tv_score));
        RecyclerView sections = sheet.findViewById(R.id.rv_sections);
        // The sheet lists two sections for this attempt.
        assertEquals(2, sections.getAdapter().getItemCount());
        click(sheet.findViewById(R.id.tv_done));
        // Done on the sheet starts the solutions web page, which is read from the application's
        // shadow rather than the activity's.
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CMSWebviewActivity.class.getName(), report.getComponent().getClassName());
        // The address is the server's base URL with the batch-test id in the path and the
        // attempt's id as attemptId.
        assertEquals(server.server().url() + "cms/solutions/801?attemptId=7002", report.getStringExtra("PARAM_CMS_URL"));
    }

    @Test
    public void anOfflineTestsMarksGoUpWithinItsMaximumAndThenShowAsItsResults() {
        // Test 812 is offline, and the screen shows one marks field per student, three here.
        TestPerformanceActivity activity = open(812);
        LinearLayout marks = activity.findViewById(R.id.ll_marks);
        assertEquals(3, marks.getChildCount());
        ((EditText) marks.getChildAt(0).findViewById(R.id.et_marks)).setText("120");
        click(activity.findViewById(R.id.btn_upload_marks));
        // 120 is over the test's maximum of 100, so the upload is refused with a toast naming the
        // range.
        assertEquals("Marks must be between 0 and 100.0", ShadowToast.getTextOfLatestToast());

        ((EditText) marks.getChildAt(0).findViewById(R.id.et_marks)).setText("80");
        ((EditText) marks.getChildAt(1).findViewById(R.id.et_marks)).setText("65");
        // The third field stays empty and is left out, so two students appear, averaging (80 + 65)
        // / 2 = 72.50.
        click(activity.findViewById(R.id.btn_upload_marks));

        assertEquals("Marks uploaded!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.tv_appeared_students));
        assertEquals("72.50", text(activity.getWindow().getDecorView(), R.id.tv_avg_marks));
        // Sums every stored attempt of test 812. A total of exactly 145 means only the two
        // uploaded marks are held for it.
        double held = 0;
        for (JsonElement attempt : server.server().data().getAsJsonArray("testAttempts")) {
            if (attempt.getAsJsonObject().get("batchTestId").getAsInt() == 812) {
                held += attempt.getAsJsonObject().get("scoredMarks").getAsDouble();
            }
        }
        assertEquals(145.0, held, 0.001);
    }

    @Test
    public void withoutTheOwnersPremiumTheUpgradeSheetShowsAndNothingIsDeletedAndWithoutATestTheScreenCloses() {
        // With no extras the screen has no test to show, so it finishes at once with a toast.
        TestPerformanceActivity empty = Robolectric.buildActivity(TestPerformanceActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("Could not show the test's results! Please try again.", ShadowToast.getTextOfLatestToast());

        TestPerformanceActivity activity = open(811);
        // Without the owner's premium status the upgrade sheet is added on opening.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(UpgradeProTutorFragment.TAG) != null);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_delete));
        TutorLoggedIn.idle();
        // Delete shows no confirmation here, and the test stays on the server.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG));
        assertTrue(held("tests", "batchTestId", 811) != null);
    }

    @Test
    public void aPremiumOwnerDeletesTheTest() {
        premium();
        TestPerformanceActivity activity = open(811);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_delete));
        TutorLoggedIn.idle();
        // With premium, delete shows a confirm dialog fragment, and its positive button performs
        // the delete.
        AlertDialog confirm = (AlertDialog) ((ConfirmDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialogFragment.TAG)).getDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));

        assertNull(held("tests", "batchTestId", 811));
        // The screen closes with result code 4544 after the delete.
        assertEquals(4544, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPremiumOwnerMovesAnOfflineTestToAnotherDay() {
        premium();
        TestPerformanceActivity activity = open(811);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_edit));
        // Edit starts the update screen, which is then built from that same intent so it receives
        // the test.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateTestActivity.class.getName(), edit.getComponent().getClassName());

        UpdateTestActivity update = Robolectric.buildActivity(UpdateTestActivity.class, edit).setup().get();
        assertEquals("Weekly test 5", text(update.getWindow().getDecorView(), R.id.et_test_name));
        // The first next moves past the name step to the step that holds the date field.
        click(update.findViewById(R.id.btn_next));
        click(update.findViewById(R.id.tv_test_date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so month 11 is the twelfth month, which matches
        // the "-12-" in the start time checked below.
        date.updateDate(2026, 11, 8);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(update.findViewById(R.id.btn_done));

        assertTrue(held("tests", "batchTestId", 811).get("startTime").getAsString().startsWith("2026-12-08T"));
        // The update screen sets result code 5022.
        assertEquals(5022, shadowOf(update).getResultCode());
        // Handing that code and the update's result intent back to the details screen makes it
        // finish.
        shadowOf(activity).receiveResult(edit, 5022, shadowOf(update).getResultIntent());
        assertTrue(activity.isFinishing());
        assertFalse(activity.test.getStartTime().startsWith("2026-12-05"));
    }

    @Test
    public void anOnlineTestKeepsItsAttemptsWhenItsTimingsAreSavedUnchanged() {
        premium();
        TestPerformanceActivity activity = open(801);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_edit));
        // Here the update screen is built straight from the details screen's next started intent.
        UpdateTestActivity update = Robolectric.buildActivity(UpdateTestActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        click(update.findViewById(R.id.btn_next));
        // The timing step shows the stored two attempts.
        assertEquals("2", text(update.getWindow().getDecorView(), R.id.et_attempts));
        click(update.findViewById(R.id.btn_done));

        // Saving without changes leaves numberOfAttempts at 2 on the server.
        assertEquals(2, held("tests", "batchTestId", 801).get("numberOfAttempts").getAsInt());
        assertEquals(5022, shadowOf(update).getResultCode());
    }

    @Test
    public void aPracticeTestIsEditedFromThePaperAndMarksItHas() {
        premium();
        String paper = server.server().url() + "files/papers/algebra-practice.pdf";
        // Adds practice test 821, with a paper attachment, straight to the server's tests. Gson
        // accepts the unquoted keys and single-quoted strings because fromJson reads leniently.
        DrawerBaseActivityTest.store(server.server()).getAsJsonArray("tests").add(GSON.fromJson("{batchTestId: 821, testId: 61,"
                + " batchId: 1, batchCode: 'MATH10', testName: 'Algebra practice', testType: 3, onlineTestType: 0, isNative: 1,"
                + " startTime: '2026-12-10T09:00:00', endTime: '2026-12-31T21:00:00', resultCheck: 0, numberOfAttempts: 2,"
                + " maxMarks: 40.0, numberOfQuestions: 10, marks: {positive: 4.0, negative: 1.0}, sections: [],"
                + " attachments: ['" + paper + "']}", JsonObject.class));
        TestPerformanceActivity activity = open(821);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_edit));
        UpdateTestActivity update = Robolectric.buildActivity(UpdateTestActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        click(update.findViewById(R.id.btn_next));

        View screen = update.getWindow().getDecorView();
        // The edit screen shows the attached paper and the stored total and negative marks.
        assertEquals(paper, text(screen, R.id.tv_files));
        assertEquals("40.0", text(screen, R.id.et_total_marks));
        assertEquals("1.0", text(screen, R.id.et_negative_marks));
        ((EditText) update.findViewById(R.id.et_total_marks)).setText("50");
        // Here the second next saves the change, which the 5022 result checked below follows from.
        click(update.findViewById(R.id.btn_next));

        // Only the total changes, to 50. The positive and negative marks, the question count and
        // the paper stay as they were held.
        JsonObject edited = held("tests", "batchTestId", 821);
        assertEquals(50.0, edited.get("maxMarks").getAsDouble(), 0.001);
        assertEquals(4.0, edited.getAsJsonObject("marks").get("positive").getAsDouble(), 0.001);
        assertEquals(1.0, edited.getAsJsonObject("marks").get("negative").getAsDouble(), 0.001);
        assertEquals(10, edited.get("numberOfQuestions").getAsInt());
        assertEquals(paper, edited.getAsJsonArray("attachments").get(0).getAsString());
        assertEquals(5022, shadowOf(update).getResultCode());
    }
}
