/*
 * Tests handing in answer sheets for a subjective test. open() loads course 701's store page in
 * the web view screen, fires the page's own SCREEN_UPLOAD_ANSWER_SHEET links through its bridge,
 * and builds the upload screen from the intent that starts. sheet() makes files of a given size in
 * a temporary folder. pick() taps the gallery option in the sheet shown on entry and returns the
 * files' URIs as the picker result. The outcome is read from the stub server's "answerSheets".
 */
package co.valmera.app.ui.common.videostore.subjectiveTest;

import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivityTest;
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.valmera.app.R;
import co.valmera.app.tests.SignedInServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class UploadAnswerSheetActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.student();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** The answer sheets, from the subjective test on the course's store page. */
    private UploadAnswerSheetActivity open() throws IOException {
        // Storage access is granted before the screen opens, so its storage checks pass without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String page = server.url() + "store/web/courses/701";
        StoreCommonWebViewActivity store = StoreCommonWebViewActivityTest.open(StoreCommonWebViewActivityTest.link(page));
        // Links are taken from the served page rather than written here, so the test follows
        // whatever ids the server puts in them.
        for (String link : StoreCommonWebViewActivityTest.pageLinks(page)) {
            if (link.contains("SCREEN_UPLOAD_ANSWER_SHEET")) {
                StoreCommonWebViewActivityTest.bridge(store).onDeeplinkExecuted(link);
            }
        }
        UploadAnswerSheetActivity activity = Robolectric.buildActivity(UploadAnswerSheetActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    private File sheet(String name, long size) throws IOException {
        File file = folder.newFile(name);
        // setLength sizes the file without writing content; only the size matters for the limit
        // check, so 2048 bytes passes and 41 MiB does not.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /**
     * Chooses the gallery in the sheet shown on entry, and hands back the files as the picker does.
     */
    private void pick(UploadAnswerSheetActivity activity, File... files) {
        // The bottom sheet is looked up by the tag the upload screen shows it under when it opens.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UploadImageBottomSheet");
        sheet.getDialog().findViewById(R.id.btn_upload_gallery).performClick();
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        // The picker's answer is a RESULT_OK intent whose SELECTED_PHOTOS list holds file URIs;
        // receiveResult matches it to the picker launch just consumed.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", uris));
    }

    private JsonArray answerSheets() {
        return server.server().data().getAsJsonArray("answerSheets");
    }

    @Test
    public void uploadsThePhotosAndHandsInTheAnswerSheets() throws IOException {
        UploadAnswerSheetActivity activity = open();
        // A file with no extension is not a photo and is left out.
        pick(activity, sheet("notes", 2048), sheet("page1.png", 2048), sheet("page2.jpg", 4096));
        assertEquals("2 answer sheets", ((TextView) activity.findViewById(R.id.answerSheetCountText)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.addFilesButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maxFilesReachedButton).getVisibility());

        // Submitting posts one record carrying the test, student test, content and student ids;
        // its 2 attachments match the two photos kept. Success shows a toast and finishes the
        // screen.
        activity.findViewById(R.id.submitButton).performClick();
        idle();

        assertEquals(1, answerSheets().size());
        JsonObject handedIn = answerSheets().get(0).getAsJsonObject();
        assertEquals(5, handedIn.get("testId").getAsInt());
        assertEquals(9, handedIn.get("studentTestId").getAsInt());
        assertEquals(3, handedIn.get("contentId").getAsInt());
        assertEquals(21, handedIn.get("studentId").getAsInt());
        assertEquals(2, handedIn.getAsJsonArray("attachments").size());
        assertEquals("Answer sheets submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFileTooLargeIsRefused() throws IOException {
        UploadAnswerSheetActivity activity = open();
        // The 41 MiB file is over the 40 MB bound named by the error string. The size check runs
        // on submit, so the toast appears and nothing is stored.
        pick(activity, sheet("page1.png", 2048), sheet("scan.png", 41L * 1024 * 1024));
        activity.findViewById(R.id.submitButton).performClick();
        idle();
        assertEquals(activity.getString(R.string.file_should_be_1kb_40mb), ShadowToast.getTextOfLatestToast());
        assertEquals(0, answerSheets().size());
    }
}
