/*
 * Robolectric tests drive the announcement preview screen against the stub server held by
 * BatchTestSupport. They cover deleting a batch announcement, editing a batch announcement through
 * the message screen, editing a course announcement in a dialog, and refusing a co-owner or an
 * owner who lacks the right. Each test builds the activity from an intent and triggers menu items
 * through onOptionsItemSelected. It then lets queued work finish with BatchTestSupport.idle() and
 * reads the server's data back to see what changed. setUp makes a fresh support object before
 * every test and tearDown stops it, so no server state carries over between tests.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.ui.common.utils.dialogs.ConfirmationDialog;
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog;
import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementPreviewActivityTest {
    private BatchTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new BatchTestSupport();
        // Stores user id 101 in preferences before any activity is built, so every screen in these
        // tests starts with that id already saved.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setUserId(101);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Scans the stub server's live noticeHistory array for the entry with this id and converts it
     * to the app's model with Gson. It returns null when no entry matches, which is how the delete
     * test proves that notice 301 is gone.
     */
    private NoticeHistoryItem notice(int id) {
        for (JsonElement e : support.server.data().getAsJsonArray("noticeHistory")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return new Gson().fromJson(e, NoticeHistoryItem.class);
            }
        }
        return null;
    }

    /**
     * Intent for batch announcement 301 in batch MATH10 with batch id 1. Only the owner id, the
     * owner's pro status (1 or 0 in these tests) and the co-owner settings change between tests,
     * and these decide what the preview allows.
     */
    private Intent batchIntent(int ownerId, int ownerPro, BatchCoownerSettings settings) {
        return new Intent(RuntimeEnvironment.getApplication(), AnnouncementPreviewActivity.class)
                .putExtra("param_notice_item", notice(301))
                .putExtra("PARAM_BATCH_CODE", "MATH10").putExtra("PARAM_BATCH_NAME", "Maths Class 10")
                .putExtra("PARAM_BATCH_ID", 1).putExtra("PARAM_BATCH_OWNER_ID", ownerId)
                .putExtra("PARAM_BATCH_OWNER_PRO_STATUS", ownerPro).putExtra("param_coowner_settings", settings);
    }

    /**
     * Looks the dialog fragment up by tag and returns null when the activity never committed one,
     * which the refusal test relies on.
     */
    private static DialogFragment dialog(AnnouncementPreviewActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void deletesABatchAnnouncementAfterConfirming() {
        AnnouncementPreviewActivity activity = Robolectric.buildActivity(AnnouncementPreviewActivity.class,
                batchIntent(11, 1, null)).setup().get();
        // The preview shows the description of notice 301 as it is stored on the server.
        assertEquals("No class on Monday, the school is closed",
                ((TextView) activity.findViewById(R.id.tv_announcement_text)).getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_delete));
        // Idling lets the fragment transaction that shows the confirmation dialog run, otherwise
        // the lookup by tag finds nothing.
        BatchTestSupport.idle();
        ((AlertDialog) dialog(activity, ConfirmationDialog.TAG).getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        BatchTestSupport.idle();

        // Confirming removes 301 from the server's history, and the screen closes with result code
        // 768, not the 767 an in-place edit returns.
        assertEquals(null, notice(301));
        assertEquals(768, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editsABatchAnnouncementOnTheMessageScreen() {
        AnnouncementPreviewActivity preview = Robolectric.buildActivity(AnnouncementPreviewActivity.class,
                batchIntent(11, 1, null)).setup().get();
        // For a batch announcement, edit starts CreateMessageActivity with the notice rather than
        // opening a dialog, and that started intent is used to build the editor.
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.option_edit));
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(CreateMessageActivity.class.getName(), next.getComponent().getClassName());

        CreateMessageActivity editor = Robolectric.buildActivity(CreateMessageActivity.class, next).setup().get();
        EditText message = editor.findViewById(R.id.et_message);
        assertEquals("No class on Monday, the school is closed", message.getText().toString());
        // Sending the changed text updates the existing notice 301 rather than adding a new one,
        // and the editor then finishes.
        message.setText("No class on Monday or Tuesday");
        editor.findViewById(R.id.btn_send_message).performClick();
        BatchTestSupport.idle();

        assertEquals("No class on Monday or Tuesday", notice(301).getDescription());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editsACourseAnnouncementInPlaceAndRefusesAnEmptyOne() {
        // A course announcement (302) is marked as an online course with course id 1 and carries
        // no batch extras, so edit opens EditAnnouncementDialog over the preview.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementPreviewActivity.class)
                .putExtra("param_notice_item", notice(302))
                .putExtra("PARAM_IS_ONLINE_COURSE", true).putExtra("PARAM_COURSE_ID", 1);
        AnnouncementPreviewActivity activity = Robolectric.buildActivity(AnnouncementPreviewActivity.class, intent).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_edit));
        BatchTestSupport.idle();
        EditAnnouncementDialog dialog = (EditAnnouncementDialog) dialog(activity, EditAnnouncementDialog.TAG);
        EditText text = dialog.getView().findViewById(R.id.et_text);

        // An empty text is refused with a toast before any request is made, and the same dialog
        // stays open for a second try.
        text.setText("");
        dialog.getView().findViewById(R.id.btn_done).performClick();
        assertEquals(activity.getString(R.string.empty_announcement_desc), ShadowToast.getTextOfLatestToast());

        text.setText("Two new videos on quadratic equations");
        dialog.getView().findViewById(R.id.btn_done).performClick();
        BatchTestSupport.idle();

        assertEquals("Two new videos on quadratic equations", notice(302).getDescription());
        // A successful in-place edit sets result code 767 and returns the updated notice under the
        // same extra it came in with.
        assertEquals(767, shadowOf(activity).getResultCode());
        NoticeHistoryItem returned = shadowOf(activity).getResultIntent().getParcelableExtra("param_notice_item");
        assertEquals("Two new videos on quadratic equations", returned.getDescription());
    }

    @Test
    public void aCoOwnerWithoutTheRightAndAnOwnerWithoutThePlanAreRefused() {
        // Owner id 12 with default co-owner settings: delete shows no confirmation dialog and
        // notice 301 stays on the server.
        AnnouncementPreviewActivity coOwner = Robolectric.buildActivity(AnnouncementPreviewActivity.class,
                batchIntent(12, 1, new BatchCoownerSettings())).setup().get();
        coOwner.onOptionsItemSelected(new RoboMenuItem(R.id.option_delete));
        BatchTestSupport.idle();
        assertEquals(null, dialog(coOwner, ConfirmationDialog.TAG));
        assertNotNull(notice(301));

        // Owner pro status 0: after setup and an idle the upgrade fragment is showing, and edit
        // starts nothing and leaves the screen open.
        AnnouncementPreviewActivity owner = Robolectric.buildActivity(AnnouncementPreviewActivity.class,
                batchIntent(11, 0, null)).setup().get();
        BatchTestSupport.idle();
        assertNotNull(dialog(owner, UpgradeProTutorFragment.TAG));
        owner.onOptionsItemSelected(new RoboMenuItem(R.id.option_edit));
        assertEquals(null, shadowOf(owner).getNextStartedActivity());
        assertFalse(owner.isFinishing());
    }
}
