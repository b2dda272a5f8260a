/*
 * Robolectric tests of the profile edit screen, which receives one profile section (a named list
 * of fields) and saves it to the stub server. Each test builds the section from lenient JSON into
 * an InfoAdapterModel and nests it in a Bundle extra. It opens the activity, types into the list's
 * rows by position and saves through the option_1 menu item. The checks read the stub data (the
 * user record and the "profiles" entry under "201") along with the result intent, toasts and
 * dialogs.
 */
package co.valmera.app.ui.common.edituserprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel;
import co.valmera.stubs.server.StubServer;

import com.google.gson.Gson;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class EditUserProfileTest {
    /**
     * Gson's fromJson parses leniently, which accepts the single quotes and unquoted keys. Row
     * positions follow this order: 0 name, 1 email, 2 Aadhaar, 3 PAN, 4 marks, 5 website, 6 ID
     * card, 7 marksheet. ID card is the only field with isValueEditable 0.
     */
    private static final String SECTION = "{sectionName: 'Basic Information', sectionNameToShow: 'Basic information', subSections: ["
            + "{key: 'name', value: 'Ravi Kumar', type: 1, subSectionName: 'Name', isValueEditable: 1, isMandatory: 1},"
            + "{key: 'email', value: 'ravi@valmera.test', type: 2, subSectionName: 'Email', isValueEditable: 1, isMandatory: 0},"
            + "{key: 'aadhar_number', value: '', type: 1, subSectionName: 'Aadhaar number', isValueEditable: 1, isMandatory: 0},"
            + "{key: 'pan_number', value: '', type: 1, subSectionName: 'PAN', isValueEditable: 1, isMandatory: 0},"
            + "{key: 'marks', value: '', type: 4, subSectionName: 'Marks', isValueEditable: 1, isMandatory: 0},"
            + "{key: 'website', value: '', type: 6, subSectionName: 'Website', isValueEditable: 1, isMandatory: 0},"
            + "{key: 'id_card', value: '', type: 1, subSectionName: 'ID card', isValueEditable: 0, isMandatory: 0},"
            + "{key: 'marksheet', value: '', type: 7, subSectionName: 'Marksheet', isValueEditable: 1, isMandatory: 0}]}";
    @Rule
    public final SignedInServer stub = SignedInServer.student();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = stub.server();
    }

    private static void idle() {
        // Runs queued tasks including delayed ones, so server replies and their UI updates land
        // before the checks.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private EditUserProfile open() {
        Bundle bundle = new Bundle();
        // The parcelable model goes inside a Bundle, and that Bundle is the intent extra, both
        // under the same key.
        bundle.putParcelable(EditUserProfile.Companion.getParamsDataKey(), new Gson().fromJson(SECTION, InfoAdapterModel.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUserProfile.class)
                .putExtra(EditUserProfile.Companion.getParamsDataKey(), bundle);
        EditUserProfile activity = Robolectric.buildActivity(EditUserProfile.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void type(EditUserProfile activity, int row, String text) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ((EditText) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.et_field_value)).setText(text);
    }

    private static void save(EditUserProfile activity) {
        // Saving is triggered through the menu item option_1, the same way a tap on the toolbar
        // action would.
        shadowOf(activity).clickMenuItem(R.id.option_1);
        idle();
    }

    private JsonObject student() {
        // Index 2 of the stub's users is read as the signed-in student's record.
        return server.data().getAsJsonArray("users").get(2).getAsJsonObject();
    }

    @Test
    public void savesTheSectionAndHandsItBack() {
        EditUserProfile activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // ID card, at row 6, is shown with its input disabled.
        assertFalse(list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.et_field_value).isEnabled());

        type(activity, 0, "Ravi K. Kumar");
        type(activity, 2, "123412341234");
        save(activity);

        assertEquals("Ravi K. Kumar", student().get("name").getAsString());
        // The Aadhaar number is stored in the per-user profiles map, not on the user record.
        assertEquals("123412341234", server.data().getAsJsonObject("profiles").getAsJsonObject("201").get("aadhar_number").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result nests the same way as the input: a Bundle extra "PARAMS_DATA" holding the
        // model under "PARAMS_DATA".
        InfoAdapterModel returned = shadowOf(activity).getResultIntent().getBundleExtra("PARAMS_DATA").getParcelable("PARAMS_DATA");
        assertEquals("Ravi K. Kumar", returned.getSubSections().get(0).getValue());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesFieldsThatDoNotCheckOut() {
        EditUserProfile activity = open();
        // Each case lists a row position, the text typed there and the toast expected on save.
        String[][] cases = {
                {"0", "", "Name is mandatory"},
                {"2", "12ab", "Aadhaar number should contain only digits"},
                {"2", "1234", "Aadhaar number should be 12 digits long"},
                {"3", "ABCDE1234", "Please enter a valid PAN"},
                {"1", "ravi@", "Email should be a valid email"},
                {"4", "120", "Marks should be a percentage from 0 to 100"},
                {"5", "not a link", "Please check that the link in Website is correct"},
        };
        for (String[] check : cases) {
            // A fresh screen for each case, so no earlier case's text carries over; the first open
            // above is discarded.
            activity = open();
            type(activity, Integer.parseInt(check[0]), check[1]);
            save(activity);
            assertEquals(check[2], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        // None of the refused saves reached the server: the stored name is still the seed value.
        assertEquals("Ravi Kumar", student().get("name").getAsString());
    }

    @Test
    public void uploadsAPickedFileForAFieldBeforeSaving() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "marksheet.pdf");
        Files.write(picked.toPath(), "%PDF-1.4 marks".getBytes());
        EditUserProfile activity = open();

        ArrayList<Uri> docs = new ArrayList<>();
        docs.add(Uri.fromFile(picked));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Row 7 is the marksheet field; its upload button opens a picker for a result.
        list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.btn_upload_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The request code matches the field's position, 7, which ties the result to that row.
        assertEquals(7, picker.requestCode);
        // Feeds back the chosen file URIs under "SELECTED_DOCS", as the picker would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", docs));
        idle();
        assertEquals("File selected", ShadowToast.getTextOfLatestToast());
        save(activity);
        // The file upload must finish before the save, so the test polls for finishing instead of
        // draining the looper once.
        waitFor(activity::isFinishing);

        String url = server.data().getAsJsonObject("profiles").getAsJsonObject("201").get("marksheet").getAsString();
        // Passing url as the message prints the stored value when the suffix check fails.
        assertTrue(url, url.endsWith("/marksheet.pdf"));
    }

    @Test
    public void savesBankDetailsAfterTheyAreConfirmed() {
        Bundle bundle = new Bundle();
        // The section is built inline under the literal key "PARAMS_DATA" instead of the
        // companion's key.
        bundle.putParcelable("PARAMS_DATA", new Gson().fromJson("{sectionName: 'Bank Details', sectionNameToShow: 'Bank details', subSections: ["
                + "{key: 'beneficiary_name', value: 'Ravi Kumar', type: 1, subSectionName: 'Account holder', isValueEditable: 1, isMandatory: 1},"
                + "{key: 'account_number', value: '', type: 3, subSectionName: 'Account number', isValueEditable: 1, isMandatory: 1}]}",
                InfoAdapterModel.class));
        EditUserProfile activity = Robolectric.buildActivity(EditUserProfile.class,
                new Intent(RuntimeEnvironment.getApplication(), EditUserProfile.class).putExtra("PARAMS_DATA", bundle)).setup().get();
        idle();

        // With the mandatory account number empty, save is refused with a toast.
        save(activity);
        assertEquals("Account number is mandatory", ShadowToast.getTextOfLatestToast());
        type(activity, 1, "001122334455");
        save(activity);
        // After a valid entry, saving waits for confirmation, and nothing is stored yet.
        assertFalse(server.data().getAsJsonObject("profiles").getAsJsonObject("201").has("account_number"));
        // The dialog's confirm button is found by its text in the window's view tree.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CONFIRM").performClick();
        idle();

        assertEquals("001122334455", server.data().getAsJsonObject("profiles").getAsJsonObject("201").get("account_number").getAsString());
        assertTrue(activity.isFinishing());
    }

    private static Button button(View view, String text) {
        // contentEquals compares the String with the button's CharSequence text.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // Depth-first over child views: it returns the first match, or null when the tree has
        // none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of idling plus a 20 ms sleep, about five seconds. On timeout it
        // returns silently and the caller's assertions decide.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
    }
}
