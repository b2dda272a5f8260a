/*
 * Robolectric tests for choosing which students of batch MATH10 a test is assigned to. The
 * SignedInServer rule supplies a server with a tutor signed in. The RxJava computation scheduler
 * is swapped for a TestScheduler, so the search waits until the test moves that clock on. The
 * result reports either the ids left out with PARAM_IS_ALL_SELECTED as 1, or the ids picked with
 * it as 0, plus the first picked student's name.
 */
package co.valmera.app.ui.tutor.createtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity;
import co.valmera.app.tests.SignedInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class AssignTestToStudentsActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();
    /**
     * Virtual clock: timed work on the computation scheduler runs only when advanceTimeBy is
     * called.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // Each request for the computation scheduler returns the test clock, so time-based
        // operators created after this wait for the test.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    private static AssignTestToStudentsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssignTestToStudentsActivity.class)
                .putExtra("PARAM_BATCH_CODE", "MATH10");
        AssignTestToStudentsActivity activity = Robolectric.buildActivity(AssignTestToStudentsActivity.class, intent)
                .setup().get();
        SignedInServer.idle();
        return activity;
    }

    private static CheckBox row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // Only rows attached to the RecyclerView are searched, so a name that has not been laid
        // out counts as not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.cb_student);
            if (box.getText().toString().equals(name)) {
                return box;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void allStudentsStartTickedAndTheOnesLeftOutComeBack() {
        AssignTestToStudentsActivity activity = open();
        // Every student starts ticked, so the toggle offers to clear them all.
        assertTrue(row(activity, "Priya Sharma").isChecked());
        assertEquals("UNSELECT ALL", ((TextView) activity.findViewById(R.id.tv_selectAll_students)).getText().toString());

        // Unticking one student turns the toggle back to select-all mode.
        row(activity, "Arjun Mehta").performClick();
        assertEquals("SELECT ALL", ((TextView) activity.findViewById(R.id.tv_selectAll_students)).getText().toString());
        activity.findViewById(R.id.b_done).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With the list in all-selected mode, only the left-out id 23 is sent, with the flag 1 and
        // a student count of 3.
        assertEquals(new ArrayList<>(Arrays.asList(23)), result.getIntegerArrayListExtra("PARAM_UNSELECTED_IDS"));
        assertEquals(1, result.getIntExtra("PARAM_IS_ALL_SELECTED", -1));
        assertEquals(3, result.getIntExtra("PARAM_STUDENT_COUNT", -1));
        assertEquals("Ravi Kumar", result.getStringExtra("FIRST_SELECTED_STUDENT"));
    }

    @Test
    public void aSearchListsMatchingStudentsToPickFrom() {
        AssignTestToStudentsActivity activity = open();
        // The toggle reads UNSELECT ALL at first, so this click clears every tick before the
        // search.
        activity.findViewById(R.id.tv_selectAll_students).performClick();
        SearchView search = activity.findViewById(R.id.search_view);
        search.setQuery("pri", false);
        // Moving the clock on 750 ms lets the search's wait run out, and the idle then runs the
        // list update on the main thread; only "Priya Sharma" matches "pri".
        clock.advanceTimeBy(750, TimeUnit.MILLISECONDS);
        SignedInServer.idle();

        RecyclerView list = activity.findViewById(R.id.rv_list);
        assertEquals(1, list.getAdapter().getItemCount());
        CheckBox priya = row(activity, "Priya Sharma");
        assertFalse(priya.isChecked());
        priya.performClick();
        activity.findViewById(R.id.b_done).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        // After clearing all, the result lists the picked id 22 itself, with the flag 0.
        assertEquals(new ArrayList<>(Arrays.asList(22)), result.getIntegerArrayListExtra("PARAM_SELECTED_IDS"));
        assertEquals(0, result.getIntExtra("PARAM_IS_ALL_SELECTED", -1));
        assertEquals("Priya Sharma", result.getStringExtra("FIRST_SELECTED_STUDENT"));
    }

    @Test
    public void withNoStudentPickedTheScreenStaysAndSaysSo() {
        AssignTestToStudentsActivity activity = open();
        // Clearing all and pressing done leaves no student picked, so the screen stays open and
        // shows a toast.
        activity.findViewById(R.id.tv_selectAll_students).performClick();
        activity.findViewById(R.id.b_done).performClick();

        assertFalse(activity.isFinishing());
        assertEquals("Please select at least one student", ShadowToast.getTextOfLatestToast());

        // Built with no intent extras, and so no batch code, the screen finishes at once.
        AssignTestToStudentsActivity noBatch = Robolectric.buildActivity(AssignTestToStudentsActivity.class).setup().get();
        assertTrue(noBatch.isFinishing());
    }
}
