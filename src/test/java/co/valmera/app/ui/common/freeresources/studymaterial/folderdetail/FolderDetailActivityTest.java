/*
 * Tests the folder detail screen against a stub server. The rule starts signed out, and setUp
 * writes tutor tokens and user type straight into preferences, so a test can rewrite them as a
 * student before opening. open() launches folder 41, named Algebra notes, with two tags. The
 * stub's first folder stands for that folder, and its attachments back both the photo list and the
 * document list. Destructive actions are confirmed through the positive button of the latest
 * dialog. After each step the main looper's queued tasks are run by this file's own idle.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.folderdetail;

import org.robolectric.shadows.ShadowActivity;
import android.widget.EditText;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.utils.AppConstants;
import co.valmera.stubs.server.StubServer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class FolderDetailActivityTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    /**
     * Taken from the rule in setUp. Tests read and change its JSON data to check what the screen
     * sent.
     */
    private StubServer server;
    /**
     * Must be written before an activity is built: the student test changes it first and sees a
     * student's view.
     */
    private PreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        server = stub.server();
        prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.saveTokens("tutor-token", "tutor-refresh");
        prefs.setUserType(AppConstants.UserType.TUTOR.getValue());
    }

    /**
     * Drains the main looper's queued tasks. This file calls it after each action instead of the
     * rule's idle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /**
     * Up to 250 checks 20 ms apart, about 5 seconds in all. It returns quietly on timeout and
     * leaves the failure to the next assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * The intent carries the folder id, name and tags. The screen refuses to open without the name
     * and tags, as refusesToOpenWithoutTheFolder shows.
     */
    private FolderDetailActivity open() {
        ArrayList<NameId> tags = new ArrayList<>();
        tags.add(new Gson().fromJson("{id: 5, name: 'Maths'}", NameId.class));
        tags.add(new Gson().fromJson("{id: 6, name: 'Class 10'}", NameId.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderDetailActivity.class)
                .putExtra("PARAM_ID", 41).putExtra("PARAM_FOLDER_NAME", "Algebra notes")
                .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", tags);
        FolderDetailActivity activity = Robolectric.buildActivity(FolderDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads the attachments of the first folder in the stub data, the folder open() shows.
     */
    private JsonArray files() {
        return server.data().getAsJsonArray("folders").get(0).getAsJsonObject().getAsJsonArray("attachments");
    }

    /**
     * Works only for positions the list has laid out, because findViewHolderForAdapterPosition
     * returns null for any other position.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_file_name)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsTheFolderWithItsPhotosAndDocumentsApart() {
        // Reaches the screen through the intent built by DrawerBaseActivityTest.sidePanelOption
        // rather than open(). It still shows the name, both tags, and photos and documents in
        // separate lists.
        FolderDetailActivity activity = Robolectric.buildActivity(FolderDetailActivity.class,
                DrawerBaseActivityTest.sidePanelOption(server, "9800000001", HomeActivity.class, "Algebra notes")).setup().get();
        idle();

        assertEquals("Algebra notes", activity.tv_folder_name.getText().toString());
        assertEquals("Maths, Class 10", activity.tv_tags.getText().toString());
        assertEquals("graph.png", name(activity.rv_attachments_photos, 0));
        assertEquals("chapter-1.pdf", name(activity.rv_attachments_docs, 0));
        // For the tutor set up in setUp, the add-attachments card is shown.
        assertEquals(View.VISIBLE, activity.cv_add_attachments.getVisibility());
    }

    @Test
    public void itsEditMenuRenamesTheFolder() {
        FolderDetailActivity activity = open();
        // option_edit starts the editor for a result. The test builds that NewFolderActivity
        // itself, saves a new name with option_1, then hands the editor's result code and intent
        // back to the detail screen.
        shadowOf(activity).clickMenuItem(R.id.option_edit);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        NewFolderActivity editor = Robolectric.buildActivity(NewFolderActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_folder_name)).setText("Algebra worksheets");
        shadowOf(editor).clickMenuItem(R.id.option_1);
        idle();
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The server's copy and the header both carry the new name, so the header is refreshed
        // from the editor's result.
        assertEquals("Algebra worksheets", server.data().getAsJsonArray("folders").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Algebra worksheets", activity.tv_folder_name.getText().toString());
    }

    @Test
    public void aStudentOnlySeesTheFiles() {
        // Switching preferences to a student before open hides the add card and each file's remove
        // icon. The single document is still listed.
        prefs.saveTokens("student-token", "student-refresh");
        prefs.setUserType(AppConstants.UserType.STUDENT.getValue());
        FolderDetailActivity activity = open();

        assertEquals(View.GONE, activity.cv_add_attachments.getVisibility());
        assertEquals(1, activity.docAdapter.getItemCount());
        assertEquals(View.GONE, activity.rv_attachments_docs.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.iv_remove).getVisibility());
    }

    @Test
    public void refusesToOpenWithoutTheFolder() {
        // With only PARAM_ID, the screen shows a load-error toast and starts finishing during
        // setup.
        FolderDetailActivity activity = Robolectric.buildActivity(FolderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FolderDetailActivity.class).putExtra("PARAM_ID", 41)).setup().get();

        assertEquals("Error while loading. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletesTheFolderAfterConfirming() {
        FolderDetailActivity activity = open();

        // Delete asks first. Once confirmed, folder 41 is gone from the server and the screen
        // finishes with RESULT_OK.
        shadowOf(activity).clickMenuItem(R.id.option_delete);
        idle();
        confirm();

        for (com.google.gson.JsonElement folder : server.data().getAsJsonArray("folders")) {
            assertTrue(folder.getAsJsonObject().get("id").getAsInt() != 41);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removesAFileAfterConfirming() {
        FolderDetailActivity activity = open();

        // Removing the only document also asks first. Afterwards the server keeps graph.png alone
        // and the document adapter is empty.
        activity.rv_attachments_docs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_remove).performClick();
        idle();
        confirm();

        assertEquals(1, files().size());
        assertEquals("graph.png", files().get(0).getAsJsonObject().get("fileName").getAsString());
        assertEquals(0, activity.docAdapter.getItemCount());
    }

    @Test
    public void uploadsAPickedDocumentAndAddsItToTheFolder() throws Exception {
        // Storage permission is granted, and a real PDF is written to the cache directory before
        // the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "worksheet.pdf");
        Files.write(picked.toPath(), "%PDF-1.4 worksheet".getBytes());
        FolderDetailActivity activity = open();

        // The add card shows attachDialog, whose document entry starts the picker. The test
        // answers that picker with the file's Uri under SELECTED_DOCS.
        activity.cv_add_attachments.performClick();
        idle();
        activity.attachDialog.findViewById(R.id.tv_attach_doc).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ArrayList<Uri> docs = new ArrayList<>();
        docs.add(Uri.fromFile(picked));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_DOCS", docs));
        // The upload and the list refresh complete at different times, so the test waits for three
        // server attachments and then for two document rows.
        waitFor(() -> files().size() == 3);
        waitFor(() -> activity.docAdapter.getItemCount() == 2);

        // The new file is appended third on the server, after graph.png and chapter-1.pdf, and
        // second in the document list.
        assertEquals("worksheet.pdf", files().get(2).getAsJsonObject().get("fileName").getAsString());
        assertEquals("worksheet.pdf", name(activity.rv_attachments_docs, 1));
    }

    @Test
    public void refusesMoreFilesThanTheFolderHolds() {
        FolderDetailActivity activity = open();
        // With the limit lowered to 2, the folder's two existing files already fill it, so tapping
        // add shows the limit toast with that number.
        activity.maxAttachments = 2;

        activity.cv_add_attachments.performClick();
        idle();

        assertEquals("A folder can't hold more than 2 files", ShadowToast.getTextOfLatestToast());
    }
}
