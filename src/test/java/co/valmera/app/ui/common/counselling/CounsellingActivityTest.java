/*
 * Tests the counselling video list, which is reached through the app link to the faq. The landing
 * screen turns that link into an intent for this screen. The list pages in ten at a time: it loads
 * the next page when the scroll view reaches its end and stops after a short page. Pull-to-refresh
 * goes back to page one, and tapping a thumbnail opens the player with the video id.
 */
package co.valmera.app.ui.common.counselling;

import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import android.net.Uri;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.valmera.app.R;
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity;
import co.valmera.stubs.server.StubServer;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;


/**
 * The screen height bounds the scroll view, so scrolling to the end of the list is a real change
 * of scroll position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class CounsellingActivityTest {
    @Rule
    public final SignedInServer stub = SignedInServer.student();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = stub.server();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** The videos, from the app link to the app's faq. */
    private CounsellingActivity open() {
        // The landing screen receives the faq link as a view intent, as the system would deliver
        // it.
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://valmera.test/app/faq"))).setup().get();
        idle();
        Intent opened = shadowOf(landing).getNextStartedActivity();
        // Skips started intents that have no component until it reaches the one that names the
        // screen to open.
        while (opened.getComponent() == null) {
            opened = shadowOf(landing).getNextStartedActivity();
        }
        CounsellingActivity activity = Robolectric.buildActivity(CounsellingActivity.class, opened).setup().get();
        idle();
        return activity;
    }

    /**
     * Scrolls so the bottom of the list meets the bottom of the scroll view's window. It then
     * fires the view tree's scroll-changed callbacks directly, which is where the screen checks
     * whether to load more.
     */
    private static void scrollToEnd(CounsellingActivity activity) {
        View list = activity.rv_videos;
        activity.nestedScrollView.scrollTo(0, list.getBottom() - activity.nestedScrollView.getHeight());
        ReflectionHelpers.callInstanceMethod(activity.nestedScrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        idle();
    }

    @Test
    public void listsTheVideosUnderTheHeadingAndLoadsMoreAtTheEnd() {
        CounsellingActivity activity = open();

        assertEquals("Talk to our counsellors", activity.tv_heading.getText().toString());
        // The first page holds ten videos.
        assertEquals(10, activity.adapter.getItemCount());
        RecyclerView.ViewHolder first = activity.rv_videos.findViewHolderForAdapterPosition(0);
        assertEquals("Choosing a stream after class 10", ((TextView) first.itemView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("5:10", ((TextView) first.itemView.findViewById(R.id.tv_video_duration)).getText().toString());
        // Row 3 has no description, so its description view is hidden and takes no space.
        View noDescription = activity.rv_videos.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_desc);
        assertEquals(View.GONE, noDescription.getVisibility());

        scrollToEnd(activity);
        // The second page adds two videos, bringing the total to 12.
        assertEquals(12, activity.adapter.getItemCount());
        assertEquals("Your first internship", activity.adapter.items.get(11).getName());

        // the last page was short: no more requests
        scrollToEnd(activity);
        assertEquals(12, activity.adapter.getItemCount());
    }

    @Test
    public void pullToRefreshStartsAgainFromTheFirstPage() {
        CounsellingActivity activity = open();
        scrollToEnd(activity);

        // the pull gesture reaches the screen through the layout's listener
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.swipe_refresh_layout, "mListener").onRefresh();
        idle();

        // The list is replaced by page one, not added to, so it is back to ten.
        assertEquals(10, activity.adapter.getItemCount());
        assertEquals("Choosing a stream after class 10", activity.adapter.items.get(0).getName());
    }

    @Test
    public void aVideoOpensInThePlayerByItsId() {
        CounsellingActivity activity = open();

        // The thumbnail is the tap target, and the second video's id goes into PARAM_VIDEO_ID.
        activity.rv_videos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_thumbnail).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cns00000002", intent.getStringExtra("PARAM_VIDEO_ID"));
    }
}
