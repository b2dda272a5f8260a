package co.valmera.app.ui.tutor.home.timetable.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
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
import co.valmera.app.ui.tutor.createtest.CreateTestActivity;
import co.valmera.app.ui.tutor.createtest.CreateTestActivityTest;
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarkerTest;
import co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.taketest.TestTakingActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;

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
    @Rule
    public final SignedInServer server = SignedInServer.signedOut();

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        SignedInServer.idle();
        return activity;
    }

    @Test
    public void aStudentTakesANewTestFromTheTimetable() {
        DrawerBaseActivityTest.logIn(server.server(), "9800000011");
        StudentHomeActivity home = DrawerBaseActivityTest.open(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class).putExtra("PARAM_TAB_NAME", "SCREEN_TIMETABLE"));
        int row = TimeTableFragmentTest.rows(home).indexOf("Geometry Quiz");
        ((RecyclerView) home.findViewById(R.id.rv_timetable)).getChildAt(row).performClick();
        SignedInServer.idle();

        InstructionsActivity instructions = next(home, InstructionsActivity.class);
        instructions.findViewById(R.id.btn_start_test).performClick();
        TestTakingActivity test = next(instructions, TestTakingActivity.class);
        ((RadioGroup) test.findViewById(R.id.rg_options)).getChildAt(1).performClick();
        test.tv_submit.performClick();
        SignedInServer.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInServer.idle();

        JsonArray attempts = server.server().data().getAsJsonArray("testAttempts");
        JsonObject attempt = attempts.get(attempts.size() - 1).getAsJsonObject();
        assertEquals(803, attempt.get("batchTestId").getAsInt());
        assertEquals(21, attempt.get("studentId").getAsInt());
        assertEquals(2.0, attempt.get("scoredMarks").getAsDouble(), 0.001);
    }

    @Test
    public void aPracticeTestMadeFromTheBankIsTakenFromTheTimetableAndSeenInTheTutorsResults() throws Exception {
        BatchDetailsActivity batch = BatchDetailsActivityTest.openFromHome(server.server(), "TESTS");
        BatchDetailsActivityTest.show(batch, TestsFragment.class);
        batch.findViewById(R.id.fab_add).performClick();
        CreateTestActivity create = BatchesFragmentMarkerTest.opened(batch, CreateTestActivity.class);
        ((EditText) create.findViewById(R.id.et_test_name)).setText("Daily practice 9");
        create.findViewById(R.id.rb_practice).performClick();
        create.findViewById(R.id.btn_next).performClick();
        SignedInServer.idle();
        ((EditText) create.findViewById(R.id.et_cms_start)).setText("1");
        ((EditText) create.findViewById(R.id.et_cms_end)).setText("2");
        ((EditText) create.findViewById(R.id.et_total_marks)).setText("4");
        create.findViewById(R.id.btn_question_bank).performClick();
        CreateTestActivityTest.backToTests(create);

        DrawerBaseActivityTest.logIn(server.server(), "9800000011");
        StudentHomeActivity home = DrawerBaseActivityTest.open(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class).putExtra("PARAM_TAB_NAME", "SCREEN_TIMETABLE"));
        int row = TimeTableFragmentTest.rows(home).indexOf("Daily practice 9");
        ((RecyclerView) home.findViewById(R.id.rv_timetable)).getChildAt(row).performClick();
        SignedInServer.idle();
        InstructionsActivity instructions = next(home, InstructionsActivity.class);
        instructions.findViewById(R.id.btn_start_test).performClick();
        TestTakingActivity test = next(instructions, TestTakingActivity.class);
        assertEquals("Factorise x² + 5x + 6.", ((TextView) test.findViewById(R.id.tv_question)).getText().toString());
        ((RadioGroup) test.findViewById(R.id.rg_options)).getChildAt(0).performClick();
        test.tv_submit.performClick();
        SignedInServer.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInServer.idle();

        batch = BatchDetailsActivityTest.openFromHome(server.server(), "TESTS");
        ListView list = BatchDetailsActivityTest.show(batch, TestsFragment.class).requireView().findViewById(R.id.lv_batch_tab_items);
        int last = list.getAdapter().getCount() - 1;
        assertEquals("Daily practice 9", list.getAdapter().getItem(last));
        list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
        TestPerformanceActivity results = BatchesFragmentMarkerTest.opened(batch, TestPerformanceActivity.class);
        assertEquals("1", ((TextView) results.findViewById(R.id.tv_appeared_students)).getText().toString());
        assertEquals("2.00", ((TextView) results.findViewById(R.id.tv_avg_marks)).getText().toString());
        assertEquals(" /4.00", ((TextView) results.findViewById(R.id.tv_total_marks)).getText().toString());
    }
}
