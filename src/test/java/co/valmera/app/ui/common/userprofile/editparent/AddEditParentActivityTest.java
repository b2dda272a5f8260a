/*
 * Robolectric tests of the add and edit parent form. Before each test, setUp signs in a tutor,
 * stores organisation details with country IN and fetches the org settings through the login view
 * model. Each test then opens AddEditParentActivity with extras, fills the name, number and email
 * fields and taps save. It checks either the latest toast or the parents array in the stub's data.
 * Adding, with student id 22, and editing, with parent id 31, use the same save button.
 */
package co.valmera.app.ui.common.userprofile.editparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import co.valmera.app.R;
import co.valmera.app.data.prefs.PreferenceHelper;
import app.shared.core.ui.common.login.LoginActivityViewModel;
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonObject;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class AddEditParentActivityTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;
    private PreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        server = stub.server();
        prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.saveTokens("tutor-token", "tutor-refresh");
        prefs.setUserType(AppConstants.UserType.TUTOR.getValue());
        // The org details are stored before the activity opens, because the form reads them when
        // it is built; the asksForAValidEmail test overwrites them the same way.
        prefs.setOrgDetailsJson("{countryISO: 'IN'}");
        // fetchOrgSettings gets an empty first argument and a time zone; the idle that follows
        // lets its result be applied before any test opens the form.
        new LoginActivityViewModel(stub.dataManager()).fetchOrgSettings("", "Asia/Kolkata");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private AddEditParentActivity open(Intent intent) {
        // setup() runs the activity up to resumed, and idle() drains the tasks posted while it
        // started.
        AddEditParentActivity activity = Robolectric.buildActivity(AddEditParentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent intent() {
        // A new-parent intent for student 22; with no EXTRA_PARENT_ID the form opens in add mode,
        // titled Add parent.
        return new Intent(RuntimeEnvironment.getApplication(), AddEditParentActivity.class).putExtra("EXTRA_STUDENT_ID", 22);
    }

    /**
     * Sets all three fields, even to empty strings, then saves and drains, so each call replaces
     * what the previous call typed and the toast checked afterwards comes from this save.
     */
    private static void fill(AddEditParentActivity activity, String name, String number, String email) {
        ((EditText) activity.findViewById(R.id.etName)).setText(name);
        ((EditText) activity.findViewById(R.id.etNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        activity.findViewById(R.id.btnSave).performClick();
        idle();
    }

    private JsonObject parent(int index) {
        // Reads the stub's parents array by position: index 0 is the parent present before the
        // test, and index 1 is the one a successful add appends.
        return server.data().getAsJsonArray("parents").get(index).getAsJsonObject();
    }

    @Test
    public void addsAParentToTheStudent() {
        AddEditParentActivity activity = open(intent());
        assertEquals("Add parent", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAddFromContacts).getVisibility());

        fill(activity, "Suresh Sharma", "9800000032", "");

        JsonObject added = parent(1);
        assertEquals("Suresh Sharma", added.get("name").getAsString());
        // The number is typed without a country code and stored with 91 in front, matching country
        // IN: 9800000032 becomes 919800000032.
        assertEquals("919800000032", added.get("mobile").getAsString());
        assertEquals(22, added.getAsJsonArray("studentIds").get(0).getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editsASignedUpParentWithTheNumberLocked() {
        // Signed-up flag 1 locks the number and email fields; the extra +91 98000-00021 is shown
        // as its last ten digits, 9800000021, and is saved back as 919800000021.
        AddEditParentActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AddEditParentActivity.class)
                .putExtra("EXTRA_PARENT_ID", 31).putExtra("EXTRA_USER_NAME", "Meena Kumar")
                .putExtra("EXTRA_USER_NUMBER", "+91 98000-00021").putExtra("EXTRA_USER_EMAIL", "meena@valmera.test")
                .putExtra("SIGNED_UP_KEY", 1));
        EditText number = activity.findViewById(R.id.etNumber);
        assertEquals("Edit parent", activity.getSupportActionBar().getTitle().toString());
        assertEquals("9800000021", number.getText().toString());
        assertFalse(number.isEnabled());
        assertFalse(activity.findViewById(R.id.etEmail).isEnabled());

        ((EditText) activity.findViewById(R.id.etName)).setText("Meena R. Kumar");
        activity.findViewById(R.id.btnSave).performClick();
        idle();

        assertEquals("Meena R. Kumar", parent(0).get("name").getAsString());
        assertEquals("919800000021", parent(0).get("mobile").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAMissingOrShortNameAndAnInvalidMobile() {
        AddEditParentActivity activity = open(intent());

        // Each call retypes every field; after four refusals the parents array still holds only
        // its original entry and the activity stays open.
        fill(activity, "", "9800000032", "");
        assertEquals("Name can't be empty", ShadowToast.getTextOfLatestToast());
        fill(activity, "Al", "9800000032", "");
        assertEquals("The name should have at least 3 characters", ShadowToast.getTextOfLatestToast());
        fill(activity, "Suresh Sharma", "", "");
        assertEquals("Mobile number can't be empty", ShadowToast.getTextOfLatestToast());
        fill(activity, "Suresh Sharma", "98000", "");
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());

        assertEquals(1, server.data().getAsJsonArray("parents").size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void asksForAValidEmailWhereTheOrganisationKeepsEmails() {
        // saveUserInfoType 2 makes email the required field: its mandatory marker shows, the
        // number's marker is hidden, and an empty number is accepted.
        prefs.setOrgDetailsJson("{countryISO: 'IN', saveUserInfoType: 2}");
        AddEditParentActivity activity = open(intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mandatory_email).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mandatory_number).getVisibility());

        fill(activity, "Suresh Sharma", "", "");
        assertEquals("Email ID can't be empty", ShadowToast.getTextOfLatestToast());
        fill(activity, "Suresh Sharma", "", "suresh@");
        assertEquals("Please enter a valid email ID", ShadowToast.getTextOfLatestToast());
        fill(activity, "Suresh Sharma", "", "suresh@valmera.test");

        // Index 1 is the parent appended by the third, valid save.
        assertEquals("suresh@valmera.test", parent(1).get("email").getAsString());
    }

    @Test
    public void fillsTheFormFromAContact() {
        AddEditParentActivity activity = open(intent());

        // The contacts row starts AddParentFromContactsActivity; its result carries a name and a
        // number, and +91 98765 43210 is reduced to 9876543210 in the form.
        activity.findViewById(R.id.llAddFromContacts).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddParentFromContactsActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("name", "Kavya Rao").putExtra("number", "+91 98765 43210"));

        assertEquals("Kavya Rao", ((EditText) activity.findViewById(R.id.etName)).getText().toString());
        assertEquals("9876543210", ((EditText) activity.findViewById(R.id.etNumber)).getText().toString());
    }
}
