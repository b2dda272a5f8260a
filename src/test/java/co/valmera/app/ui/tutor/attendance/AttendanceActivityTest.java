package co.valmera.app.ui.tutor.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.utils.AppConstants;
import co.valmera.stubs.server.StubServer;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {
    private static final Gson GSON = new Gson();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty(AppUrls.BASE_URL_PROPERTY, server.url());
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.saveTokens("tutor-token", "tutor-refresh");
        prefs.setUserType(AppConstants.UserType2.TUTOR.getValue());
        prefs.setTutorId(11);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private static String text(AttendanceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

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

    private AttendanceActivity open(String date) throws InterruptedException {
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class, intent(date)).setup().get();
        waitFor(() -> !text(activity, R.id.tv_batch_name).isEmpty());
        return activity;
    }

    @Test
    public void opensTheClassWithItsStudentsPresentCountAndTopic() throws Exception {
        AttendanceActivity activity = open("2026-12-14");

        assertEquals("Maths Class 10", text(activity, R.id.tv_batch_name));
        assertEquals("2", text(activity, R.id.tv_students));
        assertEquals("3", text(activity, R.id.tv_students_total));
        assertEquals("Quadratic equations", text(activity, R.id.tv_topic));
        assertEquals("Update Attendance", text(activity, R.id.button_attendance));
        RecyclerView list = activity.findViewById(R.id.rv_attendance);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
