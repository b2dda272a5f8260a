/*
 * Robolectric tests for the tutor's notification form. They fill in its fields, answer the screens
 * it starts with prepared results, and check what reaches the stub server. pickBatchAndLanding
 * supplies the recipient and landing results that a valid send needs. A send starts an upload
 * service, which runUploadService runs by hand, and the service's bundle carries the request tag.
 * sent and received then search the server's JSON arrays for the stored notification and for each
 * user's copy. The refusal tests check the latest toast and that no service was started. All tests
 * run under a 411 by 1600 dp screen configuration.
 */
package co.valmera.app.ui.common.notifications.create;

import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarkerTest;
import co.valmera.app.ui.tutor.home.TutorLoggedIn;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.valmera.app.R;
import co.valmera.app.data.model.notifications.NotificationData;
import co.valmera.app.data.model.notifications.RecipientModel;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.attachment.AttachmentUploadService;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity;
import co.valmera.app.ui.common.notifications.landing.LandingActivity;
import co.valmera.app.ui.common.notifications.landing.LandingModel;
import co.valmera.app.utils.AppConstants;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CreateNotificationsActivityTest {
    /**
     * Each test gets a new rule from SignedInServer.tutor(). Its server() and dataManager() give
     * the stub state that the tests read and seed.
     */
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    private static CreateNotificationsActivity open(Intent intent) {
        CreateNotificationsActivity activity = Robolectric.buildActivity(CreateNotificationsActivity.class, intent).setup().get();
        // Idling after setup lets the work the form posts while it is being created finish before
        // a test reads or fills its fields.
        SignedInServer.idle();
        return activity;
    }

    /** The seed tutor signed in from the login: the home's bell, the panel's new-notice button, the form. */
    private CreateNotificationsActivity fromTheBell() {
        DrawerBaseActivityTest.logIn(server.server(), TutorLoggedIn.MOBILE);
        HomeActivity home = DrawerBaseActivityTest.tutorHome();
        // performClick works on a hidden view as well, so the bell's visibility is asserted first
        // to show that a tutor can actually reach it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_notification).getVisibility());
        home.findViewById(R.id.iv_notification).performClick();
        NotificationPanelActivity panel = BatchesFragmentMarkerTest.opened(home, NotificationPanelActivity.class);
        panel.findViewById(R.id.fab_notification).performClick();
        return BatchesFragmentMarkerTest.opened(panel, CreateNotificationsActivity.class);
    }

    private static CreateNotificationsActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), CreateNotificationsActivity.class));
    }

    private static void write(Activity activity, String title, String text) {
        ((EditText) activity.findViewById(R.id.et_notification_title)).setText(title);
        ((EditText) activity.findViewById(R.id.et_notification_text)).setText(text);
    }

    /** Picks the batch in the recipient picker and the home screen as the landing screen, as their screens answer. */
    private static void pickBatchAndLanding(CreateNotificationsActivity activity) {
        // The picker and landing screens are never actually run. Their launches are taken from
        // Robolectric's queue and answered with receiveResult, as the real screens would answer.
        activity.findViewById(R.id.ll_select_recipients).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationRecipientsActivity.class.getName(), picker.getComponent().getClassName());
        RecipientModel batch = new RecipientModel();
        batch.setName("Maths Class 10");
        batch.setValue(1);
        ArrayList<RecipientModel> batches = new ArrayList<>();
        batches.add(batch);
        // The result says that neither all batches nor all courses were selected (0), that one
        // batch with value 1 was picked, that no courses were picked, and that the app-downloads
        // entry is empty. The extra names must match the ones the form reads.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("PARAM_ALL_BATCHES_SELECTED", 0).putExtra("PARAM_ALL_COURSES_SELECTED", 0)
                .putParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY", batches)
                .putParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY", new ArrayList<RecipientModel>())
                .putExtra("PARAM_APP_DOWNLOADS_OBJECT", new RecipientModel()));

        activity.findViewById(R.id.llLandingContainer).performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        // The landing result uses the SCREEN_HOME key. The label the form then shows must be the
        // model's first argument.
        shadowOf(activity).receiveResult(landing, Activity.RESULT_OK,
                new Intent().putExtra("param_landing_model", new LandingModel("Home screen", "SCREEN_HOME", null)));
        assertEquals("Home screen", ((TextView) activity.findViewById(R.id.tvLanding)).getText().toString());
    }

    /** Runs the upload service that the screen started, as the system would. */
    private static Bundle runUploadService(Activity activity) {
        // Robolectric records a started service but does not run it. The intent is taken from the
        // application's queue and used to build the service, and startCommand(0, 1) passes flags 0
        // and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AttachmentUploadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AttachmentUploadService.class, started).create().startCommand(0, 1);
        // Idling lets the requests the service posts finish, so the server's data reflects the
        // send before any assertion.
        SignedInServer.idle();
        // Callers use the returned bundle to check the API tag that chooses between a create and
        // an edit.
        return started.getBundleExtra("PARAM_BUNDLE");
    }

    /**
     * Matches the given text against each stored notificationType, and callers pass the title they
     * typed. When nothing matches the method returns null, and the caller's first get then fails.
     */
    private JsonObject sent(String title) {
        for (JsonElement element : server.server().data().getAsJsonArray("sentNotifications")) {
            if (title.equals(element.getAsJsonObject().get("notificationType").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Both the userId and the title must match on the same entry of the notifications array, which
     * holds each recipient's own copy.
     */
    private boolean received(int userId, String title) {
        for (JsonElement element : server.server().data().getAsJsonArray("notifications")) {
            JsonObject notification = element.getAsJsonObject();
            if (notification.get("userId").getAsInt() == userId && title.equals(notification.get("title").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theTutorSendsANoticeFromTheBellToThePickedBatch() {
        CreateNotificationsActivity activity = fromTheBell();
        write(activity, "Exam on Monday", "Bring your calculators.");
        pickBatchAndLanding(activity);
        // Reopening the picker and backing out of it keeps the batch picked.
        activity.findViewById(R.id.ll_select_recipients).performClick();
        // A cancelled result with null data is what backing out of the picker gives. The form must
        // ignore it and not clear the batch it already has.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        activity.findViewById(R.id.b_done).performClick();
        Bundle bundle = runUploadService(activity);

        // A new notification uses the create tag. The scheduled-edit test below expects the edit
        // tag instead.
        assertEquals("API_CREATE_NEW_NOTIFICATION", bundle.getString("PARAM_API_TAG"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject sent = sent("Exam on Monday");
        // The recipients summary is a count label built from the picked batches: one batch gives
        // "1 Batch(s)".
        assertEquals("1 Batch(s)", sent.get("recipients").getAsString());
        assertEquals(1, sent.getAsJsonArray("batchIdArr").get(0).getAsInt());
        // An immediate send stores sentAt, while the edited scheduled notification below must not
        // have it.
        assertTrue(sent.has("sentAt"));
        // createdAt must be an ISO-8601 UTC timestamp: a four-digit year, a time to the second, a
        // three-digit millisecond fraction, and a Z suffix.
        assertTrue(sent.get("createdAt").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        // The batch's student and that student's parent
        assertTrue(received(201, "Exam on Monday"));
        assertTrue(received(301, "Exam on Monday"));
    }

    @Test
    public void aTitleShorterThanThreeCharactersIsRefused() {
        CreateNotificationsActivity activity = open();
        // Two characters is one below the minimum of three. The text and recipients are valid, so
        // only the title rule can cause the refusal.
        write(activity, "Ex", "Bring your calculators.");
        pickBatchAndLanding(activity);

        activity.findViewById(R.id.b_done).performClick();

        assertEquals(activity.getString(R.string.enter_title_min_3_char), ShadowToast.getTextOfLatestToast());
        // No started service means nothing was sent to the server.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void noRecipientIsRefused() {
        CreateNotificationsActivity activity = open();
        // No recipients are picked, and the title and text are valid, so the missing recipient is
        // the only thing that can be refused.
        write(activity, "Exam on Monday", "Bring your calculators.");

        activity.findViewById(R.id.b_done).performClick();

        assertEquals(activity.getString(R.string.select_atleast_one_recipient), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aScheduleThatIsNotLaterThanNowIsRefused() throws InterruptedException {
        CreateNotificationsActivity activity = open();
        write(activity, "Exam on Monday", "Bring your calculators.");
        pickBatchAndLanding(activity);

        ((CompoundButton) activity.findViewById(R.id.sw_later_schedule)).setChecked(true);
        // Turning on the schedule changes the done button's label to schedule.
        assertEquals(activity.getString(R.string.schedule), ((TextView) activity.findViewById(R.id.b_done)).getText().toString());
        // The schedule starts at the time the switch was turned on, which is past by the tap.
        Thread.sleep(5);
        activity.findViewById(R.id.b_done).performClick();

        assertEquals(activity.getString(R.string.notification_time_should_after_current_time), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aScheduledNotificationIsEditedAndKeepsItsTime() {
        // Takes the first SCHEDULED notification from the data manager with blockingFirst, and
        // passes it as the extra that opens the form in edit mode.
        NotificationData scheduled = server.dataManager().getNotifications("SCHEDULED").blockingFirst().getData().getNotifications().get(0);
        CreateNotificationsActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), CreateNotificationsActivity.class)
                .putExtra("PARAM_NOTIFICATION_DATA", scheduled));
        EditText title = activity.findViewById(R.id.et_notification_title);
        assertEquals("Mock test next month", title.getText().toString());
        assertEquals("Home screen", ((TextView) activity.findViewById(R.id.tvLanding)).getText().toString());

        activity.findViewById(R.id.ll_select_recipients).performClick();
        // The recipients of an existing notification are fixed, so tapping the picker only shows a
        // toast and starts nothing.
        assertEquals(activity.getString(R.string.you_cant_edit_this), ShadowToast.getTextOfLatestToast());
        title.setText("Mock test moved");
        activity.findViewById(R.id.b_done).performClick();
        Bundle bundle = runUploadService(activity);

        // An edit goes out with the edit tag rather than the create tag.
        assertEquals("API_CREATE_EDIT_NEW_NOTIFICATION", bundle.getString("PARAM_API_TAG"));
        JsonObject edited = sent("Mock test moved");
        // The edited record keeps the id, the scheduled time and the image of the existing one,
        // and it has no sentAt because it is still scheduled.
        assertEquals("n2", edited.get("_id").getAsString());
        assertEquals("2099-01-15T04:30:00.000Z", edited.get("scheduledAt").getAsString());
        assertEquals("https://files.valmera.test/mock-test.png", edited.get("imageUrl").getAsString());
        assertTrue(!edited.has("sentAt"));
    }

    @Test
    public void aLibraryImageIsSentWithTheNotification() {
        CreateNotificationsActivity activity = open();
        write(activity, "New batch starting", "Join the new batch.");
        pickBatchAndLanding(activity);

        activity.findViewById(R.id.iv_add_attachment).performClick();
        SignedInServer.idle();
        // The upload-type sheet is found by its tag. Child 0 leads to the image library's web
        // view, and child 1, in the next test, to the photo picker.
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("Select Upload Type");
        ((LinearLayout) sheet.getView()).getChildAt(0).performClick();
        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.common.aboutus.CommonRefreshWebViewActivity", library.getComponent().getClassName());
        assertTrue(library.getStringExtra("PARAM_URL").contains("{hash}"));
        Bundle picked = new Bundle();
        picked.putString("imgUrl", "https://files.valmera.test/banner.png");
        picked.putString("imgTitle", "Banner");
        // The library screen answers with a bundle under "data" that has imgUrl and imgTitle.
        // These must arrive on the server as imageUrl and imageName.
        shadowOf(activity).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        activity.findViewById(R.id.b_done).performClick();
        // The upload service is not run by hand here, only the looper is idled, yet the
        // notification is found on the server afterwards.
        SignedInServer.idle();

        JsonObject sent = sent("New batch starting");
        assertEquals("https://files.valmera.test/banner.png", sent.get("imageUrl").getAsString());
        assertEquals("Banner", sent.get("imageName").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anImageFromTheDeviceIsUploadedAndSentWithTheNotification() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "banner.png");
        // A real 1200 by 600 PNG is written to the cache directory with ImageIO, and the picker
        // result then points at it by file URI.
        ImageIO.write(new BufferedImage(1200, 600, BufferedImage.TYPE_INT_RGB), "png", image);
        // Camera and storage permissions are granted before the form opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateNotificationsActivity activity = open();
        write(activity, "New batch starting", "Join the new batch.");
        pickBatchAndLanding(activity);

        activity.findViewById(R.id.tv_add_attachment).performClick();
        SignedInServer.idle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("Select Upload Type");
        ((LinearLayout) sheet.getView()).getChildAt(1).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(image));
        // The picker's result carries the chosen image URIs under SELECTED_PHOTOS.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", picked));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_image_resolution_correct).getVisibility());
        activity.findViewById(R.id.b_done).performClick();
        Bundle bundle = runUploadService(activity);

        // The service receives the file's path, not its URI.
        assertEquals(image.getPath(), bundle.getStringArrayList("PARAM_PHOTOS").get(0));
        JsonObject sent = sent("New batch starting");
        assertEquals("banner.png", sent.get("imageName").getAsString());
        // The upload assigns the image URL, so only its http prefix is checked.
        assertTrue(sent.get("imageUrl").getAsString().startsWith("http"));
    }

    @Test
    public void alsoTextingCountsAndSpendsTheSms() {
        CreateNotificationsActivity activity = open();
        write(activity, "Exam on Monday", "Bring your calculators.");
        pickBatchAndLanding(activity);

        // Ticking the SMS box makes the form show the SMS unit information and the count on the
        // donut.
        activity.findViewById(R.id.cb_send_sms_homework_old).performClick();
        SignedInServer.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sms_unit_info_tv).getVisibility());
        assertEquals("1", ((com.github.lzyzsd.circleprogress.DonutProgress) activity.findViewById(R.id.donut_progress)).getText());
        activity.findViewById(R.id.b_done).performClick();
        runUploadService(activity);

        assertEquals(1, sent("Exam on Monday").get("sendSMS").getAsInt());
        // One SMS each for the two students with the app and the parent
        assertEquals(117, server.server().data().getAsJsonArray("rechargeBalances").get(0).getAsJsonObject().get("smsLeft").getAsInt());
        // Three SMS rows, one for each recipient, match the three units spent. 117 left after
        // spending three means the seeded balance held 120.
        assertEquals(3, server.server().data().getAsJsonArray("sms").size());
    }

    @Test
    public void aDeepLinkFillsTheFormAndBackGoesToTheLoginLanding() {
        // Login mode is set directly in the preferences, with no sign-in through the server.
        // Backing out of the form is then expected to lead to the login landing screen.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setLoginMode(AppConstants.LoginMode.MODE_LOGGED_IN);
        // The title and the text are the link's last two path segments, and %20 must be decoded to
        // a space.
        CreateNotificationsActivity activity = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.valmera.test/notification/create/Holiday/School%20is%20closed")));
        assertEquals("Holiday", ((EditText) activity.findViewById(R.id.et_notification_title)).getText().toString());
        assertEquals("School is closed", ((EditText) activity.findViewById(R.id.et_notification_text)).getText().toString());

        activity.onBackPressed();

        assertEquals("co.valmera.app.ui.common.loginV2.LoginLandingActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
