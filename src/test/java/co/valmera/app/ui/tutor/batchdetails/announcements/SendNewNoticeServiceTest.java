/*
 * Tests cover the background service that uploads a drafted announcement. send() builds the
 * service with a bundle, starts it, and pumps the main looper until the service stops itself. Each
 * test then checks the stub server's notices, sms and noticeHistory arrays and the notification
 * with id 1, which is posted on both success and failure. The last test follows the whole path:
 * the batch screen opens the compose screen, the compose screen produces the bundle, send() hands
 * it to the service, and a reopened batch screen lists the announcement.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import co.valmera.app.R;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementsFragment;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;

import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;
import co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendNewNoticeServiceTest {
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
     * Public and static so other tests can push a compose screen's bundle through the same path.
     * The service is created, then started once with flags 0 and start id 1. The loop sleeps 20 ms
     * and idles the main looper up to 100 times, about two seconds, because the upload runs on a
     * pool thread and only its result is posted back to the main thread. If the service hasn't
     * stopped by then the controller is still returned and the following assertions fail instead
     * of the test hanging.
     */
    public static ServiceController<SendNewNoticeService> send(Bundle bundle) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNewNoticeService.class).putExtra("param_bundle", bundle);
        ServiceController<SendNewNoticeService> controller = Robolectric.buildService(SendNewNoticeService.class, intent).create();
        controller.startCommand(0, 1);
        // the task runs on the thread pool, the result comes through the main looper
        for (int i = 0; i < 100 && shadowOf(controller.get()).isStoppedBySelf() == false; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return controller;
    }

    /**
     * Reads back the notification with id 1 through the shadow of the system NotificationManager.
     * The tests compare its big-text extra.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void sendsADraftedAnnouncementToABatchWithSms() throws Exception {
        // Draft draft-1 in batch 2 with SMS on. The expected result is that the notice is marked
        // sent with recipients [22], exactly one SMS is recorded, and the notification reads
        // "Uploaded - '<title>'".
        Bundle bundle = new Bundle();
        bundle.putInt("param_batch_id", 2);
        bundle.putString("param_notice_id", "draft-1");
        bundle.putString("param_title", "Physics test on Friday");
        bundle.putBoolean("param_is_sms", true);
        send(bundle);

        JsonObject notice = support.server.data().getAsJsonArray("notices").get(0).getAsJsonObject();
        assertTrue(notice.get("sent").getAsBoolean());
        assertEquals("[22]", notice.getAsJsonArray("recipients").toString());
        assertEquals("919800000022", support.server.data().getAsJsonArray("sms").get(0).getAsJsonObject().get("to").getAsString());
        assertEquals("Uploaded - 'Physics test on Friday'",
                notification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void anUnknownAnnouncementEndsInAnErrorNotification() throws Exception {
        // An id the server doesn't know ends in a failure notification whose quotes are empty even
        // though the bundle's title is "Lost", and no SMS is sent.
        Bundle bundle = new Bundle();
        bundle.putInt("param_batch_id", 2);
        bundle.putString("param_notice_id", "no-such-draft");
        bundle.putString("param_title", "Lost");
        send(bundle);

        assertEquals("Upload failed - ''", notification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(0, support.server.data().getAsJsonArray("sms").size());
    }

    @Test
    public void aFileThatCannotBeUploadedLeavesTheDraftUnsent() throws Exception {
        // An attachment path with no file behind it fails the upload. The notification carries the
        // bundle's title, and draft-1 keeps sent set to false.
        Bundle bundle = new Bundle();
        bundle.putInt("param_batch_id", 2);
        bundle.putString("param_notice_id", "draft-1");
        bundle.putString("param_title", "Physics test on Friday");
        ArrayList<co.valmera.app.data.model.notices.history.Attachment> files = new ArrayList<>();
        files.add(new co.valmera.app.data.model.notices.history.Attachment("/no/such/file.pdf", "", 0));
        bundle.putParcelableArrayList("param_attachments", files);
        send(bundle);

        assertEquals("Upload failed - 'Physics test on Friday'", notification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(false, support.server.data().getAsJsonArray("notices").get(0).getAsJsonObject().get("sent").getAsBoolean());
    }

    /**
     * Opens batch MATH10 straight on its ANNOUNCEMENTS tab and idles so the tab's list has loaded
     * before it is read.
     */
    private static BatchDetailsActivity openBatch() {
        BatchDetailsActivity batch = Robolectric.buildActivity(BatchDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "MATH10")
                        .putExtra("param_open_tab", "ANNOUNCEMENTS")).setup().get();
        BatchTestSupport.idle();
        return batch;
    }

    /**
     * Finds the attached AnnouncementsFragment and returns its list view, or null when no such
     * fragment is attached.
     */
    private static ListView announcements(BatchDetailsActivity batch) {
        for (androidx.fragment.app.Fragment fragment : batch.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AnnouncementsFragment) return fragment.requireView().findViewById(R.id.lv_batch_tab_items);
        }
        return null;
    }

    @Test
    public void theBatchScreenWritesAnAnnouncementWhoseFileTheServiceUploadsBeforeTheBatchListsIt() throws Exception {
        BatchDetailsActivity batch = openBatch();
        batch.findViewById(R.id.b_create_announcement).performClick();
        CreateMessageActivity compose = Robolectric.buildActivity(CreateMessageActivity.class, shadowOf(batch).getNextStartedActivity()).setup().get();
        // Sending with nothing written is refused with the empty-description toast before anything
        // else happens.
        compose.findViewById(R.id.btn_send_message).performClick();
        assertEquals(compose.getString(R.string.empty_announcement_desc), ShadowToast.getTextOfLatestToast());

        // A real file in the compose screen's cache directory gives the service bytes to upload.
        File file = new File(compose.getCacheDir(), "timetable.pdf");
        Files.write(file.toPath(), "exam timetable".getBytes());
        // The attach button starts a picker, and its result is answered with a SELECTED_DOCS list
        // holding that one file's Uri.
        compose.findViewById(R.id.btn_attach).performClick();
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(file));
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SELECTED_DOCS", picked));
        ((EditText) compose.findViewById(R.id.et_message)).setText("Exams start on Monday");
        // Sending doesn't upload anything itself: it starts SendNewNoticeService, and the bundle
        // from that started service is run through send().
        compose.findViewById(R.id.btn_send_message).performClick();
        BatchTestSupport.idle();
        send(shadowOf(compose).getNextStartedService().getBundleExtra("param_bundle"));

        JsonArray history = support.server.data().getAsJsonArray("noticeHistory");
        // The newly listed announcement is the last entry of noticeHistory.
        JsonObject listed = history.get(history.size() - 1).getAsJsonObject();
        assertEquals("MATH10", listed.get("batchCode").getAsString());
        JsonObject attachment = listed.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("timetable.pdf", attachment.get("fileName").getAsString());
        // The attachment URL must point under the stub server's uploads/ path, showing the file
        // went through the upload rather than keeping its local path.
        assertTrue(attachment.get("url").getAsString().startsWith(support.server.url() + "uploads/"));
        // A freshly opened batch screen lists the new message first, at adapter position 0.
        assertEquals("Exams start on Monday", announcements(openBatch()).getAdapter().getItem(0));
    }
}
