package co.valmera.app.ui.tutor.batchdetails.announcements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;
import co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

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

    private ServiceController<SendNewNoticeService> send(Bundle bundle) throws InterruptedException {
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

    private Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void sendsADraftedAnnouncementToABatchWithSms() throws Exception {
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
        Bundle bundle = new Bundle();
        bundle.putInt("param_batch_id", 2);
        bundle.putString("param_notice_id", "no-such-draft");
        bundle.putString("param_title", "Lost");
        send(bundle);

        assertEquals("Upload failed - ''", notification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(0, support.server.data().getAsJsonArray("sms").size());
    }
}
