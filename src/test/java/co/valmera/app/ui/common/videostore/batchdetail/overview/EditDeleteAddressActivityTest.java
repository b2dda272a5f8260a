/*
 * Robolectric tests for the student's delivery address list and the add screen, checked against
 * the addresses the stub server holds under store. open reaches the list either through the
 * student home side panel, or directly with the states list and the buy-process flag, and it then
 * idles. list lays out the rows, and address looks one up by id on the server.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview;

import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class EditDeleteAddressActivityTest {
    /**
     * JSON states list, passed to the screen only in the buy process.
     */
    private static final String STATES = "[{\"name\":\"Karnataka\",\"key\":\"KA\"},{\"name\":\"Maharashtra\",\"key\":\"MH\"}]";
    @Rule
    public final SignedInServer stub = SignedInServer.student();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Taken from the rule before each test so the helpers can read the stub's data.
        server = stub.server();
    }

    private static void idle() {
        // Runs every queued main-looper task, including ones those tasks post, so server replies
        // land before assertions.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** The student's delivery addresses, from the side panel; in the buy process as a purchase opens them. */
    private EditDeleteAddressActivity open(boolean buyProcess) {
        // The side-panel path logs in with a phone number through the student home screen, while
        // the buy path builds the intent itself.
        Intent intent = buyProcess ? new Intent(RuntimeEnvironment.getApplication(), EditDeleteAddressActivity.class)
                .putExtra(EditDeleteAddressActivity.STATE_ADDRESS, STATES)
                .putExtra(EditDeleteAddressActivity.IS_BUY_PROCESS, true)
                : DrawerBaseActivityTest.sidePanelOption(server, "9800000011", StudentHomeActivity.class, "Delivery addresses");
        EditDeleteAddressActivity activity = Robolectric.buildActivity(EditDeleteAddressActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Lays out at exactly 1000 by 1600 pixels so each address row is bound and can be tapped.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1600);
        return rv;
    }

    private JsonArray addresses() {
        return server.data().getAsJsonObject("store").getAsJsonArray("addresses");
    }

    /**
     * Scans the stub's list by id and returns null when none matches, which the delete test relies
     * on.
     */
    private JsonObject address(int id) {
        for (JsonElement element : addresses()) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void choosingAnotherAddressMakesItTheDefault() {
        EditDeleteAddressActivity activity = open(false);
        RecyclerView rv = list(activity);
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rb_address).performClick();
        activity.findViewById(R.id.proceedButton).performClick();
        idle();

        // Proceeding saves the choice on the server, making id 2 the default and clearing the flag
        // on id 1.
        assertEquals(1, address(2).get("isDefault").getAsInt());
        assertEquals(0, address(1).get("isDefault").getAsInt());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getIntExtra(EditDeleteAddressActivity.ADDRESS_ID, -1));
    }

    @Test
    public void inTheBuyProcessTheChosenAddressIsReturnedUnsaved() {
        EditDeleteAddressActivity activity = open(true);
        // In the buy process the add-address bar is hidden but keeps its space, since the view is
        // INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.addAddressLayout).getVisibility());
        // No idle follows, so the result and finishing come straight from the click, and id 1 is
        // returned without a tap on any row.
        activity.findViewById(R.id.proceedButton).performClick();
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra(EditDeleteAddressActivity.ADDRESS_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletesAnAddressAfterConfirming() {
        EditDeleteAddressActivity activity = open(false);
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete_address).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deletion happens only after the dialog's positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Address deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(null, address(1));
        // The list is laid out again so the count reflects the removal.
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void addsAnAddressAndRefusesAnIncompleteOne() {
        EditDeleteAddressActivity list = open(false);
        list.findViewById(R.id.addAddressButton).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), started.getComponent().getClassName());

        AddAddressActivity activity = Robolectric.buildActivity(AddAddressActivity.class, started).setup().get();
        ((EditText) activity.findViewById(R.id.et_address_name)).setText("Ravi Kumar");
        ((EditText) activity.findViewById(R.id.et_address1)).setText("3 MG Road");
        activity.findViewById(R.id.btn_save_address).performClick();
        idle();
        assertEquals(activity.getString(R.string.please_fill_address), ShadowToast.getTextOfLatestToast());
        // The incomplete form is refused with a toast, and the server still holds two addresses.
        assertEquals(2, addresses().size());

        ((EditText) activity.findViewById(R.id.et_city)).setText("Bengaluru");
        ((EditText) activity.findViewById(R.id.et_pincode)).setText("560001");
        ((EditText) activity.findViewById(R.id.et_mobile)).setText("9800000201");
        activity.findViewById(R.id.btn_save_address).performClick();
        idle();

        // The new address gets id 3 and the student's user id 201, with state Karnataka though the
        // test never enters one.
        JsonObject saved = address(3);
        assertEquals("Bengaluru", saved.get("city").getAsString());
        assertEquals("Karnataka", saved.get("state").getAsString());
        assertEquals(201, saved.get("userId").getAsInt());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra(EditDeleteAddressActivity.ADDRESS_ID, -1));
    }
}
