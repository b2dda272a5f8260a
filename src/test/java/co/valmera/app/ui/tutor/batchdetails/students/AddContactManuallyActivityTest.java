/*
 * Robolectric tests for the screen that adds a contact by hand to batch SCI9. open() uses add type
 * 4, which adds a student. One test instead uses type 5 with a student id, which adds a parent to
 * that student. type() fills the name and mobile and presses save. Results are read back from the
 * test server's data: the batch's student ids, the global students list for names, and the users
 * list for parents. The last test follows a server refusal through StudentErrorDialog into
 * StudentErrorListInfoActivity, where the mobile is corrected and sent again.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually.AddContactManuallyActivity;
import co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorListInfoActivity;
import co.valmera.app.ui.tutor.batchdetails.students.errors.StudentErrorDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class AddContactManuallyActivityTest {
    private BatchTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new BatchTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Add type 4 on SCI9: the new contact becomes a student of the batch.
     */
    private AddContactManuallyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddContactManuallyActivity.class)
                .putExtra("PARAM_BATCH_CODE", "SCI9").putExtra("param_add_type", 4);
        return Robolectric.buildActivity(AddContactManuallyActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields, presses the save option and idles. Refused input leaves the screen open,
     * so the same activity can be typed into again.
     */
    private static void type(Activity activity, String name, String mobile) {
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_1));
        BatchTestSupport.idle();
    }

    /**
     * The batch holds student ids, not names. nameOfStudent turns an id into a name.
     */
    private JsonArray sci9Students() {
        return support.batch("SCI9").getAsJsonArray("students");
    }

    /**
     * Scans the server's students for the first whose studentId equals the given element;
     * JsonPrimitive equality compares numeric values. It returns null when no student matches,
     * which makes the callers' assertEquals fail instead of throwing.
     */
    private String nameOfStudent(JsonElement studentId) {
        for (JsonElement e : support.server.data().getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("studentId").equals(studentId)) return e.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }

    @Test
    public void addsAStudentByHand() {
        AddContactManuallyActivity activity = open();
        type(activity, "Kiran Rao", "9876543210");

        JsonArray students = sci9Students();
        // SCI9 starts with one student (the refusal test still expects 1), so a successful add
        // makes 2, and the new id is appended at index 1.
        assertEquals(2, students.size());
        assertEquals("Kiran Rao", nameOfStudent(students.get(1)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The screen also returns the added students in its result intent under
        // "param_added_students".
        ArrayList<StudentBaseModel> added = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("param_added_students");
        assertEquals("Kiran Rao", added.get(0).getName());
    }

    @Test
    public void addsAParentToAStudent() {
        // Type 5 with param_student_id 22 adds a parent linked to student 22 instead of a student.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddContactManuallyActivity.class)
                .putExtra("PARAM_BATCH_CODE", "SCI9").putExtra("param_add_type", 5).putExtra("param_student_id", 22);
        AddContactManuallyActivity activity = Robolectric.buildActivity(AddContactManuallyActivity.class, intent).setup().get();
        type(activity, "Sunita Sharma", "9833344455");

        com.google.gson.JsonArray users = support.server.data().getAsJsonArray("users");
        // The new parent is taken as the last entry of users, which relies on the server appending
        // new users.
        JsonElement parent = users.get(users.size() - 1);
        assertEquals("Sunita Sharma", parent.getAsJsonObject().get("name").getAsString());
        assertEquals("[22]", parent.getAsJsonObject().getAsJsonArray("children").toString());
        // Adding a parent leaves the batch's own student list at one.
        assertEquals(1, sci9Students().size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusesAnEmptyNameAndAnInvalidMobile() {
        AddContactManuallyActivity activity = open();
        // An empty name is refused with its own message before anything is sent.
        type(activity, "", "9876543210");
        assertEquals(activity.getString(R.string.name_cannot_empty), ShadowToast.getTextOfLatestToast());
        type(activity, "Kiran Rao", "12345");
        assertEquals(activity.getString(R.string.enter_valid_mobile_numer), ShadowToast.getTextOfLatestToast());
        assertEquals(1, sci9Students().size());
        // After both refusals the batch is unchanged and the screen stays open for correction.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedContactIsCorrectedFromTheErrorList() {
        AddContactManuallyActivity activity = open();
        // the seed tutor's mobile: the server refuses to make a tutor a student
        type(activity, "Asha Rao", "9800000001");
        // The dialog is looked up by a tag equal to its class name.
        StudentErrorDialog dialog = (StudentErrorDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(StudentErrorDialog.class.getName());
        // The header is the error_count string formatted with 1, for the one refused contact.
        assertEquals(activity.getString(R.string.error_count, 1),
                ((TextView) dialog.getView().findViewById(R.id.tv_error_header)).getText().toString());
        // "View list" starts StudentErrorListInfoActivity for a result; the test then builds that
        // activity from the started intent.
        dialog.getView().findViewById(R.id.tv_view_list).performClick();
        BatchTestSupport.idle();

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        StudentErrorListInfoActivity list = Robolectric.buildActivity(StudentErrorListInfoActivity.class, started).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_error_list);
        // Laid out by hand so the RecyclerView creates its first row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals("This mobile belongs to another kind of user",
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_contact_error)).getText().toString());
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_contact_mobile)).setText("9876500000");
        assertEquals("Update", ((TextView) list.findViewById(R.id.btn_footer_cta)).getText().toString());
        list.findViewById(R.id.btn_footer_cta).performClick();
        BatchTestSupport.idle();

        // Once resent, the contact joins SCI9 under the name first typed, Asha Rao, and the error
        // list returns RESULT_OK and closes.
        assertEquals(2, sci9Students().size());
        assertEquals("Asha Rao", nameOfStudent(sci9Students().get(1)));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }
}
