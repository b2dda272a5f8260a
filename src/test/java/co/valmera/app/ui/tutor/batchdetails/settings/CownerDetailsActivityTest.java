/*
 * Robolectric tests for the screen that adds a co-owner or caretaker to batch MATH10. Each test
 * builds an intent with an integer type and a batch model parsed from JSON, opens the screen,
 * fills in a name and mobile, and presses the menu's first option. Results are then read from the
 * test server's data and from the activity's result intent. Type 78 adds a faculty member to the
 * batch's coOwners, 80 adds a payment caretaker and 84 an assignee, while type 77 makes the screen
 * toast an error and close. The nested Contacts provider feeds the contact-picking test through
 * PickContactActivity.
 */
package co.valmera.app.ui.tutor.batchdetails.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;


import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.common.pickcontact.PickContactActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CownerDetailsActivityTest {
    /**
     * Gson's fromJson accepts the lenient JSON used below, with unquoted keys and single-quoted
     * strings.
     */
    private static final Gson GSON = new Gson();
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
     * The type goes in as "param_cowner_type". The batch extra is MATH10 with batchId 1 and
     * ownerId 11.
     */
    private static Intent intent(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), CownerDetailsActivity.class)
                .putExtra("param_cowner_type", type)
                .putExtra("param_batch_details", GSON.fromJson("{batchId: 1, batchCode: 'MATH10', name: 'Maths Class 10', ownerId: 11}", BatchBaseModel.class));
    }

    private static CownerDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(CownerDetailsActivity.class, intent).setup().get();
    }

    /**
     * Types the two fields, then triggers the save option and idles. On refused input the screen
     * stays open, so a test can call this again on the same activity.
     */
    private static void done(Activity activity, String name, String mobile) {
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_1));
        BatchTestSupport.idle();
    }

    /**
     * The seeded batch has no "coOwners" key until a co-owner is added, so this would return null
     * before that.
     */
    private JsonArray coOwners() {
        return support.batch("MATH10").getAsJsonArray("coOwners");
    }

    @Test
    public void addsAFacultyToTheBatch() {
        CownerDetailsActivity activity = open(intent(78));
        done(activity, "Kavita Iyer", "9811122233");

        // One faculty member added. The NameId returned in the result intent carries the same id
        // the server stored as the batch's first co-owner.
        assertEquals(1, coOwners().size());
        NameId added = shadowOf(activity).getResultIntent().getParcelableExtra("PARAM_ADDED_COWNER_DETAILS");
        assertEquals("Kavita Iyer", added.getName());
        assertEquals(coOwners().get(0).getAsInt(), added.getId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusesAShortNameAnInvalidMobileAndAnUnknownType() {
        CownerDetailsActivity activity = open(intent(78));
        // "Ka" has two characters, one short of the three-character minimum, so the name toast
        // appears even though the mobile is valid.
        done(activity, "Ka", "9811122233");
        assertEquals(activity.getString(R.string.name_should_be_at_least_3_char), ShadowToast.getTextOfLatestToast());
        // A five-digit mobile is refused even with a valid name.
        done(activity, "Kavita Iyer", "12345");
        assertEquals(activity.getString(R.string.enter_valid_mobile_numer), ShadowToast.getTextOfLatestToast());
        // After both refusals the batch still has no coOwners array at all.
        assertFalse(support.batch("MATH10").has("coOwners"));

        // Type 77 is not one the screen handles: it toasts the error and finishes during setup,
        // before any input.
        CownerDetailsActivity unknown = open(intent(77));
        assertEquals(unknown.getString(R.string.error_in_displayin_faculty_details), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void addsAPaymentCaretaker() {
        CownerDetailsActivity activity = open(intent(80));
        done(activity, "Rohit Jain", "9822233344");
        // A payment caretaker is stored under the server's caretakers.payment list and not in the
        // batch's coOwners.
        assertEquals("Rohit Jain", support.server.data().getAsJsonObject("caretakers").getAsJsonArray("payment")
                .get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(activity.isFinishing());
    }

    /**
     * The phone's contacts, as the device's contacts provider would give them.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor is built on the caller's own projection and filled by position. The first
            // requested column gets the name and the second the number. MatrixCursor.addRow throws
            // if the projection does not have exactly two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The number carries a +91 prefix, a space and a hyphen; the test expects "9812345678"
            // in the field and "919812345678" on the server.
            cursor.addRow(new Object[]{"Neha Singh", "+91 98123-45678"});
            return cursor;
        }

        /**
         * The type, insert, delete and update calls are not used by the picker here and return
         * null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addsAnAssigneePickedFromTheContacts() {
        ShadowContentResolver.registerProviderInternal("com.android.contacts", Robolectric.setupContentProvider(Contacts.class));
        CownerDetailsActivity activity = open(intent(84));
        // Tapping "add from contacts" starts PickContactActivity for a result; the next lines
        // check that.
        activity.findViewById(R.id.layout_add_from_contacts).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickContactActivity.class.getName(), pick.getComponent().getClassName());

        // The picker in turn starts the system contact picker for a result. The test answers with
        // a data URI, then passes the picker's result code and intent back to the co-owner screen,
        // tracing the real two-step hand-off.
        PickContactActivity picker = Robolectric.buildActivity(PickContactActivity.class, pick).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Neha Singh", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        // "+91 98123-45678" is reduced to its ten digits 9812345678 before it is shown.
        assertEquals("9812345678", ((EditText) activity.findViewById(R.id.et_mobile)).getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_1));
        BatchTestSupport.idle();
        // On save the ten digits go to the server with 91 in front: 919812345678.
        assertEquals("919812345678", support.server.data().getAsJsonObject("caretakers").getAsJsonArray("assignee")
                .get(0).getAsJsonObject().get("mobile").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
