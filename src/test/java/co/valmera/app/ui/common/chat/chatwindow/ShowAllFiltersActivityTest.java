/*
 * Tests the screen that lists chat filter choices as tickable rows, run against a signed-in
 * tutor's stub server. Each test builds the activity, idles the main looper so server replies
 * reach the list, then reads rows through the RecyclerView's adapter and view holders. One test
 * picks a batch and checks the map handed back in the result intent. The other searches and checks
 * that earlier picks stay ticked.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.chatV2.filters.UserType;
import co.valmera.app.ui.common.chat.extras.ChatExtras;
import co.valmera.stubs.server.StubServer;

import com.google.gson.Gson;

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


/**
 * The tall screen lets the RecyclerView lay out every row, so findViewHolderForAdapterPosition
 * finds a holder for each position the tests touch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class ShowAllFiltersActivityTest {
    @Rule
    public final SignedInServer stub = SignedInServer.tutor();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = stub.server();
    }

    /**
     * Runs every task queued on the main looper, so replies from the stub server are shown before
     * the next assertion reads the screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /**
     * Starts the screen the way a caller would, with a filter type and a map of earlier picks
     * keyed by id, and waits for its first load.
     */
    private ShowAllFiltersActivity open(int type, HashMap<Integer, UserType> selected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowAllFiltersActivity.class)
                .putExtra(ChatExtras.EXTRA_FILTER_TYPE, type)
                .putExtra(ChatExtras.EXTRA_SELECTED_FILTERS, selected);
        ShowAllFiltersActivity activity = Robolectric.buildActivity(ShowAllFiltersActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The row's item view is cast straight to CheckBox, so its text and ticked state are read from
     * the row itself; a row that is not laid out has no holder here.
     */
    private static CheckBox row(ShowAllFiltersActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recipients_recyclerview);
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts adapter items rather than views on screen, so rows outside the window still count.
     */
    private static int rows(ShowAllFiltersActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recipients_recyclerview)).getAdapter().getItemCount();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void picksBatchesAndHandsThemBack() {
        // The intent comes from choosing "Pick batches" in the tutor home side panel, so the
        // screen opens with the extras that menu entry really sends.
        ShowAllFiltersActivity activity = Robolectric.buildActivity(ShowAllFiltersActivity.class,
                DrawerBaseActivityTest.sidePanelOption(server, "9800000001", HomeActivity.class, "Pick batches")).setup().get();
        idle();
        assertEquals(2, rows(activity));
        assertEquals("Maths Class 10", row(activity, 0).getText().toString());

        // Ticking the second row updates the count label before Done is pressed.
        row(activity, 1).performClick();
        assertEquals("1 batches selected", ((TextView) activity.findViewById(R.id.tv_batches_label)).getText().toString());
        activity.findViewById(R.id.done_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result map is keyed by batch id, so the picked second batch is found under key 2.
        HashMap<Integer, UserType> picked = (HashMap<Integer, UserType>) shadowOf(activity).getResultIntent()
                .getSerializableExtra(ChatExtras.EXTRA_SELECTED_FILTERS);
        assertEquals("Science Class 9", picked.get(2).getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchesCoursesOnTheServerAndKeepsEarlierPicksTicked() {
        HashMap<Integer, UserType> selected = new HashMap<>();
        // Gson reads the unquoted keys leniently; the map key 72 is the same as the course id.
        selected.put(72, new Gson().fromJson("{id: 72, name: 'NEET Biology'}", UserType.class));
        ShowAllFiltersActivity activity = open(2, selected);
        assertEquals(3, rows(activity));
        // The earlier pick is ticked on row 1 of the three loaded rows.
        assertTrue(row(activity, 1).isChecked());

        SearchView search = activity.findViewById(R.id.search_view);
        // Typing without submitting is enough to start a server search, and idling delivers its
        // one matching result.
        search.setQuery("neet", false);
        idle();
        assertEquals(1, rows(activity));
        assertEquals("NEET Biology", row(activity, 0).getText().toString());
        assertTrue(row(activity, 0).isChecked());

        // Clearing the query brings back the full list of three.
        search.setQuery("", false);
        idle();
        assertEquals(3, rows(activity));
    }
}
