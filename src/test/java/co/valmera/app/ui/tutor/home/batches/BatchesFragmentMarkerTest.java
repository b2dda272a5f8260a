/*
 * Tests how the batches tab of each kind of home, and a batch link, lead to the batch screen for
 * the signed-in user's type: tutor, student or parent. The SignedInServer rule starts signed out,
 * and each test logs a particular number in first through DrawerBaseActivityTest.logIn. The shared
 * steps are tapFirstBatch, which idles, clicks the first batch row and idles again, and opened,
 * which searches the starting activity's started intents for the wanted screen and builds it. Both
 * are public static, as is studentsFirstBatch, so other test classes can call them. Parent tests
 * go on into the tests tab and open a test's result screen.
 */
package co.valmera.app.ui.tutor.home.batches;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.parent.home.ParentHomeActivityTest;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest;
import co.valmera.app.ui.tutor.batchdetails.tests.TestsFragment;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A home's batches tab and a batch link open the batch's screen of the user's type.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchesFragmentMarkerTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the home opened, and says which batch it shows. */
    public static <T extends Activity> T opened(Activity home, Class<T> screen) {
        Intent next = shadowOf(home).getNextStartedActivity();
        // The loop drains started intents, skipping those with no component and those for other
        // screens; it stops at the first match, or at null when none is left.
        while (next != null && (next.getComponent() == null || !screen.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(home).getNextStartedActivity();
        }
        // Comparing against null when nothing matched turns a missing start into an assertion
        // failure that names the expected screen.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return activity;
    }

    /** The signed-in student's home, its batches tab, and the batch screen its first row opens. */
    public static StudentBatchDetailsActivity studentsFirstBatch() {
        StudentHomeActivity home = DrawerBaseActivityTest.open(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class));
        // No idle follows the tab switch here, because tapFirstBatch idles before reading the
        // rows.
        home.binding.bottomView.setSelectedItemId(AppConstants.TabScreen.BATCHES.getValue());
        tapFirstBatch(home);
        return opened(home, StudentBatchDetailsActivity.class);
    }

    public static void tapFirstBatch(Activity home) {
        idle();
        // Batch rows are direct children of the ll_batches group, so the first batch is child 0.
        ViewGroup rows = home.findViewById(R.id.ll_batches);
        rows.getChildAt(0).performClick();
        idle();
    }

    @Test
    public void aTutorsBatchRowOpensTheTutorsBatchScreen() {
        // The number is logged in on the rule's server before the home is opened, since the rule
        // starts signed out.
        DrawerBaseActivityTest.logIn(stub.server(), "9800000001");
        HomeActivity home = DrawerBaseActivityTest.tutorHome();
        home.binding.bottomView.setSelectedItemId(AppConstants.TabScreen.BATCHES.getValue());
        idle();

        tapFirstBatch(home);

        BatchDetailsActivity batch = opened(home, BatchDetailsActivity.class);
        assertEquals("Maths Class 10", ((TextView) batch.findViewById(R.id.tv_batch_name)).getText().toString());
        assertEquals("MATH10", ((TextView) batch.findViewById(R.id.tv_batch_code)).getText().toString());
        // The tutor's batch screen must show the code and hide its back icon, and both conditions
        // are checked as one boolean.
        assertEquals(true, batch.findViewById(R.id.tv_batch_code).isShown() && !batch.findViewById(R.id.iv_back).isShown());
    }

    @Test
    public void aStudentsBatchRowOpensTheStudentsBatchScreen() {
        DrawerBaseActivityTest.logIn(stub.server(), "9800000011");

        StudentBatchDetailsActivity batch = studentsFirstBatch();
        assertEquals("Maths Class 10", ((TextView) batch.findViewById(R.id.tv_batch_name)).getText().toString());
    }

    @Test
    public void aParentsHomeOpensTheBatchALinkNamesOnItsTab() {
        DrawerBaseActivityTest.logIn(stub.server(), "9800000021");
        // The extras ask the parent home for batch MATH10 on its HomeworkFragment tab with no row
        // tap, and the batch screen's pager is expected at index 2.
        ParentHomeActivity home = DrawerBaseActivityTest.open(ParentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ParentHomeActivity.class)
                        .putExtra("PARAM_TAB_NAME", "SCREEN_HOME").putExtra("PARAM_BATCH_CODE", "MATH10")
                        .putExtra("PARAM_BATCH_TAB_NAME", "HomeworkFragment"));

        StudentBatchDetailsActivity batch = opened(home, StudentBatchDetailsActivity.class);
        assertEquals("Maths Class 10", ((TextView) batch.findViewById(R.id.tv_batch_name)).getText().toString());
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) batch.findViewById(R.id.view_pager)).getCurrentItem());
    }

    private StudentBatchDetailsActivity parentsFirstBatch() {
        DrawerBaseActivityTest.logIn(stub.server(), "9800000021");
        ParentHomeActivity home = DrawerBaseActivityTest.open(ParentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ParentHomeActivity.class));
        home.getViewBinding().bottomView.setSelectedItemId(AppConstants.TabScreen.BATCHES.getValue());

        tapFirstBatch(home);

        return opened(home, StudentBatchDetailsActivity.class);
    }

    @Test
    public void aParentsBatchRowOpensTheChildsBatchScreen() {
        StudentBatchDetailsActivity batch = parentsFirstBatch();
        assertEquals("Maths Class 10", ((TextView) batch.findViewById(R.id.tv_batch_name)).getText().toString());
    }

    @Test
    public void aParentsTestsTabListsTheChildsTestsAndOpensTheChildsResult() {
        StudentBatchDetailsActivity batch = parentsFirstBatch();
        ListView list = BatchDetailsActivityTest.show(batch, TestsFragment.class).requireView().findViewById(R.id.lv_batch_tab_items);
        assertEquals(4, list.getAdapter().getCount());
        // Each test row is a string of the test name and the marks over the total, here 5.5 of
        // 8.0.
        assertEquals("Algebra Unit Test: 5.5 / 8.0", list.getAdapter().getItem(0));

        // the child's offline test: its marks on the result screen
        assertEquals("38.00", resultOf(batch, 2, R.id.cv_first_attempt_done, R.id.tv_obtained_marks));
    }

    /** The result screen the batch's tests tab opens from that row: the marks on its first attempt's card of that id. */
    private static String resultOf(StudentBatchDetailsActivity batch, int row, int card, int marks) {
        ListView list = BatchDetailsActivityTest.show(batch, TestsFragment.class).requireView().findViewById(R.id.lv_batch_tab_items);
        // getView builds the row at that position, so performItemClick passes a real row view to
        // the list's click handling.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        StudentTestPerformanceActivity result = opened(batch, StudentTestPerformanceActivity.class);
        // Marks are read inside the given card because ongoing and finished attempts use different
        // card and marks ids, as the callers pass them.
        return ((TextView) result.findViewById(card).findViewById(marks)).getText().toString();
    }

    @Test
    public void aParentWithTwoChildrenInTheTestOpensThePickedChildsResult() {
        DrawerBaseActivityTest.logIn(stub.server(), "9800000021");
        // Linking child 22 gives the parent a second child, and blockingFirst waits for the
        // server's answer before any home is opened.
        DrawerBaseActivityTest.dataManager().linkChild(22).blockingFirst();
        assertEquals("5.50", resultOf(parentsFirstBatch(), 0, R.id.cv_first_attempt_ongoing, R.id.tv_obtained_marks_ongoing));

        // Picking "Priya Sharma" on a fresh parent home changes whose result the same row opens:
        // 5.50 before the pick, 8.00 after.
        ParentHomeActivityTest.pick(DrawerBaseActivityTest.open(ParentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ParentHomeActivity.class)), "Priya Sharma");
        assertEquals("8.00", resultOf(parentsFirstBatch(), 0, R.id.cv_first_attempt_ongoing, R.id.tv_obtained_marks_ongoing));
    }
}
