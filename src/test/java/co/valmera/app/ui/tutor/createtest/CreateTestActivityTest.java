/*
 * Drives the tutor's test-creation screen end to end under Robolectric against a signed-in tutor
 * server, and checks what each kind of test stores on that server. Each test opens the screen
 * through open(), which keeps the activity controller in the static field screen so a test can
 * recreate it. Helpers click views and then idle the server so queued work settles, fill fields,
 * choose list items and answer date and time dialogs. lastTest() reads back the newest stored test
 * for the assertions. Results from the screens this one starts are fed back through Robolectric's
 * shadows rather than real navigation.
 */
package co.valmera.app.ui.tutor.createtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog;
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity;
import co.valmera.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity;
import co.valmera.app.utils.AppConstants;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CreateTestActivityTest {
    /**
     * The rule gives every test a fresh server signed in as a tutor, and the assertions read that
     * server's data through server.server().data().
     */
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    private static CreateTestActivity open() {
        // The batch extra is parsed from inline JSON, so the screen starts for batch 1 with one
        // subject. The subject list matters to the online flow, which asks for batch details when
        // the batch has none.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTestActivity.class)
                .putExtra("param_batch_details", new Gson().fromJson(
                        "{batchId: 1, batchCode: 'MATH10', name: 'Maths Class 10', ownerId: 11, subjects: ['Maths']}",
                        BatchBaseModel.class));
        // setup() runs the activity through create, start and resume. The idle afterwards lets the
        // screen's first loads finish before the test touches any view.
        screen = Robolectric.buildActivity(CreateTestActivity.class, intent).setup();
        SignedInServer.idle();
        return screen.get();
    }

    /**
     * Each open() reassigns this field, so it refers to the current test's screen; calling
     * recreate() on it is how a test simulates a configuration change.
     */
    private static org.robolectric.android.controller.ActivityController<CreateTestActivity> screen;

    /**
     * Idles after the click because most buttons here start server work or open a dialog, and the
     * next step reads the result.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        SignedInServer.idle();
    }

    /**
     * Sets the text without idling, since typing alone starts no server work that the tests wait
     * on.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Looks up the option by its exact label among the children of rg_items, clicks it and
     * confirms with btn_done. A label that is not listed fails the test with an AssertionError
     * instead of silently picking nothing.
     */
    private static void pick(Activity activity, String name) {
        RadioGroup items = activity.findViewById(R.id.rg_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            RadioButton item = (RadioButton) items.getChildAt(i);
            if (item.getText().toString().equals(name)) {
                item.performClick();
                click(activity, R.id.btn_done);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Picks a day in the date dialog on screen, and, when a time dialog follows, a time.
     */
    private static void pickDate(int year, int month, int day, Integer hour, Integer minute) {
        // DatePickerDialog months are zero-based, so month 11 is the twelfth month; this is why
        // the stored times checked in the tests carry month 12.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInServer.idle();
        // A null hour means the field takes a date only, as on the offline step; minute is read
        // only when hour is given. The time dialog is fetched only after idling, because it
        // appears in response to the confirmed date.
        if (hour != null) {
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(hour, minute);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            SignedInServer.idle();
        }
    }

    /** The bank's page the screen opened, whose button back to the tests tells the app so through its script. */
    public static void backToTests(Activity opener) throws IOException {
        // Takes the activity the opener started for a result and builds that web page activity
        // from the same intent, so the page sees the same extras.
        ShadowActivity.IntentForResult bank = shadowOf(opener).getNextStartedActivityForResult();
        CMSWebviewActivity page = Robolectric.buildActivity(CMSWebviewActivity.class, bank.intent).setup().get();
        // The \A delimiter makes the Scanner return the whole downloaded page behind PARAM_CMS_URL
        // as a single token.
        String html = new Scanner(new URL(bank.intent.getStringExtra("PARAM_CMS_URL")).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The regex captures the single-word argument of the first mobile.setTestState call in the
        // HTML; assertTrue fails the caller if the page has no such call.
        Matcher back = Pattern.compile("mobile\\.setTestState\\(\"(\\w+)\"\\)").matcher(html);
        assertTrue(back.find());
        ((CMSWebviewActivity.PageInterface) shadowOf(page.cmsWebView).getJavascriptInterface("mobile")).setTestState(back.group(1));
        // The captured state has just been passed to the page's "mobile" JavaScript interface, as
        // the page's script would pass it. The result that call set on the page is then delivered
        // to the opener as if the page had finished.
        shadowOf(opener).receiveResult(bank.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        SignedInServer.idle();
    }

    /**
     * Finds the newest test by walking the whole tests array and keeping the last element. It
     * expects at least one test to exist, since with an empty array last stays null.
     */
    private JsonObject lastTest() {
        JsonElement last = null;
        for (JsonElement element : server.server().data().getAsJsonArray("tests")) {
            last = element;
        }
        return last.getAsJsonObject();
    }

    @Test
    public void givesAnOfflineTestWithItsMarksAndDate() {
        open();
        // Turned at the first step, the screen starts the test again.
        screen.recreate();
        SignedInServer.idle();
        // Taken after recreate() because the controller now holds a new activity instance; the one
        // that open() returned no longer drives the screen.
        CreateTestActivity activity = screen.get();
        // Each press of next with a required field empty is refused with a toast naming that
        // field: first the name, then the maximum marks. Both checks run before the step advances.
        click(activity, R.id.btn_next);
        assertEquals("Enter the test name", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_test_name, "Unit test 3");
        click(activity, R.id.btn_next);
        assertEquals("Enter the maximum marks", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_max_marks, "50");
        click(activity, R.id.btn_next);

        // On the offline step the date and the time are separate fields. pickDate with a null hour
        // answers only the date dialog, and the time dialog is answered by hand just below.
        click(activity, R.id.tv_test_date);
        pickDate(2026, 11, 20, null, null);
        click(activity, R.id.tv_test_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(activity, R.id.btn_done);

        // Month index 11 and 9:30 show up in startTime as month 12 at 09:30. Only the prefix is
        // checked, so seconds and any zone suffix may vary.
        JsonObject created = lastTest();
        assertEquals("Unit test 3", created.get("testName").getAsString());
        assertEquals(50.0, created.get("maxMarks").getAsDouble(), 0.001);
        assertTrue(created.get("startTime").getAsString().startsWith("2026-12-20T09:30"));
        assertEquals("[21,22,23]", created.get("students").toString());
        // The screen finishes with RESULT_OK and hands back the created test as param_test, whose
        // id must match the id the server assigned.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TestBaseModel result = shadowOf(activity).getResultIntent().getParcelableExtra("param_test");
        assertEquals(created.get("batchTestId").getAsInt(), result.getBatchTestId());
    }

    @Test
    public void givesAnOnlineTestToThePickedStudentsOnItsChapterAndTopic() {
        CreateTestActivity activity = open();
        type(activity, R.id.et_test_name, "Quadratics quiz");
        ((RadioButton) activity.findViewById(R.id.rb_online)).performClick();
        // Choosing students opens AssignTestToStudentsActivity. The test answers it directly with
        // not-all-selected (0) and the single id 22, which is why the stored students list is
        // exactly [22].
        click(activity, R.id.tv_students);
        Intent pickStudents = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssignTestToStudentsActivity.class.getName(), pickStudents.getComponent().getClassName());
        shadowOf(activity).receiveResult(pickStudents, Activity.RESULT_OK, new Intent()
                .putExtra("PARAM_IS_ALL_SELECTED", 0)
                .putIntegerArrayListExtra("PARAM_SELECTED_IDS", new ArrayList<>(Arrays.asList(22))));
        SignedInServer.idle();
        click(activity, R.id.btn_next);

        // The first pick chooses the chapter and the second the topic; they become chapterId 111
        // and topicId 1111 on the stored test, and the topic's name becomes the first section.
        pick(activity, "Quadratic equations");
        pick(activity, "Factorisation");
        click(activity, R.id.tv_start_time);
        pickDate(2026, 11, 20, 10, 0);
        click(activity, R.id.tv_end_time);
        // An end one day before the start is refused on done with a toast. The screen must not
        // finish, so no test is created.
        pickDate(2026, 11, 19, 10, 0);
        click(activity, R.id.btn_done);
        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        click(activity, R.id.tv_end_time);
        // The corrected end, month index 11 at 18:00, is stored in full in endTime as month 12
        // with seconds appended.
        pickDate(2026, 11, 21, 18, 0);
        type(activity, R.id.et_attempts, "2");
        click(activity, R.id.btn_done);

        JsonObject created = lastTest();
        assertEquals("Quadratics quiz", created.get("testName").getAsString());
        assertEquals(111, created.get("chapterId").getAsInt());
        assertEquals(1111, created.get("topicId").getAsInt());
        assertEquals("2026-12-21T18:00:00", created.get("endTime").getAsString());
        assertEquals(2, created.get("numberOfAttempts").getAsInt());
        assertEquals("[22]", created.get("students").toString());
        JsonObject paper = created.getAsJsonArray("sections").get(0).getAsJsonObject();
        assertEquals("Factorisation", paper.get("name").getAsString());
        assertEquals(2, paper.getAsJsonArray("questions").size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void givesAPracticeTestWithItsUploadedQuestionPaper() {
        CreateTestActivity activity = open();
        type(activity, R.id.et_test_name, "Daily practice 7");
        ((RadioButton) activity.findViewById(R.id.rb_practice)).performClick();
        click(activity, R.id.btn_next);

        // Two documents are registered with the content resolver. One has 100 bytes, below the 1
        // KB lower bound that the toast names; the other has 4096 bytes, inside the 1 KB to 40 MB
        // range.
        Uri small = Uri.parse("content://documents/tiny.pdf");
        Uri paper = Uri.parse("content://documents/paper.pdf");
        shadowOf(activity.getContentResolver()).registerInputStream(small, new ByteArrayInputStream(new byte[100]));
        shadowOf(activity.getContentResolver()).registerInputStream(paper, new ByteArrayInputStream(new byte[4096]));
        click(activity, R.id.btn_add_file);
        // The file chooser that the screen started is answered with the too-small document, so
        // next is refused with the size toast.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(small));
        type(activity, R.id.et_total_marks, "20");
        click(activity, R.id.btn_next);
        assertEquals("Each file should be between 1 KB and 40 MB", ShadowToast.getTextOfLatestToast());

        // Back leaves the file step. The type is then chosen again and a new chooser is opened,
        // this time answered with the larger document.
        activity.onBackPressed();
        SignedInServer.idle();
        ((RadioButton) activity.findViewById(R.id.rb_practice)).performClick();
        click(activity, R.id.btn_next);
        click(activity, R.id.btn_add_file);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(paper));
        // A lone decimal point, which the marks field accepts, is no total.
        type(activity, R.id.et_total_marks, ".");
        click(activity, R.id.btn_next);
        assertEquals("Enter the total marks", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_total_marks, "20");
        // The negative marks of 1 are stored under marks.negative, and the practice type is stored
        // as testType 3.
        type(activity, R.id.et_negative_marks, "1");
        click(activity, R.id.btn_next);

        JsonObject created = lastTest();
        assertEquals("Daily practice 7", created.get("testName").getAsString());
        assertEquals(3, created.get("testType").getAsInt());
        assertEquals(20.0, created.get("maxMarks").getAsDouble(), 0.001);
        assertEquals(1.0, created.getAsJsonObject("marks").get("negative").getAsDouble(), 0.001);
        assertEquals(1, created.getAsJsonArray("attachments").size());
        // The attachment is stored as a URL on the test server, so the picked document was
        // uploaded before the test was created.
        assertTrue(created.getAsJsonArray("attachments").get(0).getAsString().startsWith(server.url()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBatchWithoutSubjectsIsCompletedBeforeAnOnlineTest() {
        // The subjects are emptied on the server before the screen opens. The online step then
        // finds the batch without subjects and asks for its details in a ConfirmDialog instead of
        // listing chapters.
        server.dataManager().updateBatchSubjects(1, new JsonArray()).blockingFirst();
        CreateTestActivity activity = open();
        type(activity, R.id.et_test_name, "Quadratics quiz");
        ((RadioButton) activity.findViewById(R.id.rb_online)).performClick();
        click(activity, R.id.btn_next);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        // "Add batch details" starts UpdateBatchActivity. The test runs that screen with the
        // intent it was given, saves a subject, and returns its result to the create screen.
        clickButton(dialog, "Add batch details");
        Intent update = shadowOf(activity).getNextStartedActivity();
        UpdateBatchActivity batch = Robolectric.buildActivity(UpdateBatchActivity.class, update).setup().get();
        type(batch, R.id.et_subjects, "Maths");
        click(batch, R.id.btn_save);
        shadowOf(activity).receiveResult(update, shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());
        SignedInServer.idle();

        // After the update, next lists chapters again, so picking one succeeds, and the server's
        // batch now holds the saved subject.
        click(activity, R.id.btn_next);
        pick(activity, "Quadratic equations");
        assertEquals("[\"Maths\"]", server.server().data().getAsJsonArray("batches").get(0).getAsJsonObject().get("subjects").toString());
    }

    @Test
    public void aFacultyWhoDoesNotOwnTheBatchCannotCompleteIt() {
        // The batch is empty as before, but the user signed in is "faculty", not the batch's
        // owner. The screen shows only faculty_access_error and never offers the ConfirmDialog.
        server.dataManager().updateBatchSubjects(1, new JsonArray()).blockingFirst();
        server.signIn("faculty", AppConstants.UserType2.TUTOR);
        CreateTestActivity activity = open();
        type(activity, R.id.et_test_name, "Quadratics quiz");
        ((RadioButton) activity.findViewById(R.id.rb_online)).performClick();
        click(activity, R.id.btn_next);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.faculty_access_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    /**
     * Collects the views in the dialog's window whose text matches and clicks the first one; with
     * no match, get(0) throws and fails the test.
     */
    private static void clickButton(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        SignedInServer.idle();
    }
}
