package co.valmera.app.ui.student.attendance;

import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import co.valmera.app.R;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import android.app.Dialog;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import co.valmera.stubs.server.StubServer;


import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A student's attendance in a batch, signed in through the OTP login: the history and a rated class's feedback. */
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

    @Test
    public void theAttendanceTabShowsTheHistoryAndARatedClassOpensItsFeedback() {
        // The batch's attendance tab as the student's batch screen builds it (newInstance), here in
        // the student's home, shown as a pager tab is shown.
        StudentHomeActivity activity = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)).setup().get();
        StudentAttendanceFragment attendance = StudentAttendanceFragment.newInstance("MATH10", 1, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, attendance).commitNow();
        attendance.onReportsScreenShown();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", attendance.tv_num_classes_attended.getText().toString());
        assertEquals("1", attendance.tv_num_total_classes.getText().toString());
        attendance.rv_attendance.measure(0, 0);
        attendance.rv_attendance.layout(0, 0, 1000, 2000);
        assertEquals(1, attendance.rv_attendance.getAdapter().getItemCount());

        attendance.rv_attendance.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("The examples helped", ((TextView) sheet.findViewById(R.id.tv_feedback)).getText().toString());
    }
}
