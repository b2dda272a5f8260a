/*
 * Tests the folder editor in two modes. With PARAM_TYPE 1 plus parent and batch resource extras,
 * saving creates a new folder. With PARAM_TYPE 4 plus id, name and tags, saving renames folder 42.
 * In both modes option_1 saves to the stub server. Each test then finds the folder in the server's
 * folders array by name or by id and checks its tags and what the screen did afterwards.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.tests.SignedInServer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewFolderActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    @Test
    public void aNewFolderIsCreatedWithTheTagsPicked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFolderActivity.class)
                .putExtra("PARAM_TYPE", 1).putExtra("PARAM_PARENT_FOLDER", 0).putExtra("PARAM_BATCH_RESOURCE_ID", -1);
        NewFolderActivity activity = Robolectric.buildActivity(NewFolderActivity.class, intent).setup().get();

        // add_tags_btn starts the tag selector. The test ticks index 2, Revision, in the list it
        // was sent, and returns it. The chosen name then shows in tags_tv.
        activity.findViewById(R.id.add_tags_btn).performClick();
        SignedInServer.idle();
        Intent selector = shadowOf(activity).getNextStartedActivity();
        ArrayList<NameId> tags = selector.getParcelableArrayListExtra("param_selectable_list");
        tags.get(2).setIsSelected(true);
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags));
        assertEquals("Revision", ((TextView) activity.findViewById(R.id.tags_tv)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_folder_name)).setText("Trigonometry");
        shadowOf(activity).clickMenuItem(R.id.option_1);
        SignedInServer.idle();

        // The new folder is found by name, and its first tag must be the one ticked in the
        // selector.
        JsonObject created = null;
        for (JsonElement folder : server.server().data().getAsJsonArray("folders")) {
            if (folder.getAsJsonObject().get("name").getAsString().equals("Trigonometry")) created = folder.getAsJsonObject();
        }
        assertEquals("Revision", created.getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
        // A successful save returns RESULT_OK and finishes the editor.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNameTakenInTheFolderIsRefusedWithTheServersMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFolderActivity.class)
                .putExtra("PARAM_TYPE", 1).putExtra("PARAM_PARENT_FOLDER", 0).putExtra("PARAM_BATCH_RESOURCE_ID", -1);
        NewFolderActivity activity = Robolectric.buildActivity(NewFolderActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_folder_name)).setText("Algebra notes");
        shadowOf(activity).clickMenuItem(R.id.option_1);
        SignedInServer.idle();

        assertEquals("A folder with this name already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editingRenamesAndKeepsTheTagsNotLoaded() {
        // The tags passed in are shown straight away in tags_tv, and the selector is never opened.
        ArrayList<NameId> tags = new ArrayList<>();
        tags.add(new Gson().fromJson("{id: 2, name: 'Geometry'}", NameId.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFolderActivity.class)
                .putExtra("PARAM_TYPE", 4).putExtra("PARAM_ID", 42).putExtra("PARAM_NAME", "Geometry worksheets")
                .putParcelableArrayListExtra("PARAM_TAGS", tags);
        NewFolderActivity activity = Robolectric.buildActivity(NewFolderActivity.class, intent).setup().get();
        assertEquals("Geometry", ((TextView) activity.findViewById(R.id.tags_tv)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_folder_name)).setText("Shapes worksheets");
        shadowOf(activity).clickMenuItem(R.id.option_1);
        SignedInServer.idle();

        JsonObject edited = null;
        for (JsonElement folder : server.server().data().getAsJsonArray("folders")) {
            if (folder.getAsJsonObject().get("id").getAsInt() == 42) edited = folder.getAsJsonObject();
        }
        // Only the name changes on the server. The passed Geometry tag is stored unchanged.
        assertEquals("Shapes worksheets", edited.get("name").getAsString());
        assertEquals("Geometry", edited.getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
        // The new name comes back under PARAM_FOLDER_NAME, the same key FolderDetailActivity is
        // opened with.
        assertEquals("Shapes worksheets", shadowOf(activity).getResultIntent().getStringExtra("PARAM_FOLDER_NAME"));
    }
}
