/*
 * Robolectric tests for the tutor's AttendanceActivity, run against a stub server that setUp fills
 * with tutor tokens, the tutor user type and tutor id 11. Each test opens the screen with open(),
 * using an intent built by intent(date) that carries batch 1 (owned by tutor 11), empty co-owner
 * settings, the date and a class event for class 51. On 2026-12-14 the stub already holds records,
 * so the screen is in update mode. On 2026-12-16 it holds none, so the screen is in mark mode.
 * Tests act through click(), which idles the main looper after each tap. They then check what was
 * stored with record() and topic(), which read the server's attendance and topics arrays directly.
 * They cover the list, search, topic editing, saving with and without SMS, remarks, permissions,
 * missing extras, server errors, the class header and the help video.
 */
package co.valmera.app.ui.tutor.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment;
import co.valmera.app.ui.student.attendance.StudentAttendanceFragmentTest;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest;
import co.valmera.app.ui.tutor.batchdetails.overview.BatchOverviewFragment;
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarkerTest;
import co.valmera.stubs.server.StubServer;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class AttendanceActivityTest {
    /**
     * Gson's fromJson accepts the unquoted keys and single-quoted strings used in the fixture JSON
     * below.
     */
    private static final Gson GSON = new Gson();
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;

    /**
     * Tutor id 11 matches the ownerId of the batch in intent(), which is what grants marking
     * rights; the permission test later overrides it with 12.
     */
    @Before
    public void setUp() throws Exception {
        server = stub.server();
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.saveTokens("tutor-token", "tutor-refresh");
        prefs.setUserType(AppConstants.UserType2.TUTOR.getValue());
        prefs.setTutorId(11);
    }

    /**
     * For work on other threads, such as the list's filter.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, so it waits about five seconds at most; it returns
        // quietly on timeout, which is why callers assert the count again afterwards.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    private static String text(AttendanceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The event's classId 51 is the class that record(date, studentId) assumes, and its start and
     * end times feed the header's timing line.
     */
    private Intent intent(String date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceActivity.class);
        intent.putExtra("param_batch_details", GSON.fromJson(
                "{batchId: 1, batchCode: 'MATH10', name: 'Maths Class 10', ownerId: 11, subjects: ['Maths']}", BatchBaseModel.class));
        intent.putExtra("param_coowner_settings", new BatchCoownerSettings());
        intent.putExtra("PARAM_DATE", date);
        intent.putExtra("PARAM_EVENT", GSON.fromJson(
                "{id: 501, classId: 51, start: '10:00:00', end: '11:00:00', subjectName: 'Algebra', facultyName: 'Asha Rao'}", Timing.class));
        return intent;
    }

    private static void idle() {
        // Runs every task queued on the main looper, including ones posted while earlier tasks
        // run, so UI updates from finished server calls are applied.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private AttendanceActivity open(Intent intent) {
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private AttendanceActivity open(String date) {
        return open(intent(date));
    }

    /**
     * The row of the list that shows the student's name, once the list is laid out.
     */
    private static View row(AttendanceActivity activity, String name) {
        // Searches only rows currently laid out as RecyclerView children, matching on the exact
        // name text, and returns null when no such row is on screen.
        RecyclerView list = activity.findViewById(R.id.rv_attendance);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.tv_name)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * The attendance record the server holds for the student on that class and date.
     */
    private JsonObject record(String date, int studentId) {
        return record(date, 51, studentId);
    }

    /**
     * Matches date, classId and studentId, and returns the server's own object rather than a copy;
     * null means nothing was stored, which tests use to show a mark or remark has not been sent
     * yet.
     */
    private JsonObject record(String date, int classId, int studentId) {
        for (JsonElement element : server.data().getAsJsonArray("attendance")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("date").getAsString().equals(date) && record.get("classId").getAsInt() == classId
                    && record.get("studentId").getAsInt() == studentId) {
                return record;
            }
        }
        return null;
    }

    /**
     * Returns the first topic stored for the date whatever its class, or null if none.
     */
    private String topic(String date) {
        for (JsonElement element : server.data().getAsJsonArray("topics")) {
            if (element.getAsJsonObject().get("date").getAsString().equals(date)) {
                return element.getAsJsonObject().get("topic").getAsString();
            }
        }
        return null;
    }

    /**
     * The topic dialog on the screen.
     */
    private static class TopicDialog {
        private final View view;

        TopicDialog(AttendanceActivity activity) {
            view = ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(EditAnnouncementDialog.DIALOG_TAG)).requireView();
        }

        EditText text() {
            return view.findViewById(R.id.et_text);
        }

        View done() {
            return view.findViewById(R.id.btn_done);
        }
    }

    @Test
    public void theTutorMarksAClassFromTheBatchsOverviewAndTheStudentSeesIt() {
        // From the batch screen's overview, the first class row starts the attendance screen, and
        // that intent is used to build the screen.
        BatchDetailsActivity batch = BatchDetailsActivityTest.openFromHome(server, "ANNOUNCEMENTS");
        View overview = BatchDetailsActivityTest.show(batch, BatchOverviewFragment.class).requireView();
        click(((LinearLayout) overview.findViewById(R.id.ll_overview_classes)).getChildAt(0));
        AttendanceActivity activity = open(shadowOf(batch).getNextStartedActivity());
        assertEquals("Mark Attendance", text(activity, R.id.button_attendance));
        click(row(activity, "Ravi Kumar").findViewById(R.id.cb_present));
        click(activity.button_attendance);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_sheet_save));

        // After the save, the student signs in and the attendance tab counts two classes attended
        // out of two, including the one just marked.
        DrawerBaseActivityTest.logIn(server, "9800000011");
        StudentAttendanceFragment attendance = StudentAttendanceFragmentTest.attendanceTab(BatchesFragmentMarkerTest.studentsFirstBatch());
        assertEquals("2", attendance.tv_num_classes_attended.getText().toString());
        assertEquals("2", attendance.tv_num_total_classes.getText().toString());
    }

    @Test
    public void opensTheClassWithItsStudentsPresentCountAndTopic() {
        AttendanceActivity activity = open("2026-12-14");

        assertEquals("Maths Class 10", text(activity, R.id.tv_batch_name));
        // On 14 Dec, two of the three students are present.
        assertEquals("2", text(activity, R.id.tv_students));
        assertEquals("3", text(activity, R.id.tv_students_total));
        assertEquals("4.5", text(activity, R.id.tv_rating));
        assertEquals("Quadratic equations", text(activity, R.id.tv_topic));
        assertEquals("Update Attendance", text(activity, R.id.button_attendance));
        assertEquals("Absent", ((TextView) row(activity, "Priya Sharma").findViewById(R.id.tv_status)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_attendance);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void searchShowsTheStudentsWhoseNameMatches() throws Exception {
        AttendanceActivity activity = open("2026-12-14");
        RecyclerView list = activity.findViewById(R.id.rv_attendance);

        click(activity.findViewById(R.id.layout_search));
        activity.search_view.setQuery("priya", false);
        // Filtering runs off the main thread, so the test polls the adapter count instead of
        // asserting right after setQuery.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_search).getVisibility());
        activity.search_view.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void topicEditedInUpdateModeIsSavedAtOnce() {
        AttendanceActivity activity = open("2026-12-14");

        click(activity.findViewById(R.id.ll_topic));
        TopicDialog dialog = new TopicDialog(activity);
        assertEquals("Quadratic equations", dialog.text().getText().toString());
        dialog.text().setText("Factorisation");
        // In update mode, the done button writes the topic to the server at once as well as
        // updating the header.
        click(dialog.done());

        assertEquals("Factorisation", topic("2026-12-14"));
        assertEquals("Factorisation", text(activity, R.id.tv_topic));
    }

    @Test
    public void topicAddedInMarkModeIsSentWithTheAttendance() {
        AttendanceActivity activity = open("2026-12-16");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_add_topic).getVisibility());

        click(activity.findViewById(R.id.tv_add_topic));
        TopicDialog dialog = new TopicDialog(activity);
        // An empty topic is refused with a toast and the dialog stays open, so the same dialog
        // object is reused for the valid entry.
        dialog.text().setText("");
        click(dialog.done());
        assertEquals("Topic cannot be empty", ShadowToast.getTextOfLatestToast());
        dialog.text().setText("Linear equations");
        click(dialog.done());

        assertEquals("Linear equations", text(activity, R.id.tv_topic));
        // In mark mode the topic is held on the screen only, until the attendance save sends it.
        assertNull(topic("2026-12-16"));
        click(activity.button_attendance);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_sheet_save));
        assertEquals("Linear equations", topic("2026-12-16"));
    }

    @Test
    public void marksAttendanceWithTheSmsChoiceTheOverviewShows() {
        AttendanceActivity activity = open("2026-12-16");
        assertEquals("Mark Attendance", text(activity, R.id.button_attendance));
        assertEquals("Not marked", ((TextView) row(activity, "Ravi Kumar").findViewById(R.id.tv_status)).getText().toString());
        click(row(activity, "Ravi Kumar").findViewById(R.id.cb_present));
        click(row(activity, "Arjun Mehta").findViewById(R.id.cb_present));

        click(activity.button_attendance);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet sums up the unsaved marks: two ticked and one not gives 2 present and 1
        // absent, and "n/a" stands in when no topic was set.
        assertEquals("Wednesday, 16 Dec 2026", ((TextView) sheet.findViewById(R.id.tv_bottom_sheet_date)).getText().toString());
        assertEquals("2", ((TextView) sheet.findViewById(R.id.tv_num_present)).getText().toString());
        assertEquals("1", ((TextView) sheet.findViewById(R.id.tv_num_absent)).getText().toString());
        assertEquals("n/a", ((TextView) sheet.findViewById(R.id.tv_bottom_sheet_topic)).getText().toString());
        CheckBox sms = sheet.findViewById(R.id.cb_send_sms);
        assertFalse(sms.isChecked());
        sms.setChecked(true);
        click(sheet.findViewById(R.id.btn_bottom_sheet_save));

        assertEquals(1, record("2026-12-16", 21).get("isPresent").getAsInt());
        assertEquals(0, record("2026-12-16", 22).get("isPresent").getAsInt());
        assertEquals(1, record("2026-12-16", 23).get("isPresent").getAsInt());
        // With SMS ticked, three SMS entries are recorded, matching the three students in the
        // save.
        assertEquals(3, server.data().getAsJsonArray("sms").size());
        assertEquals("Update Attendance", text(activity, R.id.button_attendance));
        assertEquals("2", text(activity, R.id.tv_students));
    }

    @Test
    public void updatesOnlyTheChangedRecordsWithoutSmsWhenUnchecked() {
        AttendanceActivity activity = open("2026-12-14");

        click(activity.button_attendance);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_sheet_save));
        // Saving with no changes is refused in update mode.
        assertEquals("Change at least one student's attendance to update", ShadowToast.getTextOfLatestToast());

        click(row(activity, "Priya Sharma").findViewById(R.id.cb_present));
        click(activity.button_attendance);
        // Ticking student 22 brings the present count from 2 to 3.
        assertEquals("3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_num_present)).getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_sheet_save));

        assertEquals(1, record("2026-12-14", 22).get("isPresent").getAsInt());
        // Updating the present flag leaves the remark already stored for that record in place.
        assertEquals("Was unwell", record("2026-12-14", 22).get("remark").getAsString());
        assertEquals(0, server.data().getAsJsonArray("sms").size());
        assertEquals("3", text(activity, R.id.tv_students));
    }

    @Test
    public void remarkOnARecordIsSavedAndTheStudentsFeedbackShown() {
        AttendanceActivity activity = open("2026-12-14");

        // Tapping a student's row opens a sheet with the student's feedback text and rating, and
        // it refuses to save a blank remark.
        click(row(activity, "Ravi Kumar"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("The examples helped", ((TextView) sheet.findViewById(R.id.tv_student_feedback)).getText().toString());
        assertEquals(4f, ((RatingBar) sheet.findViewById(R.id.rb_feedback)).getRating(), 0f);
        click(sheet.findViewById(R.id.btn_bottom_sheet_save));
        assertEquals("Please provide a remark", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.et_remark)).setText("Asked good questions");
        click(sheet.findViewById(R.id.btn_bottom_sheet_save));

        assertEquals("Asked good questions", record("2026-12-14", 21).get("remark").getAsString());
        assertEquals("Remark updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remarkOnAStudentWithoutARecordIsKeptAndSentWithTheMark() {
        AttendanceActivity activity = open("2026-12-16");

        click(row(activity, "Arjun Mehta"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Feedback not updated", ((TextView) sheet.findViewById(R.id.tv_rating)).getText().toString());
        ((EditText) sheet.findViewById(R.id.et_remark)).setText("Came late");
        click(sheet.findViewById(R.id.btn_bottom_sheet_save));
        // With no record yet, the remark is held on the screen and only reaches the server with
        // the attendance save.
        assertNull(record("2026-12-16", 23));

        click(activity.button_attendance);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_sheet_save));
        assertEquals("Came late", record("2026-12-16", 23).get("remark").getAsString());
    }

    @Test
    public void withoutTheBatchTheScreenClosesWithAnError() {
        Intent intent = intent("2026-12-14");
        intent.removeExtra("param_batch_details");

        // Only create() is run, since the screen finishes itself during creation when the batch is
        // missing.
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
        assertEquals("Error in displaying attendance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheClassEventTheScreenClosesUnlessItIsANoEventDay() {
        Intent intent = intent("2026-12-14");
        intent.removeExtra("PARAM_EVENT");
        // Without an event the screen finishes, unless PARAM_NO_EVENT_ATTENDANCE is set. In that
        // case it opens without the header toggle and saves records under classId -1, and student
        // 21, left unticked, is stored absent.
        assertTrue(Robolectric.buildActivity(AttendanceActivity.class, intent).create().get().isFinishing());

        intent.putExtra("PARAM_NO_EVENT_ATTENDANCE", true);
        AttendanceActivity activity = open(intent);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_down_icon).getVisibility());
        assertEquals("Mark Attendance", text(activity, R.id.button_attendance));
        click(activity.button_attendance);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_sheet_save));
        assertEquals(0, record("2026-12-14", -1, 21).get("isPresent").getAsInt());
    }

    @Test
    public void aTutorWithoutRightsSeesTheListButCannotMark() {
        // Tutor 12 is not the batch's owner and the co-owner settings are empty, so the list shows
        // but checkboxes are disabled.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setTutorId(12);
        AttendanceActivity activity = open("2026-12-16");

        assertEquals("You do not have permission to take attendance in this batch", ShadowToast.getTextOfLatestToast());
        assertFalse(row(activity, "Ravi Kumar").findViewById(R.id.cb_present).isEnabled());
        ShadowToast.reset();
        click(activity.button_attendance);
        assertEquals("You do not have permission to take attendance in this batch", ShadowToast.getTextOfLatestToast());
        // The attendance button only toasts; no bottom sheet is shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    @Test
    public void aServerErrorIsShownAndTheListLeftEmpty() {
        Intent intent = intent("2026-12-14");
        // Batch 9 is unknown to the stub, so the list request fails with its error message and the
        // empty-list view is shown.
        intent.putExtra("param_batch_details", GSON.fromJson("{batchId: 9, name: 'Gone', ownerId: 11}", BatchBaseModel.class));
        AttendanceActivity activity = open(intent);

        assertEquals("Batch not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_items).getVisibility());
    }

    @Test
    public void theClassHeaderOpensAndClosesWithItsSubjectFacultyAndTimes() {
        AttendanceActivity activity = open("2026-12-14");
        View classDetails = activity.findViewById(R.id.ll_data);
        // The class details start collapsed, and each tap on the arrow toggles them.
        assertEquals(View.GONE, classDetails.getVisibility());

        click(activity.findViewById(R.id.iv_down_icon));

        assertEquals(View.VISIBLE, classDetails.getVisibility());
        assertEquals("Algebra", text(activity, R.id.tv_subject));
        assertEquals("Asha Rao", text(activity, R.id.tv_faculty));
        assertEquals("14 Dec 2026,10:00 AM - 14 Dec 2026,11:00 AM", text(activity, R.id.id_tv_timimgs));
        click(activity.findViewById(R.id.iv_down_icon));
        assertEquals(View.GONE, classDetails.getVisibility());
    }

    @Test
    public void theHelpVideoForMarkingOpensFromTheScreen() {
        // Help videos are stored in preferences before the screen opens; the entry of type
        // mark_attendance gives the button its text and the URL that the click opens with
        // ACTION_VIEW.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setHelpVideos(GSON.fromJson(
                "[{type: 'mark_attendance', buttonText: 'How to mark attendance', videoUrl: 'https://video.valmera.test/help'}]",
                new TypeToken<ArrayList<HelpVideoData>>() {
                }.getType()));
        AttendanceActivity activity = open("2026-12-14");

        assertEquals("How to mark attendance", text(activity, R.id.tv_help_text));
        click(activity.findViewById(R.id.ll_help_videos));

        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://video.valmera.test/help", video.getDataString());
    }
}
