/*
 * Robolectric tests for the create-batch screen, each run against a fresh BatchTestSupport server
 * that setUp starts and tearDown stops. A test types a batch name and waits for the timed code
 * check. It then presses done and reads the stored batch back from the server by its upper-case
 * code. Passing an existing batch under "param_batch_details" switches the screen to copying. In
 * that mode, done leads to a student list, and save returns a result instead of opening the batch.
 */
package co.valmera.app.ui.tutor.createbatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.AppConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CreateBatchActivityTest {
    /**
     * Holds the server and batch lookups for one test; it is rebuilt before each test, so no test
     * sees another's batches.
     */
    private BatchTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new BatchTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private static CreateBatchActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume; the idle after it lets work
        // queued during start-up finish before the test touches any view.
        CreateBatchActivity activity = Robolectric.buildActivity(CreateBatchActivity.class, intent).setup().get();
        BatchTestSupport.idle();
        return activity;
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), CreateBatchActivity.class);
    }

    /**
     * The batch code is checked half a second after the last keystroke, on a timer thread.
     */
    private static void waitForCodeCheck(CreateBatchActivity activity) throws InterruptedException {
        // Clearing the error and hiding the tick first makes the loop wait for a fresh check
        // result rather than stopping on one left from an earlier name.
        EditText code = activity.findViewById(R.id.et_batch_code);
        code.setError(null);
        activity.findViewById(R.id.iv_tick).setVisibility(android.view.View.GONE);
        // Polls at most 100 times at 50 ms, about five seconds, and stops once the code shows an
        // error or the tick appears; on timeout it returns quietly and the test's own assertions
        // fail.
        for (int i = 0; i < 100 && code.getError() == null
                && activity.findViewById(R.id.iv_tick).getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(50);
            BatchTestSupport.idle();
        }
    }

    @Test
    public void theHomesAddButtonCreatesABatchAndOpensIt() throws Exception {
        DrawerBaseActivityTest.logIn(support.server, "9800000001");
        HomeActivity home = DrawerBaseActivityTest.tutorHome();
        // The batches tab is selected before the fab is clicked, and the test expects that click
        // to start CreateBatchActivity.
        home.binding.bottomView.setSelectedItemId(AppConstants.TabScreen.BATCHES.getValue());
        BatchTestSupport.idle();
        home.binding.fab.performClick();
        Intent fresh = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateBatchActivity.class.getName(), fresh.getComponent().getClassName());
        CreateBatchActivity activity = open(fresh);
        ((EditText) activity.findViewById(R.id.et_batch_name)).setText("Physics Class 11");
        waitForCodeCheck(activity);
        // The code field is filled from the name: "Physics Class 11" without spaces is
        // "PhysicsClass11", and its first ten letters in lower case give "physicscla".
        assertEquals("physicscla", ((EditText) activity.findViewById(R.id.et_batch_code)).getText().toString());
        activity.findViewById(R.id.b_done).performClick();
        BatchTestSupport.idle();

        // The server keeps the code in upper case, so the lookup uses "PHYSICSCLA".
        JsonObject batch = support.batch("PHYSICSCLA");
        assertEquals("Physics Class 11", batch.get("name").getAsString());
        assertEquals(11, batch.get("ownerId").getAsInt());
        assertEquals(0, batch.getAsJsonArray("students").size());
        // After a plain create, the screen goes straight on to the new batch's details.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatchDetailsActivity.class.getName(), next.getComponent().getClassName());

        // Opening the started intent shows the batch name, so that intent carries what the details
        // screen needs.
        BatchDetailsActivity details = Robolectric.buildActivity(BatchDetailsActivity.class, next).setup().get();
        BatchTestSupport.idle();
        assertEquals("Physics Class 11", ((TextView) details.findViewById(R.id.tv_batch_name)).getText().toString());
    }

    @Test
    public void refusesAnEmptyOrShortNameAndATakenCode() throws Exception {
        CreateBatchActivity activity = open(intent());
        // With an empty name, done is refused with a toast before any code check has run.
        activity.findViewById(R.id.b_done).performClick();
        assertEquals(activity.getString(R.string.enter_batch_name), ShadowToast.getTextOfLatestToast());
        BatchTestSupport.idle();

        ((EditText) activity.findViewById(R.id.et_batch_name)).setText("Abc");
        waitForCodeCheck(activity);
        activity.findViewById(R.id.b_done).performClick();
        assertEquals(activity.getString(R.string.batch_name_min_5), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_batch_name)).setText("Math 10");
        waitForCodeCheck(activity);
        activity.findViewById(R.id.b_done).performClick();
        assertEquals(activity.getString(R.string.batch_code_not_avaialbe), ShadowToast.getTextOfLatestToast());
        // The batch count stays at the three seeded batches, so none of the refused attempts
        // stored anything.
        assertEquals(3, support.server.data().getAsJsonArray("batches").size());
    }

    @Test
    public void copiesABatchWithThePickedStudents() throws Exception {
        // The seeded MATH10 batch is turned into a model by Gson and passed in, which opens the
        // screen in copy mode.
        BatchBaseModel original = new Gson().fromJson(support.batch("MATH10"), BatchBaseModel.class);
        CreateBatchActivity activity = open(intent().putExtra("param_batch_details", original));
        waitForCodeCheck(activity);
        activity.findViewById(R.id.b_done).performClick();
        BatchTestSupport.idle();

        ListView students = activity.findViewById(R.id.list_items);
        // All three students start picked. Clicking row 1 unpicks the second one, which leaves ids
        // 21 and 23 in the copy.
        assertEquals(3, students.getCount());
        students.performItemClick(null, 1, 1);
        activity.findViewById(R.id.b_save).performClick();
        BatchTestSupport.idle();

        // The copy's name "Maths Class 10 (copy)" gives the code "MathsClass", first ten letters
        // without spaces, stored as "MATHSCLASS".
        JsonObject copy = support.batch("MATHSCLASS");
        assertEquals("Maths Class 10 (copy)", copy.get("name").getAsString());
        assertEquals("[21,23]", copy.getAsJsonArray("students").toString());
        // A copy hands its code back as a result and starts no other screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("MATHSCLASS", shadowOf(activity).getResultIntent().getStringExtra("PARAM_BATCH_CODE"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCopyNeedsAStudent() throws Exception {
        BatchBaseModel original = new Gson().fromJson(support.batch("SCI9"), BatchBaseModel.class);
        CreateBatchActivity activity = open(intent().putExtra("param_batch_details", original));
        waitForCodeCheck(activity);
        activity.findViewById(R.id.b_done).performClick();
        BatchTestSupport.idle();

        ((ListView) activity.findViewById(R.id.list_items)).performItemClick(null, 0, 0);
        activity.findViewById(R.id.b_save).performClick();
        assertEquals(activity.getString(R.string.select_at_least_one_student_double_exclamation), ShadowToast.getTextOfLatestToast());
        assertEquals(3, support.server.data().getAsJsonArray("batches").size());
    }
}
