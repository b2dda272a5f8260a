/*
 * Covers a student taking a test from the home timetable. startFromTimetable signs the student in,
 * opens the timetable tab, taps the row whose text matches, and follows the instructions screen
 * into the test screen; answerAndSubmit then answers and confirms. The tests afterwards read the
 * server's stored attempts. For a practice test that a tutor first makes from a batch's tests tab,
 * they instead reopen the tutor's or the student's batch screen to check the results and the
 * reattempt offer. Each new screen is built from the exact intent the previous one started, so its
 * extras pass through unchanged.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest;
import co.valmera.app.ui.tutor.batchdetails.tests.TestsFragment;
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarkerTest;
import co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.taketest.TestTakingActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A student's timetable lists the day's tests given to them; an ongoing one not yet taken opens
 * from its row and is taken there.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentTimetableTestTest {
    /**
     * Starts signed out, so the student is signed in inside startFromTimetable.
     */
    @Rule
    public final SignedInServer server = SignedInServer.signedOut();

    /**
     * Takes the next activity that from started and checks its class. It then builds that class
     * from the same intent and settles the server rule.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        SignedInServer.idle();
        return activity;
    }

    /**
     * Ravi signs in, taps the test in his timetable and starts it from its instructions.
     */
    private TestTakingActivity startFromTimetable(String name) {
        DrawerBaseActivityTest.logIn(server.server(), "9800000011");
        StudentHomeActivity home = DrawerBaseActivityTest.open(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class).putExtra("PARAM_TAB_NAME", "SCREEN_TIMETABLE"));
        // rows lays the list out and returns each row's batch-name text in child order, so the
        // index found there is the child to tap. A name that is not listed gives -1, for which
        // getChildAt returns null.
        int row = TimeTableFragmentTest.rows(home).indexOf(name);
        ((RecyclerView) home.findViewById(R.id.rv_timetable)).getChildAt(row).performClick();
        SignedInServer.idle();

        InstructionsActivity instructions = next(home, InstructionsActivity.class);
        // Starting from the instructions screen is what opens the test screen that next picks up.
        instructions.findViewById(R.id.btn_start_test).performClick();
        return next(instructions, TestTakingActivity.class);
    }

    /**
     * Picks the option of the test's question and submits the test once it is confirmed.
     */
    private static void answerAndSubmit(TestTakingActivity test, int option) {
        ((RadioGroup) test.findViewById(R.id.rg_options)).getChildAt(option).performClick();
        // Submitting asks for confirmation in an alert dialog, and its positive button is what
        // sends the attempt.
        test.tv_submit.performClick();
        SignedInServer.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInServer.idle();
    }

    @Test
    public void aStudentTakesANewTestFromTheTimetable() {
        answerAndSubmit(startFromTimetable("Geometry Quiz"), 1);

        JsonArray attempts = server.server().data().getAsJsonArray("testAttempts");
        // The new attempt is taken as the last entry in the stored list.
        JsonObject attempt = attempts.get(attempts.size() - 1).getAsJsonObject();
        assertEquals(803, attempt.get("batchTestId").getAsInt());
        assertEquals(21, attempt.get("studentId").getAsInt());
        // Choosing the option at index 1 is expected to score 2.0 marks.
        assertEquals(2.0, attempt.get("scoredMarks").getAsDouble(), 0.001);
    }

    @Test
    public void aPracticeTestMadeFromTheBankIsTakenFromTheTimetableAndSeenInTheTutorsResults() throws Exception {
        BatchDetailsActivity batch = BatchDetailsActivityTest.openFromHome(server.server(), "TESTS");
        BatchDetailsActivityTest.show(batch, TestsFragment.class);
        // The reattempt test makes the same practice test and differs only in the last argument.
        BatchDetailsActivityTest.makePracticeTest(batch, "Daily practice 9", "1", "2", "4", "1");

        // The same name then finds the test in the student's timetable.
        TestTakingActivity test = startFromTimetable("Daily practice 9");
        assertEquals("Factorise x² + 5x + 6.", ((TextView) test.findViewById(R.id.tv_question)).getText().toString());
        answerAndSubmit(test, 0);

        // Reopens the tutor's batch screen after the student's submission, so the tests tab is
        // loaded again.
        batch = BatchDetailsActivityTest.openFromHome(server.server(), "TESTS");
        ListView list = BatchDetailsActivityTest.show(batch, TestsFragment.class).requireView().findViewById(R.id.lv_batch_tab_items);
        // The test just made is expected to be the last item in the list.
        int last = list.getAdapter().getCount() - 1;
        assertEquals("Daily practice 9", list.getAdapter().getItem(last));
        // A row view is made from the adapter for the click, which needs only a view, the position
        // and an id.
        list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
        TestPerformanceActivity results = BatchesFragmentMarkerTest.opened(batch, TestPerformanceActivity.class);
        assertEquals("1", ((TextView) results.findViewById(R.id.tv_appeared_students)).getText().toString());
        // One student with 2 marks out of 4 gives an average of 2 / 1 = 2.00, shown with two
        // decimals. The total is shown as " /4.00".
        assertEquals("2.00", ((TextView) results.findViewById(R.id.tv_avg_marks)).getText().toString());
        assertEquals(" /4.00", ((TextView) results.findViewById(R.id.tv_total_marks)).getText().toString());
    }

    @Test
    public void aPracticeTestTakenFromTheTimetableOffersAReattemptFromTheBatchsTestsTab() throws Exception {
        BatchDetailsActivity batch = BatchDetailsActivityTest.openFromHome(server.server(), "TESTS");
        BatchDetailsActivityTest.show(batch, TestsFragment.class);
        BatchDetailsActivityTest.makePracticeTest(batch, "Daily practice 9", "1", "2", "4", "2");
        answerAndSubmit(startFromTimetable("Daily practice 9"), 0);

        // Opens the signed-in student's first batch screen.
        StudentBatchDetailsActivity mine = BatchesFragmentMarkerTest.studentsFirstBatch();
        ListView list = BatchDetailsActivityTest.show(mine, TestsFragment.class).requireView().findViewById(R.id.lv_batch_tab_items);
        int last = list.getAdapter().getCount() - 1;
        // The student's row carries the score after the name, here 2.0 of 4.0 from the one
        // submission.
        assertEquals("Daily practice 9: 2.0 / 4.0", list.getAdapter().getItem(last));
        list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
        StudentTestPerformanceActivity result = BatchesFragmentMarkerTest.opened(mine, StudentTestPerformanceActivity.class);
        // After one submission the result screen still offers a reattempt and reports one attempt
        // left.
        assertTrue(result.btnReattemptTest.isShown());
        assertEquals("Reattempt test", result.btnReattemptTest.getText().toString());
        assertEquals("You have 1 attempt(s) left before the deadline", result.tvReattemptsLeft.getText().toString());
    }
}
