/*
 * Logs a student in through the OTP login in @Before and opens the student home straight on the
 * reports tab through the PARAM_TAB_NAME extra. It then checks the dashboard fragment's test
 * count, batch name and list rows.
 */
package co.valmera.app.ui.student.dashboard;

import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import androidx.fragment.app.Fragment;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import co.valmera.stubs.server.StubServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The student's reports tab, signed in through the OTP login: the tests history of the first batch. */
@RunWith(RobolectricTestRunner.class)
public class StudentDashboardFragmentTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = stub.server();
        DrawerBaseActivityTest.logIn(server, "9800000011");
    }

    @Test
    public void theReportsTabCountsTheTestsItListsWithTheirTimes() {
        StudentHomeActivity activity = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)
                        .putExtra("PARAM_TAB_NAME", "SCREEN_REPORTS")).setup().get();
        // Idling lets the fragments load their data before they are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        StudentDashboardFragment dashboard = null;
        // The dashboard is looked up among the fragments the activity holds; if it is absent,
        // dashboard stays null and the asserts below throw.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StudentDashboardFragment) {
                dashboard = (StudentDashboardFragment) fragment;
            }
        }
        // The reports tab is page 3 of the home's pager.
        assertEquals(3, activity.binding.viewPagerHome.getCurrentItem());
        // the count is of the rows the two sorts list: offline Weekly test 5 and Mock exam 2, online Algebra Unit Test and Geometry Quiz
        assertEquals("4", dashboard.tv_num_tests.getText().toString());
        assertEquals("Maths Class 10", dashboard.tv_selected_batch.getText().toString());
        // The list shows 2 rows and the fragment holds 2 online tests, while the count above is 4.
        assertEquals(2, dashboard.rv_tests.getAdapter().getItemCount());
        assertEquals(2, dashboard.onlineTests.size());
        // Without a measure and layout pass the RecyclerView has no child views, so getChildAt(0)
        // would return null.
        dashboard.rv_tests.measure(0, 0);
        dashboard.rv_tests.layout(0, 0, 1000, 1000);
        // Only the first 17 characters, "Starts at 05 Dec,", are compared, so the time of day
        // after them is not checked.
        assertEquals("Starts at 05 Dec,",
                ((TextView) dashboard.rv_tests.getChildAt(0).findViewById(R.id.tv_test_time)).getText().toString().substring(0, 17));
    }
}
