/*
 * Tests cover a batch's videos tab as seen by its tutor and by its students. addVideo runs the add
 * screen from the batch screen's add button and hands its result back, as the system would when
 * the add screen returns. The tab then lists and plays the video, and a student who signs in
 * afterwards plays the same one from their own batch. Each test gets its own stub server through
 * the SignedInServer rule, starting signed out.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import co.valmera.app.ui.common.utils.adapter.TabPagerAdapter;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity;
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarkerTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A batch's videos tab, for its tutor and its students.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesFragmentTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();

    /** The tab's first video, tapped: the YouTube key its player is given. */
    private static String playFirst(ResourcesFragment videos) {
        ListView list = videos.requireView().findViewById(R.id.lv_free_videos);
        assertEquals("Factoring quadratics", list.getAdapter().getItem(0).toString());
        // Tapping the first row starts PlayVideoActivity, and the YouTube key it is given is what
        // the tests compare.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent play = shadowOf(videos.requireActivity()).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        return play.getStringExtra("PARAM_VIDEO_ID");
    }

    /** "Factoring quadratics" (youtu.be/quadratic01) added from the batch's add button, and the batch screen given the result. */
    public static void addVideo(BatchDetailsActivity batch) {
        batch.findViewById(R.id.b_add_resource).performClick();
        // The add screen is taken as started for a result so its result can be sent back to the
        // batch screen under the same intent.
        ShadowActivity.IntentForResult opened = shadowOf(batch).getNextStartedActivityForResult();
        AddResourceActivity add = Robolectric.buildActivity(AddResourceActivity.class, opened.intent).setup().get();
        add.binding.etEnterLink.setText("https://youtu.be/quadratic01");
        // The first Done press only looks the link up; the second, after the title is set, saves
        // the video.
        add.binding.btnDone.performClick();
        SignedInServer.idle();
        add.binding.etEnterTitle.setText("Factoring quadratics");
        add.binding.btnDone.performClick();
        SignedInServer.idle();
        // Handing over the add screen's result code and intent is what makes the batch screen
        // refresh its videos tab.
        shadowOf(batch).receiveResult(opened.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        SignedInServer.idle();
    }

    @Test
    public void aVideoTheTutorAddsShowsOnTheVideosTabOnReturnAndIsPlayedByTutorAndStudent() {
        // Opens the tutor's batch from the home screen on its VIDEOS tab.
        BatchDetailsActivity batch = BatchDetailsActivityTest.openFromHome(stub.server(), "VIDEOS");
        addVideo(batch);
        assertEquals("quadratic01", playFirst(BatchDetailsActivityTest.show(batch, ResourcesFragment.class)));

        // Signs in as a student by phone number and opens that student's first batch.
        DrawerBaseActivityTest.logIn(stub.server(), "9800000011");
        ViewPager pager = BatchesFragmentMarkerTest.studentsFirstBatch().findViewById(R.id.view_pager);
        TabPagerAdapter pages = (TabPagerAdapter) pager.getAdapter();
        // The student's tabs are scanned for the ResourcesFragment page rather than assuming its
        // position.
        int page = 0;
        while (!(pages.getItem(page) instanceof ResourcesFragment)) page++;
        pager.setCurrentItem(page);
        SignedInServer.idle();
        assertEquals("quadratic01", playFirst((ResourcesFragment) pages.getItem(page)));
    }
}
