/*
 * Tests cover the add-video screen for a batch and for the free library. The same Done button
 * first looks up the pasted YouTube link on the stub server and fills in a preview, and a second
 * press saves the video. A batch video is checked on the batch's videos array, with the sharing
 * data returned in the result intent. A free video is checked in the freeVideos array with the
 * tags picked through SelectTagsActivity.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddResourceActivityTest {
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
     * free chooses between adding to the batch and adding to the free library. The batch model is
     * parsed from lenient JSON for batch MATH10 with id 1.
     */
    private static AddResourceActivity open(boolean free) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddResourceActivity.class)
                .putExtra("PARAM_FREE_RESOURCE", free)
                .putExtra("param_batch_details", new Gson().fromJson("{batchId: 1, batchCode: 'MATH10', name: 'Maths Class 10'}", BatchBaseModel.class));
        return Robolectric.buildActivity(AddResourceActivity.class, intent).setup().get();
    }

    /**
     * Sets the link and presses Done once, which only looks the video up, then idles until the
     * lookup answers.
     */
    private static void checkLink(AddResourceActivity activity, String link) {
        activity.binding.etEnterLink.setText(link);
        activity.binding.btnDone.performClick();
        BatchTestSupport.idle();
    }

    @Test
    public void addsAVideoToTheBatchByItsLink() {
        AddResourceActivity activity = open(false);
        checkLink(activity, "https://youtu.be/quadratic01");
        // A known link shows the preview, pre-fills the title from the lookup and shows the
        // duration 12:05.
        assertEquals(View.VISIBLE, activity.binding.llVideoPreview.getVisibility());
        assertEquals("Quadratic equations by factoring", activity.binding.etEnterTitle.getText().toString());
        assertEquals("12:05", activity.binding.tvDuration.getText().toString());

        activity.binding.etEnterTitle.setText("Factoring quadratics");
        activity.binding.btnDone.performClick();
        BatchTestSupport.idle();

        // The second press saves under the batch's videos using the edited title, not the fetched
        // one, and returns RESULT_OK. The share text in the result names the saved title.
        JsonArray videos = support.batch("MATH10").getAsJsonArray("videos");
        assertEquals("Factoring quadratics", videos.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AppSharingData sharing = (AppSharingData) shadowOf(activity).getResultIntent().getSerializableExtra("SHAREABILITY_DIALOG_DATA");
        assertTrue(sharing.getShareText().contains("Factoring quadratics"));
    }

    @Test
    public void addsAFreeVideoWithTheTagsPicked() {
        AddResourceActivity activity = open(true);
        checkLink(activity, "https://www.youtube.com/watch?v=livemaths01");
        // This link is looked up as a live video, so the live label is shown.
        assertEquals(View.VISIBLE, activity.binding.tvLive.getVisibility());

        activity.binding.llAddTags.performClick();
        BatchTestSupport.idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectTagsActivity.class.getName(), picker.getComponent().getClassName());
        // The picker receives the selectable tags, and the first one is marked and sent back under
        // PARAM_ITEMS as if the user had picked it.
        ArrayList<NameId> tags = picker.getParcelableArrayListExtra("param_selectable_list");
        tags.get(0).setSelected(true);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags));
        assertEquals("Algebra", activity.binding.tvTags.getText().toString());

        activity.binding.btnDone.performClick();
        BatchTestSupport.idle();
        // The saved free video is found by the title the lookup supplied, since it was never
        // edited. If none matches, added stays null and the next line fails.
        JsonObject added = null;
        for (JsonElement e : support.server.data().getAsJsonArray("freeVideos")) {
            if (e.getAsJsonObject().get("name").getAsString().equals("Live doubt class")) added = e.getAsJsonObject();
        }
        assertEquals("Algebra", added.getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void refusesANonVideoLinkAnUnknownVideoAndAShortTitle() {
        AddResourceActivity activity = open(false);
        // A link that isn't a YouTube video is refused with a toast. A YouTube link the server
        // doesn't know keeps the preview hidden.
        checkLink(activity, "https://example.com/page");
        assertEquals(activity.getString(R.string.enter_valid_yt_video_link), ShadowToast.getTextOfLatestToast());
        checkLink(activity, "https://youtu.be/unknown0000");
        assertEquals(View.GONE, activity.binding.llVideoPreview.getVisibility());

        checkLink(activity, "https://youtu.be/quadratic01");
        // A 4-character title is refused for being under 5 characters. Because nothing was saved,
        // the batch has no videos key at all.
        activity.binding.etEnterTitle.setText("Quad");
        activity.binding.btnDone.performClick();
        BatchTestSupport.idle();
        assertEquals(activity.getString(R.string.title_required_min_5_char), ShadowToast.getTextOfLatestToast());
        assertEquals(null, support.batch("MATH10").get("videos"));
    }
}
