/*
 * Robolectric tests for the screen that orders a batch's tabs and switches them on or off. One
 * test opens the screen for batch MATH10, moves a tab, switches one off and saves through the
 * options menu. It then reads the stored tabs back from the test support and checks the success
 * toast and that the screen closes. The other test checks that the screen closes at once when no
 * batch code is given. Each test builds its own BatchTestSupport in setUp and stops it in
 * tearDown.
 */
package co.valmera.app.ui.tutor.batchdetails.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.ui.tutor.batchdetails.BatchTestSupport;
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsAdapter;
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class BatchTabsSettingsActivityTest {
    /**
     * Recreated for every test, so one test's saved changes never reach the next.
     */
    private BatchTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new BatchTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void movesAndSwitchesOffATabAndSaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchTabsSettingsActivity.class)
                .putExtra(BatchTabsSettingsActivity.PARAM_BATCH_CODE, "MATH10");
        BatchTabsSettingsActivity activity = Robolectric.buildActivity(BatchTabsSettingsActivity.class, intent).setup().get();
        BatchTestSupport.idle();
        RecyclerView list = activity.findViewById(R.id.rv_tabs_order);
        // A RecyclerView only creates and binds its row views during layout, so it is measured and
        // laid out by hand before getChildAt(0) can return a row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The seeded MATH10 batch has nine tabs, and Announcements is first.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("Announcements", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tab_name)).getText().toString());

        ((BatchTabsAdapter) list.getAdapter()).moveItem(0, 1);
        // Laid out again so the view holder at position 0 is bound to the moved tab and not the
        // old one.
        list.layout(0, 0, 1000, 2000);
        ((Switch) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_tab_active)).performClick();
        // option_1 is the save action. The reads that follow rely on the save having settled by
        // the time idle() returns.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.option_1));
        BatchTestSupport.idle();

        // The stored order follows the adapter order after the move: STUDENTS first and inactive,
        // then ANNOUNCEMENTS still active.
        JsonArray tabs = support.batch("MATH10").getAsJsonArray("tabs");
        assertEquals("STUDENTS", tabs.get(0).getAsJsonObject().get("tabId").getAsString());
        assertFalse(tabs.get(0).getAsJsonObject().get("isActive").getAsBoolean());
        assertEquals("ANNOUNCEMENTS", tabs.get(1).getAsJsonObject().get("tabId").getAsString());
        assertTrue(tabs.get(1).getAsJsonObject().get("isActive").getAsBoolean());
        assertEquals(activity.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutABatchCodeTheScreenCloses() {
        // No PARAM_BATCH_CODE extra is put, and the screen is expected to be finishing right after
        // setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchTabsSettingsActivity.class);
        BatchTabsSettingsActivity activity = Robolectric.buildActivity(BatchTabsSettingsActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
