/*
 * Robolectric tests for adding weekly classes to the seeded batch with id 1 (code MATH10). A test
 * picks days, chooses subject and faculty through the select screen, and sets an end time from the
 * time picker. It then checks the classes stored on the server. The public helpers drive the
 * select screen and the time picker the way a user would, and can be used from other tests. Stored
 * classes are read back by filtering the server's data on batchId 1.
 */
package co.valmera.app.ui.tutor.createclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.ui.common.utils.pickers.TimePickerFragment;
import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CreateClassActivityTest {
    /**
     * Rebuilt before each test, so each one starts from the seeded data, which holds one class for
     * batch 1.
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

    private CreateClassActivity open() {
        // The batch id 1 here is the same id that classesOfBatch1 filters on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateClassActivity.class)
                .putExtra("PARAM_BATCH_CODE", "MATH10").putExtra("PARAM_BATCH_ID", 1).putExtra("PARAM_COURSE_ID", 1)
                .putExtra("PARAM_BATCH_NAME", "Maths Class 10").putExtra("PARAM_BATCH_OWNER_NAME", "Asha Rao");
        CreateClassActivity activity = Robolectric.buildActivity(CreateClassActivity.class, intent).setup().get();
        BatchTestSupport.idle();
        return activity;
    }

    /**
     * Opens the picker the way the screen does, picks the row named, and hands its answer back.
     */
    public static void pick(Activity activity, int rowId, String name) {
        // Clicking the row starts SelectActivity for a result; that activity is then built from
        // the very intent the screen sent.
        activity.findViewById(rowId).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, started).setup().get();
        ListView list = select.findViewById(R.id.list_options);
        // Every row whose text equals the name is clicked, not only the first one.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        // Choosing option_1 confirms the choice. Robolectric does not pass results between
        // activities, so receiveResult delivers it to the calling screen by hand.
        select.onOptionsItemSelected(new RoboMenuItem(R.id.option_1));
        shadowOf(activity).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /**
     * Sets the time in the picker the screen shows.
     */
    public static void answerTimePicker(androidx.fragment.app.FragmentActivity activity, int hour, int minute) {
        // A dialog fragment is added by a posted transaction, so the looper must run before
        // findFragmentByTag can find it.
        BatchTestSupport.idle();
        TimePickerFragment picker = (TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag(TimePickerFragment.TAG);
        // Calling onTimeSet directly, with no dialog view, feeds the time through the picker's own
        // handler; dismissing it afterwards keeps a later lookup from finding this stale picker.
        picker.onTimeSet(null, hour, minute);
        ((DialogFragment) picker).dismiss();
        BatchTestSupport.idle();
    }

    private List<JsonObject> classesOfBatch1() {
        List<JsonObject> classes = new ArrayList<>();
        // Classes keep the server's order, so index 0 is the seeded class and later indexes are
        // the new ones in day order.
        for (JsonElement e : support.server.data().getAsJsonArray("classes")) {
            if (e.getAsJsonObject().get("batchId").getAsInt() == 1) classes.add(e.getAsJsonObject());
        }
        return classes;
    }

    @Test
    public void createsAClassOnEachPickedDay() {
        CreateClassActivity activity = open();
        activity.findViewById(R.id.monText).performClick();
        activity.findViewById(R.id.wedText).performClick();
        pick(activity, R.id.ll_select_subject, "Maths");
        pick(activity, R.id.ll_select_faculty, "Asha Rao");
        RecyclerView days = activity.findViewById(R.id.rv_days);
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        days.measure(0, 0);
        days.layout(0, 0, 1000, 1000);
        // Position 1 is the second picked day, Wednesday; only its end time is changed.
        days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_day_to_time).performClick();
        answerTimePicker(activity, 11, 30);

        activity.findViewById(R.id.b_done).performClick();
        BatchTestSupport.idle();

        List<JsonObject> classes = classesOfBatch1();
        // One seeded class plus Monday and Wednesday make three. Monday keeps the default end of
        // 10:00, while Wednesday ends at 11:30.
        assertEquals(3, classes.size());
        assertEquals("Monday", classes.get(1).get("day").getAsString());
        assertEquals("10:00:00", classes.get(1).get("end").getAsString());
        assertEquals("Wednesday", classes.get(2).get("day").getAsString());
        assertEquals("11:30:00", classes.get(2).get("end").getAsString());
        assertEquals("Maths", classes.get(2).get("subjectName").getAsString());
        assertEquals("Asha Rao", classes.get(2).get("facultyName").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesNoDayAndAnEndBeforeTheStart() {
        CreateClassActivity activity = open();
        // With no day picked, done is refused at once with a toast.
        activity.findViewById(R.id.b_done).performClick();
        assertEquals(activity.getString(R.string.select_atleast_one_day_for_class), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.friText).performClick();
        RecyclerView days = activity.findViewById(R.id.rv_days);
        days.measure(0, 0);
        days.layout(0, 0, 1000, 1000);
        days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_day_to_time).performClick();
        // An 8:00 end is expected to fall before the row's start, so done is refused and batch 1
        // keeps only its seeded class.
        answerTimePicker(activity, 8, 0);
        activity.findViewById(R.id.b_done).performClick();
        assertEquals(activity.getString(R.string.batch_time_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(1, classesOfBatch1().size());
    }
}
