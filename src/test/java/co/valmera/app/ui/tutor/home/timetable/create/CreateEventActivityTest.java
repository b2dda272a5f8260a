/*
 * Drives the tutor's create-event screen against a signed-in tutor's server. Each test opens the
 * screen, types a name, picks a batch through the multi-item picker and a date and time through
 * two dialogs, presses done, and reads the server's timetable events. The helpers follow the
 * screen's own order: the batch field sends the picker for a result, and the time dialog appears
 * only once a date is confirmed. Refused cases check the toast and that no event reached the
 * server. The update case seeds an event first and passes that event's fields in the intent.
 */
package co.valmera.app.ui.tutor.home.timetable.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.utils.multiitemselector.SelectMultiItemActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CreateEventActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    /**
     * Builds the screen through create, start and resume with the given extras. It then runs
     * SignedInServer.idle(), which follows every action in this file before its outcome is read.
     */
    private static CreateEventActivity open(Intent intent) {
        CreateEventActivity activity = Robolectric.buildActivity(CreateEventActivity.class, intent).setup().get();
        SignedInServer.idle();
        return activity;
    }

    private static Intent intent() {
        // Every create test starts with the updating flag false. The update test builds its own
        // intent with the flag true and the event's fields.
        return new Intent(RuntimeEnvironment.getApplication(), CreateEventActivity.class).putExtra("PARAM_IS_UPDATING", false);
    }

    /**
     * Picks tomorrow at 17:30 in the date and time dialogs the time field opens.
     */
    private static void pickTomorrowAt1730(CreateEventActivity activity) {
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add carries over month and year ends, so on the last day of a month this lands
        // on the first of the next.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        activity.findViewById(R.id.tv_select_time).performClick();
        SignedInServer.idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH counts from zero, as DatePickerDialog.updateDate expects, so the value
        // passes through unchanged.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInServer.idle();
        // Confirming the date is what brings up the time dialog, so the latest dialog at this
        // point is the time picker.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The update test reads this choice back from the server as "17:30:00".
        time.updateTime(17, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInServer.idle();
    }

    /**
     * Ticks the batch named in the picker the batch field opens, and hands the ticks back.
     */
    private static void pickBatch(CreateEventActivity activity, String name) {
        activity.findViewById(R.id.tv_select_batch).performClick();
        SignedInServer.idle();
        ShadowActivity shadow = shadowOf(activity);
        // The batch field must start the picker for a result; the class check fails the test if
        // another screen was started.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SelectMultiItemActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<BatchBaseModel> picked = new ArrayList<>();
        // Keeps only the offered batches whose name equals the given one. If none matches, an
        // empty list is handed back.
        for (BatchBaseModel batch : picker.<BatchBaseModel>getParcelableArrayListExtra("param_selectable_list")) {
            if (batch.getName().equals(name)) {
                picked.add(batch);
            }
        }
        // Delivers the picks to the screen under PARAM_ITEMS, as if the picker had finished with
        // them.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", picked));
        SignedInServer.idle();
    }

    private JsonArray events() {
        // Read anew on each call after the action under test, so it reflects what the screen sent
        // to the server.
        return server.server().data().getAsJsonArray("timetableEvents");
    }

    @Test
    public void makingAnEventPutsItOnTheBatchTimetable() {
        CreateEventActivity activity = open(intent());
        ((EditText) activity.findViewById(R.id.et_event_name)).setText("Parents meeting");
        pickBatch(activity, "Maths Class 10");
        pickTomorrowAt1730(activity);

        activity.findViewById(R.id.b_done).performClick();
        SignedInServer.idle();

        // A count of exactly one relies on the server starting this test with no timetable events,
        // which the refused tests' zero counts also rely on.
        assertEquals(1, events().size());
        JsonObject event = events().get(0).getAsJsonObject();
        assertEquals("Parents meeting", event.get("name").getAsString());
        assertEquals("Maths Class 10", event.get("batchName").getAsString());
        // A created event closes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEventWithoutANameIsRefused() {
        CreateEventActivity activity = open(intent());
        pickBatch(activity, "Maths Class 10");
        pickTomorrowAt1730(activity);

        // The name field is left untouched, so done must stop at the name check even though the
        // batch and time are set.
        activity.findViewById(R.id.b_done).performClick();
        SignedInServer.idle();

        assertEquals(activity.getString(R.string.name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // A refusal must send nothing, so the server still holds no events.
        assertEquals(0, events().size());
    }

    @Test
    public void anEventWithoutATimeIsRefused() {
        CreateEventActivity activity = open(intent());
        ((EditText) activity.findViewById(R.id.et_event_name)).setText("Parents meeting");
        pickBatch(activity, "Maths Class 10");

        // Only the time is missing here, so the refusal must come from the time check and show its
        // own message.
        activity.findViewById(R.id.b_done).performClick();
        SignedInServer.idle();

        assertEquals(activity.getString(R.string.select_event_time), ShadowToast.getTextOfLatestToast());
        assertEquals(0, events().size());
    }

    @Test
    public void updatingAnEventRenamesAndMovesIt() {
        // Seeds an event for batch 1, two days ahead at 10:00 as a "yyyy-MM-dd 10:00:00" string.
        // It blocks for the first answer, so the event exists before the screen opens.
        server.dataManager().createEvent("Parents meeting", java.util.List.of(1), java.time.LocalDate.now().plusDays(2) + " 10:00:00", false)
                .blockingFirst();
        JsonObject made = events().get(0).getAsJsonObject();
        // The update extras are filled from what the server now holds, so the screen edits that
        // event's id rather than making a new one.
        CreateEventActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), CreateEventActivity.class)
                .putExtra("PARAM_IS_UPDATING", true)
                .putExtra("PARAM_EVENT_ID", made.get("id").getAsInt())
                .putExtra("PARAM_EVENT_NAME", "Parents meeting")
                .putExtra("PARAM_EVENT_DATE", made.get("startDate").getAsString())
                .putExtra("PARAM_EVENT_TIME", made.get("startTime").getAsString())
                .putExtra("PARAM_BATCH_NAME", "Maths Class 10"));
        ((EditText) activity.findViewById(R.id.et_event_name)).setText("Parents and tutors meeting");
        // No batch is picked here; the batch name arrives through the extras.
        pickTomorrowAt1730(activity);

        activity.findViewById(R.id.b_done).performClick();
        SignedInServer.idle();

        // Still one event, because the update changes the seeded event in place rather than adding
        // one.
        assertEquals(1, events().size());
        JsonObject event = events().get(0).getAsJsonObject();
        assertEquals("Parents and tutors meeting", event.get("name").getAsString());
        // The date moves from two days ahead to tomorrow, compared in LocalDate's ISO form.
        // Calendar.getInstance and LocalDate.now both use the default time zone, so they agree on
        // which day is tomorrow.
        assertEquals(java.time.LocalDate.now().plusDays(1).toString(), event.get("startDate").getAsString());
        assertEquals("17:30:00", event.get("startTime").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
