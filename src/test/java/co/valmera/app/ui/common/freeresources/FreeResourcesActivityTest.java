/*
 * Exercises the free-resources screen under Robolectric against the stub server held by the rule.
 * Each test builds the activity through open(), acts on it, then checks two things: what the
 * screen shows and what the stub's JSON data now holds, such as levelFiles or folders. Row text is
 * read by rows(), which creates and binds a holder for every adapter position itself, so every row
 * is read whichever ones the list has laid out. Row menus go through pick(), which needs the row's
 * more icon clicked before the popup can be read. Work that finishes later is awaited with waitFor
 * instead of a single idle.
 */
package co.valmera.app.ui.common.freeresources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment;

import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog;
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity;
import co.valmera.app.utils.AppConstants;

import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class FreeResourcesActivityTest {
    /**
     * The rule owns the stub server that every test reads and changes. A test that needs another
     * user calls signIn on it before opening the screen, as the guest test does.
     */
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    /**
     * Runs the activity through Robolectric's full setup with the video id extra, which is null
     * for a plain launch. It then idles once, so the first load is reflected before any assertion
     * reads the screen.
     */
    private static FreeResourcesActivity open(String videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeResourcesActivity.class)
                .putExtra("PARAM_VIDEO_ID", videoId);
        FreeResourcesActivity activity = Robolectric.buildActivity(FreeResourcesActivity.class, intent).setup().get();
        SignedInServer.idle();
        return activity;
    }

    /**
     * Checks up to 150 times, idling and sleeping 20 ms between checks, so it gives up after about
     * 3 seconds. It never fails by itself: the caller's next assertion reports a condition that
     * was never met.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            SignedInServer.idle();
            Thread.sleep(20);
        }
    }

    /** The rows of the study-material list, each bound as the list binds it. */
    private static List<RecyclerView.ViewHolder> rows(StudyMaterialFragment fragment) {
        RecyclerView list = fragment.getViewBinding().rvStudyMaterial;
        RecyclerView.Adapter adapter = list.getAdapter();
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a new holder of its own view type, so rows of different types are
            // bound with the layout their type uses.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    /**
     * Keeps adapter order, because tests compare the result against whole expected lists.
     */
    private static List<String> names(StudyMaterialFragment fragment) {
        List<String> names = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows(fragment)) {
            names.add(((TextView) row.itemView.findViewById(R.id.tv_item_name)).getText().toString());
        }
        return names;
    }

    /**
     * Reads the videos tab's ListView through the toString of each adapter item. With no adapter
     * set yet, it returns an empty list instead of throwing.
     */
    private static List<String> videos(FreeResourcesActivity activity) {
        ListView list = activity.videosFragment.requireView().findViewById(R.id.lv_free_videos);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    /** Picks option_1 (edit) or option_2 (delete) from a row's menu. */
    private static void pick(RecyclerView.ViewHolder row, int option) {
        // Clicking the more icon has to come first, so that getLatestPopupMenu returns this row's
        // menu. The chosen item is then delivered by calling the click listener the row
        // registered.
        row.itemView.findViewById(R.id.iv_item_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(option);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        SignedInServer.idle();
    }

    /**
     * Scans the stub's levelFiles array for an exact fileName match. It returns null when nothing
     * matches, which assertNotNull turns into a failure.
     */
    private JsonElement levelFile(String name) {
        for (JsonElement file : server.server().data().getAsJsonArray("levelFiles")) {
            if (file.getAsJsonObject().get("fileName").getAsString().equals(name)) return file;
        }
        return null;
    }

    @Test
    public void showsTheFreeStudyMaterialAndTheVideosTab() {
        FreeResourcesActivity activity = open(null);

        // Tab 1 holds the videos. Rows 0 and 1 are the folders that later tests delete (id 42) and
        // open (id 41), and row 2 is the file the rename test edits, so the count is 3.
        assertEquals("Videos", activity.tab_layout.getTabAt(1).getText().toString());
        assertEquals(List.of("Geometry worksheets", "Algebra notes", "syllabus.pdf"), names(activity.studyMaterialFragment));
        assertEquals("Total: 3", activity.studyMaterialFragment.sectionBinding.tvCount.getText().toString());

        // Moving to page 1 and idling lets the videos fragment build its view before videos()
        // calls requireView on it.
        activity.view_pager.setCurrentItem(1);
        SignedInServer.idle();
        assertEquals(List.of("Pythagoras in five minutes", "Quadratic equations"), videos(activity));
    }

    @Test
    public void aTagPickedInTheSelectorFiltersBothTabs() {
        FreeResourcesActivity activity = open(null);
        activity.view_pager.setCurrentItem(1);
        SignedInServer.idle();

        // option_1 starts the tag selector for a result. The test then plays the selector's part:
        // it ticks Geometry at index 1 of the list it was sent and returns the whole list as
        // PARAM_ITEMS.
        shadowOf(activity).clickMenuItem(R.id.option_1);
        SignedInServer.idle();
        Intent selector = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectTagsActivity.class.getName(), selector.getComponent().getClassName());
        ArrayList<NameId> tags = selector.getParcelableArrayListExtra("param_selectable_list");
        assertEquals("Geometry", tags.get(1).getName());
        tags.get(1).setIsSelected(true);
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags));
        SignedInServer.idle();

        // Only the Geometry item remains on each tab, so one returned selection filters the study
        // material and the videos together.
        assertEquals(List.of("Geometry worksheets"), names(activity.studyMaterialFragment));
        assertEquals(List.of("Pythagoras in five minutes"), videos(activity));
    }

    @Test
    public void aSharedVideoLinkOpensItsVideoWhileActive() {
        // The extra is a whole share link rather than a bare id. The screen resolves it and starts
        // the player during setup.
        FreeResourcesActivity activity = open("https://videos.valmera.test/watch?v=v101");

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), player.getComponent().getClassName());
        DeeplinkModel link = player.getParcelableExtra("DEEPLINK_MODEL");
        // The deeplink's first parameter is the id that comes back for this video, which differs
        // from the id written in the link.
        assertEquals("pyth5min", link.getParamOne());
    }

    @Test
    public void anInactiveVideoShowsTheServersMessage() {
        // A bare id is accepted as well. For this inactive video no activity is started, and the
        // server's text is shown as a toast.
        FreeResourcesActivity activity = open("v103");

        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("This video is no longer shared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchNarrowsTheListAfterThePause() throws InterruptedException {
        StudyMaterialFragment fragment = open(null).studyMaterialFragment;

        // Passing false for submit only sets the query text. The list does not narrow at once, so
        // the test polls until a single row remains.
        fragment.getSearchBinding().searchView.setQuery("alg", false);
        waitFor(() -> names(fragment).size() == 1);

        assertEquals(List.of("Algebra notes"), names(fragment));
    }

    @Test
    public void pickedDocumentsAreUploadedAndJoinTheLevel() throws Exception {
        StudyMaterialFragment fragment = open(null).studyMaterialFragment;
        // A real file in the app's files directory gives the upload a readable Uri. Its content
        // begins with a PDF header.
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "timetable.pdf");
        Files.write(picked.toPath(), "%PDF-1.4 timetable".getBytes());
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(picked));

        // The picked Uris are delivered straight to the fragment under SELECTED_DOCS. The new row
        // does not appear at once, so the test waits for its name.
        fragment.onActivityResult(234, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", uris));
        waitFor(() -> names(fragment).contains("timetable.pdf"));

        // Both the server's levelFiles and the list must hold the new file.
        assertNotNull(levelFile("timetable.pdf"));
        assertTrue(names(fragment).contains("timetable.pdf"));
    }

    @Test
    public void renamingAFileKeepsItsExtension() {
        FreeResourcesActivity activity = open(null);
        StudyMaterialFragment fragment = activity.studyMaterialFragment;

        // Row 2 is syllabus.pdf, and option_1 is the edit entry that opens the rename dialog.
        pick(rows(fragment).get(2), R.id.option_1);
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(EditAnnouncementDialog.TAG);
        SignedInServer.idle();
        EditText text = dialog.requireView().findViewById(R.id.et_text);
        // The dialog offers the base name without its extension, and saving appends it again. So
        // "course plan" becomes "course plan.pdf" on the server and in the list.
        assertEquals("syllabus", text.getText().toString());
        text.setText("course plan");
        ((Button) dialog.requireView().findViewById(R.id.btn_done)).performClick();
        SignedInServer.idle();

        assertNotNull(levelFile("course plan.pdf"));
        assertEquals("course plan.pdf", names(fragment).get(2));
        assertEquals("File renamed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFolderIsDeletedOnceConfirmed() {
        StudyMaterialFragment fragment = open(null).studyMaterialFragment;

        // Row 0 is folder 42 and option_2 is delete. Delete asks first, and the positive button of
        // the latest dialog confirms it.
        pick(rows(fragment).get(0), R.id.option_2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInServer.idle();

        assertEquals(List.of("Algebra notes", "syllabus.pdf"), names(fragment));
        // No folder with id 42 may remain anywhere in the server data, and the list loses the
        // Geometry row.
        for (JsonElement folder : server.server().data().getAsJsonArray("folders")) {
            assertTrue(folder.getAsJsonObject().get("id").getAsInt() != 42);
        }
    }

    @Test
    public void aFolderOpensOneLevelDownWithItsFiles() {
        // Camera and storage permissions are granted before the folder screen is built below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FreeResourcesActivity activity = open(null);

        // Tapping folder row 1 starts the folder screen with PARAM_ID 41. Robolectric does not
        // launch started activities, so the test builds that activity itself from the recorded
        // intent.
        rows(activity.studyMaterialFragment).get(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(41, opened.getIntExtra("PARAM_ID", 0));
        MultilevelFolderDetailsActivity folder = Robolectric.buildActivity(MultilevelFolderDetailsActivity.class, opened).setup().get();
        SignedInServer.idle();

        // One level down, the folder's files appear in another StudyMaterialFragment held in
        // frame_layout, and the folder's name becomes the action bar title.
        StudyMaterialFragment level = (StudyMaterialFragment) folder.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertEquals(List.of("graph.png", "chapter-1.pdf"), names(level));
        assertEquals("Algebra notes", folder.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aGuestIsSentToSignInInsteadOfOpeningAFolder() {
        // Signing in again as a guest before opening makes a folder tap start the login sheet
        // instead of the folder screen.
        server.signIn("student", AppConstants.UserType2.GUEST);
        FreeResourcesActivity activity = open(null);

        rows(activity.studyMaterialFragment).get(1).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity", started.getComponent().getClassName());
    }
}
