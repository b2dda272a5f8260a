/*
 * Tests the tag picker on its own, fed two tags by open(): Algebra and Geometry, with Geometry
 * already ticked, plus an optional add-new menu entry. Every result is read by pressing back,
 * which must finish with RESULT_OK. It returns the ticked subset under param_selected_items and
 * the whole list under PARAM_ITEMS. Creating a tag goes to the stub server, and the tests check it
 * both in the server's folderTags and in the returned list.
 */
package co.valmera.app.ui.common.freeresources.selecttags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectTagsActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    private static SelectTagsActivity open(boolean showAdd) {
        ArrayList<NameId> tags = new ArrayList<>();
        // Gson reads these lenient JSON strings with unquoted keys and single quotes into NameId
        // items. The selected flag is set afterwards on the second tag only.
        tags.add(new Gson().fromJson("{id: 1, name: 'Algebra'}", NameId.class));
        tags.add(new Gson().fromJson("{id: 2, name: 'Geometry'}", NameId.class));
        tags.get(1).setIsSelected(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectTagsActivity.class)
                .putParcelableArrayListExtra("param_selectable_list", tags)
                .putExtra("PARAM_SHOW_ADD_OPTION", showAdd);
        SelectTagsActivity activity = Robolectric.buildActivity(SelectTagsActivity.class, intent).setup().get();
        SignedInServer.idle();
        return activity;
    }

    /**
     * Back is the way out in every test. It must report RESULT_OK, and key chooses which of the
     * two returned lists to read.
     */
    private static ArrayList<NameId> result(SelectTagsActivity activity, String key) {
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableArrayListExtra(key);
    }

    @Test
    public void tickedTagsComeBackWithTheWholeList() {
        SelectTagsActivity activity = open(false);
        ListView list = activity.findViewById(R.id.list_items);

        // Each click flips a row: Algebra becomes ticked and the pre-ticked Geometry is cleared.
        // That leaves one selected item, while PARAM_ITEMS still carries both.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);

        ArrayList<NameId> selected = result(activity, "param_selected_items");
        assertEquals(1, selected.size());
        assertEquals("Algebra", selected.get(0).getName());
        assertEquals(2, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("PARAM_ITEMS").size());
    }

    @Test
    public void selectAllThenUnselectAll() {
        SelectTagsActivity activity = open(false);

        // option_1 toggles. The first press selects both tags (2 of 2) and the second clears them
        // all, so back returns an empty selection.
        shadowOf(activity).clickMenuItem(R.id.option_1);
        assertEquals(2, activity.selectedItems.size());
        shadowOf(activity).clickMenuItem(R.id.option_1);

        assertEquals(0, result(activity, "param_selected_items").size());
    }

    @Test
    public void aNewTagIsCreatedOnTheServerAndOffered() {
        SelectTagsActivity activity = open(true);

        // option_add_new is offered because open(true) set PARAM_SHOW_ADD_OPTION. It opens the
        // text dialog, whose done button sends the typed name to the server.
        shadowOf(activity).clickMenuItem(R.id.option_add_new);
        SignedInServer.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EditAnnouncementDialog.TAG);
        ((EditText) dialog.requireView().findViewById(R.id.et_text)).setText("Probability");
        ((Button) dialog.requireView().findViewById(R.id.btn_done)).performClick();
        SignedInServer.idle();

        boolean held = false;
        // Counts as held if any tag in the server's folderTags has exactly this name.
        for (JsonElement tag : server.server().data().getAsJsonArray("folderTags")) {
            held |= tag.getAsJsonObject().get("name").getAsString().equals("Probability");
        }
        assertTrue(held);
        ArrayList<NameId> items = result(activity, "PARAM_ITEMS");
        // The created tag is appended after the two seeded tags, at index 2.
        assertEquals("Probability", items.get(2).getName());
    }

    @Test
    public void aTagNameTakenIsRefused() {
        SelectTagsActivity activity = open(true);

        // Calls the presenter directly with a lower-case name. It still clashes with Geometry, so
        // the server refuses it and the returned list stays at two items.
        activity.presenter.createTag("geometry");
        SignedInServer.idle();

        assertEquals("A tag with this name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(2, result(activity, "PARAM_ITEMS").size());
    }
}
