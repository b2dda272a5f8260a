/*
 * Robolectric tests drive the filter list screen as a signed-in student on a stub server. Each
 * test opens the screen with a type ("check" or "radio") and a map of already chosen ids, lays the
 * list out by hand so rows get view holders, then clicks rows. The checks read either the result
 * intent or getSelectedItems. setUp makes Rx computation work run inline, so idling the main
 * looper is enough to see loaded pages and search results.
 */
package co.valmera.app.ui.common.videostore.genericfilters.allfilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.stubs.server.StubServer;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class AllFiltersActivityTest {
    @Rule
    public final SignedInServer stub = SignedInServer.student();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // With the trampoline, work scheduled on the computation scheduler runs on the calling
        // thread, so list loads finish within the looper idling below and are not left on a
        // background thread.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = stub.server();
    }

    private static void idle() {
        // idleFor moves the paused main looper's clock on by one second, so tasks posted with a
        // delay of up to a second run too, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static RecyclerView list(Activity activity) {
        // A 4000-pixel height binds rows far down the list, such as position 11, which row()
        // needs; a short list leaves those holders null.
        return layout(activity, 4000);
    }

    private static RecyclerView layout(Activity activity, int height) {
        RecyclerView rv = activity.findViewById(R.id.rvAllFilters);
        // Measure, layout and idle run twice, so items added while idling after the first pass are
        // laid out and bound by the second.
        for (int i = 0; i < 2; i++) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1000, height);
            idle();
        }
        return rv;
    }

    private AllFiltersActivity open(String type, HashMap<Integer, NameId> selected) {
        // EXTRA_TYPE picks check or radio behaviour, SELECTED_IDS seeds the ticked rows by id, and
        // POSITION 4 is expected back unchanged in the result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllFiltersActivity.class)
                .putExtra("EXTRA_TYPE_ID", 1).putExtra("EXTRA_TITLE", "Language").putExtra("EXTRA_TYPE", type)
                .putExtra("SELECTED_IDS", selected).putExtra("POSITION", 4);
        AllFiltersActivity activity = Robolectric.buildActivity(AllFiltersActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static CompoundButton row(RecyclerView rv, int position) {
        // Throws if the position has no bound holder, so callers lay the list out first; each
        // row's itemView is the checkable button itself.
        return (CompoundButton) rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void choosesSeveralOptionsAcrossPagesAndSearch() {
        HashMap<Integer, NameId> selected = new HashMap<>();
        selected.put(1, new NameId("English", 1));
        AllFiltersActivity activity = open("check", selected);
        // At 300 pixels only part of the list is bound, so the count of 10 is the first page
        // before any scrolling.
        RecyclerView rv = layout(activity, 300);
        assertEquals(10, rv.getAdapter().getItemCount());
        // The first page holds ten options; scrolling to its end loads the other two.
        rv.scrollToPosition(9);
        // After the scroll, relaying out tall shows 12 items: the second page was appended. Row 0
        // is ticked because id 1 was passed in.
        rv = list(activity);
        assertEquals(12, rv.getAdapter().getItemCount());
        assertTrue(row(rv, 0).isChecked());
        row(rv, 11).performClick();

        ((EditText) activity.findViewById(R.id.et_search)).setText("ma");
        rv = list(activity);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Marathi", row(rv, 0).getText().toString());
        row(rv, 0).performClick();

        activity.findViewById(R.id.btn_done).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        HashMap<?, ?> ids = (HashMap<?, ?>) result.getSerializableExtra("SELECTED_IDS");
        assertEquals(3, ids.size());
        assertTrue(ids.containsKey(1) && ids.containsKey(3) && ids.containsKey(12));
        assertEquals(4, result.getIntExtra("POSITION", -1));
    }

    @Test
    public void radioKeepsOnlyTheLastChoice() {
        HashMap<Integer, NameId> selected = new HashMap<>();
        selected.put(1, new NameId("English", 1));
        AllFiltersActivity activity = open("radio", selected);
        RecyclerView rv = list(activity);
        row(rv, 2).performClick();
        rv = list(activity);
        assertTrue(!row(rv, 0).isChecked() && row(rv, 2).isChecked());
        assertEquals(1, activity.getSelectedItems().size());
        assertTrue(activity.getSelectedItems().containsKey(3));
    }
}
