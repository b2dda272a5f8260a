/*
 * Robolectric tests of NotificationPanelActivity, run against the SignedInServer rule made by
 * tutor(); two tests call signIn with the STUDENT user type before opening the screen. Every test
 * builds the screen through open(), which runs setup and then SignedInServer.idle(), so work
 * queued at start-up has finished before anything is asserted. Tests check the views, the Intents
 * the activity starts (read from its Robolectric shadow) and the latest dialog. They also read the
 * server object's JSON data, both to check notifications after reading and as input, such as the
 * organization's help videos.
 */
package co.valmera.app.ui.common.notifications.recieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity;
import co.valmera.app.ui.common.notifications.details.NotificationDetailActivity;
import co.valmera.app.utils.AppConstants;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Every test in the class gets the same 411dp by 1600dp screen, so view lookups see the same
 * layout on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class NotificationPanelActivityTest {
    /**
     * JUnit creates a new test object for each test method, so each test gets its own instance of
     * this rule.
     */
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    /**
     * setup() drives create, start, postCreate, resume and visible. The idle call that follows
     * lets queued work run, so a test never reads the screen before that work is done.
     */
    private static NotificationPanelActivity open() {
        NotificationPanelActivity activity = Robolectric.buildActivity(NotificationPanelActivity.class).setup().get();
        SignedInServer.idle();
        return activity;
    }

    @Test
    public void aTutorHasTheSentAndScheduledListsWithTheScheduledCount() {
        NotificationPanelActivity activity = open();
        TabLayout tabs = activity.findViewById(R.id.tab_layout_notification);

        // For a tutor the tab strip is shown. The student tests below expect it to be GONE.
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabCount());
        // The third tab's label is the scheduled_notifications string followed directly by the
        // count in parentheses, with no space, here (1).
        assertEquals(activity.getString(R.string.scheduled_notifications) + "(1)", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void aStudentReadsTheReceivedOnesWhichAreThenMarkedRead() {
        // The user is switched before open(), so the activity is built for the student from its
        // first lifecycle call.
        server.signIn("student", AppConstants.UserType2.STUDENT);
        NotificationPanelActivity activity = open();

        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout_notification).getVisibility());
        ViewPager pager = activity.findViewById(R.id.view_pager_notifications);
        // A student gets a single page in the pager, and the list is found inside that page's
        // view.
        assertEquals(1, pager.getAdapter().getCount());
        ListView list = pager.getChildAt(0).findViewById(R.id.lv_notifications);
        // getView with a null convertView asks the adapter for a new row, and the title is taken
        // from that row's android.R.id.text1.
        assertEquals("Holiday on Friday", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString());
        // Only entries whose userId is 201 are checked. This shows that opening the list set read
        // on those entries in the server data.
        for (JsonElement element : server.server().data().getAsJsonArray("notifications")) {
            if (element.getAsJsonObject().get("userId").getAsInt() == 201) {
                assertTrue(element.getAsJsonObject().get("read").getAsBoolean());
            }
        }
    }

    @Test
    public void aReceivedNoticeOpensItsLinkOrElseReadsAsSent() {
        server.signIn("student", AppConstants.UserType2.STUDENT);
        NotificationPanelActivity activity = open();
        ListView list = ((ViewPager) activity.findViewById(R.id.view_pager_notifications)).getChildAt(0).findViewById(R.id.lv_notifications);

        // The click passes a null view with position 0 and id 0, so the test relies on the item
        // listener reading only the position.
        list.performItemClick(null, 0, 0);
        // getNextStartedActivity removes the Intent it returns from the queue, so the call after
        // the second click sees only the Intent from that click.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicScreenActivity.class.getName(), link.getComponent().getClassName());
        // The first notice opens DynamicScreenActivity, with a DeeplinkModel Parcelable under
        // DEEPLINK_MODEL whose screen is SCREEN_HOME.
        assertEquals("SCREEN_HOME", link.<DeeplinkModel>getParcelableExtra("DEEPLINK_MODEL").getScreen());

        list.performItemClick(null, 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), details.getComponent().getClassName());
        // Position 1 instead opens NotificationDetailActivity with PARAM_TYPE set to SENT.
        assertEquals("SENT", details.getStringExtra("PARAM_TYPE"));
    }

    @Test
    public void aTutorWatchesTheNotificationsHelpVideo() {
        // Gson turns the organization's helpVideos array into HelpVideoData objects. The anonymous
        // TypeToken subclass keeps the list's element type, which erasure would drop from a plain
        // class literal.
        ArrayList<HelpVideoData> videos = new Gson().fromJson(server.server().data().getAsJsonObject("organization").get("helpVideos"),
                new TypeToken<ArrayList<HelpVideoData>>() {
                }.getType());
        // The videos are written to preferences before open(), so they are in place when the
        // screen is set up.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setHelpVideos(videos);
        NotificationPanelActivity activity = open();
        View help = activity.findViewById(R.id.ll_help_videos);
        assertEquals("How to send a notification", ((TextView) help.findViewById(R.id.tv_help_text)).getText().toString());

        help.performClick();

        // The help row starts an ACTION_VIEW Intent whose data string is the video's address.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://video.valmera.test/help/send-notification", video.getDataString());
    }

    @Test
    public void withoutNotificationsInThePlanCreatingOffersTheHelpChat() {
        NotificationPanelActivity activity = open();

        activity.findViewById(R.id.fab_notification).performClick();

        // First assert that no activity was queued, then that a dialog exists and is showing.
        // Together these show that the tap offered a dialog instead of opening a create screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
