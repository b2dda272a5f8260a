/*
 * Tests the screen where a user picks chat categories from a bottom sheet. Each test recreates the
 * activity first and checks that the sheet comes back under its tag. The tutor test checks that an
 * empty submit is refused. A valid pick is saved in the stub server's chatCategorySelections,
 * keyed by user id, and the user is added to a community conversation. A thank-you dialog then
 * closes the screen. Students get a sheet with another tag.
 */
package co.valmera.app.ui.common.chatV2.options;

import static co.valmera.app.tests.SignedInServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.R;
import co.valmera.app.tests.SignedInServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    @Test
    public void joinsTheCommunityOfTheChosenCategory() {
        // Keeps the controller so the activity can be recreated, as happens on a rotation.
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class).setup();
        idle();
        // turned while the sheet shows: the screen shows its sheet again
        controller.recreate();
        idle();
        CategoryActivity activity = controller.get();
        View sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OptionsBottomSheet")).getView();
        LinearLayout options = sheet.findViewById(R.id.ll_sheet_options);
        assertEquals(3, options.getChildCount());

        // nothing ticked: refused on the sheet, nothing sent
        sheet.findViewById(R.id.btn_sheet_submit).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_sheet_error).getVisibility());
        // Selections are keyed by the user id as a string; 101 is the signed-in tutor.
        assertFalse(server.server().data().getAsJsonObject("chatCategorySelections").has("101"));

        ((CheckBox) options.getChildAt(0)).setChecked(true);
        sheet.findViewById(R.id.btn_sheet_submit).performClick();
        idle();

        // The first option stands for category id 1.
        assertEquals(1, server.server().data().getAsJsonObject("chatCategorySelections").getAsJsonArray("101").get(0).getAsInt());
        JsonObject community = null;
        // Looks through all stored conversations for the community conversation with id c4.
        for (JsonElement element : server.server().data().getAsJsonArray("chatConversations")) {
            if (element.getAsJsonObject().get("conversationId").getAsString().equals("c4")) {
                community = element.getAsJsonObject();
            }
        }
        // Membership is checked against the JSON text of the participants.
        assertTrue(community.getAsJsonArray("participants").toString().contains("\"userId\":101"));

        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("We have added you to the community groups of your categories",
                ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStudentChoosesCategoriesFromTheirSheet() {
        // Switching to a student and passing IS_FROM_STUDENT makes the screen show the student
        // sheet, tagged CategoriesBottomSheet.
        server.signIn("student", co.valmera.app.utils.AppConstants.UserType2.STUDENT);
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), CategoryActivity.class)
                        .putExtra("IS_FROM_STUDENT", true)).setup();
        idle();
        controller.recreate();
        idle();
        CategoryActivity activity = controller.get();
        View sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CategoriesBottomSheet")).getView();
        LinearLayout options = sheet.findViewById(R.id.ll_sheet_options);
        ((CheckBox) options.getChildAt(2)).setChecked(true);
        sheet.findViewById(R.id.btn_sheet_submit).performClick();
        idle();

        // The third option is saved as category 3 under the student's id, 201.
        assertEquals(3, server.server().data().getAsJsonObject("chatCategorySelections").getAsJsonArray("201").get(0).getAsInt());
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
