/*
 * End-to-end Robolectric test that adds students to batch SCI9 from the phone's contacts, starting
 * from the home screen. setUp grants READ_CONTACTS, registers a provider that always returns three
 * contacts, and stores organisation settings for country "IN" in the app's DataManager. The test
 * logs in as a tutor and goes from home to the batch details and on to the contacts screen. It
 * waits for the contacts to load, ticks all three and presses done. The invalid number is then
 * expected to be listed in a dialog while the two valid ones join the batch.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;
import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity;

import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarkerTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class AddStudentFromContactsActivityTest {
    private BatchTestSupport support;

    /**
     * The phone's contacts, as the device's contacts provider gives them.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Unlike the co-owner test's provider, the columns are fixed as display_name and
            // data1, so a reader must look them up by those names.
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1"});
            // Three numbers: "+91 98123 45678", the five-digit "12345", and "09876512345" (a
            // leading 0 before ten digits). The test expects the first and last to be accepted and
            // only "12345" refused.
            cursor.addRow(new Object[]{"Neha Singh", "+91 98123 45678"});
            cursor.addRow(new Object[]{"Om Prakash", "12345"});
            cursor.addRow(new Object[]{"Zoya Khan", "09876512345"});
            return cursor;
        }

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

    @Before
    public void setUp() throws Exception {
        support = new BatchTestSupport();
        // Granted up front so the contacts screen can read the provider without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under the "com.android.contacts" authority, so the screen's contact queries
        // reach Contacts.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", Robolectric.setupContentProvider(Contacts.class));
        DataManager dataManager = ((ValmeraApplication) RuntimeEnvironment.getApplication()).getApplicationComponent().getDataManager();
        // the organisation's settings, as the launcher fetches them, bring the country
        dataManager.setOrgSettings(dataManager.getOrgSettings(Integer.parseInt(AppUrls.Instance.appId()), AppUrls.Instance.appKey(), "IN", "Asia/Kolkata").blockingFirst());
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void theStudentsTabAddsTheValidContactsPickedToTheBatch() throws InterruptedException {
        // Signs in as the tutor with mobile 9800000001.
        DrawerBaseActivityTest.logIn(support.server, "9800000001");
        // The extras make home open the batches tab, then batch SCI9 on its STUDENTS tab.
        HomeActivity home = DrawerBaseActivityTest.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("PARAM_TAB_NAME", "SCREEN_BATCHES").putExtra("PARAM_BATCH_CODE", "SCI9").putExtra("PARAM_BATCH_TAB_NAME", "STUDENTS"));
        BatchDetailsActivity batch = BatchesFragmentMarkerTest.opened(home, BatchDetailsActivity.class);
        batch.findViewById(R.id.button_add_students).performClick();
        // The first option of the add-students dialog leads to the contacts screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_1).performClick();
        AddStudentFromContactsActivity activity = BatchesFragmentMarkerTest.opened(batch, AddStudentFromContactsActivity.class);
        RecyclerView contacts = activity.findViewById(R.id.rv_contacts);
        // the contacts' loader reads them on a background thread
        for (int i = 0; i < 250 && (contacts.getAdapter() == null || contacts.getAdapter().getItemCount() < 3); i++) {
            // Polls up to 250 times, 20 ms apart (about 5 seconds), until the adapter exists and
            // holds at least three contacts. If that never happens, the loop simply ends and the
            // count assertion below fails.
            Thread.sleep(20);
            BatchTestSupport.idle();
        }
        // Laid out by hand so view holders exist for all three positions.
        contacts.measure(0, 0);
        contacts.layout(0, 0, 1000, 2000);
        assertEquals(3, contacts.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Every contact is ticked, including the invalid one, so the screen's own check has to
            // leave it out.
            contacts.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cb_contact_select).performClick();
            BatchTestSupport.idle();
        }
        activity.findViewById(R.id.fab_done).performClick();
        BatchTestSupport.idle();

        // the invalid number is left out and listed; the others are added with the country code
        StringBuilder shown = new StringBuilder();
        // Collects the message text of every shown dialog that has an android.R.id.message view,
        // skipping those without one.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) shown.append(message.getText());
        }
        // The collected text doubles as the failure message. The invalid contact is listed as "1.
        // Om Prakash : 12345".
        assertTrue(shown.toString(), shown.toString().contains("1. Om Prakash : 12345"));
        // Three students: the one SCI9 already had plus the two valid contacts.
        assertEquals(3, support.batch("SCI9").getAsJsonArray("students").size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
