/*
 * Signs a student in before each test, then reaches a batch's attendance through the batch screen
 * that BatchesFragmentMarkerTest.studentsFirstBatch() returns. attendanceTab() turns the pager to
 * its last page, checks that this page is the attendance tab and returns the fragment. The test
 * then reads the fragment's counts and list, and the feedback dialog that a row opens.
 */
package co.valmera.app.ui.student.attendance;

import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import co.valmera.app.R;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarkerTest;
import androidx.viewpager.widget.ViewPager;
import android.app.Dialog;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import co.valmera.stubs.server.StubServer;


import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * A student's attendance in a batch, from the batch's screen opened on the home's batches tab: the
 * history and a rated class's feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentAttendanceFragmentTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = stub.server();
        DrawerBaseActivityTest.logIn(server, "9800000011");
    }

    /** The batch screen's last tab, its attendance, shown. */
    public static StudentAttendanceFragment attendanceTab(StudentBatchDetailsActivity batch) {
        ViewPager pager = batch.findViewById(R.id.view_pager);
        // The attendance tab is taken to be the last page whatever the page count; the title check
        // stops the test if another tab is last.
        int page = pager.getAdapter().getCount() - 1;
        assertEquals("ATTENDANCE", pager.getAdapter().getPageTitle(page).toString());
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is taken from the adapter's getItem for the page that was just shown.
        return (StudentAttendanceFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(page);
    }

    @Test
    public void theBatchsAttendanceTabShowsTheHistoryAndARatedClassOpensItsFeedback() {
        StudentAttendanceFragment attendance = attendanceTab(BatchesFragmentMarkerTest.studentsFirstBatch());

        assertEquals("1", attendance.tv_num_classes_attended.getText().toString());
        assertEquals("1", attendance.tv_num_total_classes.getText().toString());
        // A RecyclerView creates row views only when laid out, and nothing lays it out on its own
        // here. So it is measured (0 is an unspecified MeasureSpec) and laid out by hand before
        // getChildAt(0) is used.
        attendance.rv_attendance.measure(0, 0);
        attendance.rv_attendance.layout(0, 0, 1000, 2000);
        assertEquals(1, attendance.rv_attendance.getAdapter().getItemCount());

        attendance.rv_attendance.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rated class's feedback opens as a dialog, found as the latest one Robolectric
        // recorded.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("The examples helped", ((TextView) sheet.findViewById(R.id.tv_feedback)).getText().toString());
    }
}
