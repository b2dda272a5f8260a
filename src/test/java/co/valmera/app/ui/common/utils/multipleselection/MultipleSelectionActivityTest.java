/*
 * Robolectric tests for the multi-select screen, in two ways. One follows a tutor from the home
 * side panel through picking batches to composing and sending a notice, then checks which batches
 * got it on the stub server. The other starts the screen directly with selectable items,
 * preselected items and a type, to check unticking, the empty state and search. The rule starts
 * signed out, so only the first test logs in.
 */
package co.valmera.app.ui.common.utils.multipleselection;

import org.junit.Rule;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.tutor.batchdetails.announcements.SendNewNoticeServiceTest;
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The tall screen qualifier, with the explicit layout in list, lets view holders exist for every
 * row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class MultipleSelectionActivityTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();

    /**
     * Packs the three extras the screen reads: the selectable list, the preselected list and the
     * type string.
     */
    private MultipleSelectionActivity start(ArrayList<NameId> items, ArrayList<NameId> selected, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultipleSelectionActivity.class)
                .putParcelableArrayListExtra("extra_selectable_items", items)
                .putParcelableArrayListExtra("extra_selected_items", selected)
                .putExtra("extra_type", type);
        return Robolectric.buildActivity(MultipleSelectionActivity.class, intent).setup().get();
    }

    /**
     * Builds a fresh list on each call so no test can change another's copy.
     */
    private static ArrayList<NameId> batches() {
        ArrayList<NameId> items = new ArrayList<>();
        items.add(new NameId("Physics 11", 1));
        items.add(new NameId("Chemistry 12", 2));
        items.add(new NameId("Maths 10", 3));
        return items;
    }

    /**
     * Measures and lays out the list at exactly 1000 by 1000 pixels so rows get bound. The tests
     * call this again after the data changes, because findViewHolderForAdapterPosition and the
     * counts read afterwards depend on a fresh layout.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        return rv;
    }

    @Test
    public void batchesPickedFromTheSidePanelEachGetOneNewAnnouncement() throws Exception {
        DrawerBaseActivityTest.logIn(stub.server(), "9800000001");
        HomeActivity home = DrawerBaseActivityTest.tutorHome();
        Intent pick = DrawerBaseActivityTest.sidePanelOption(home, "Batches for an announcement");
        // The screen is built from the very intent the home screen started, so it sees the same
        // extras a real side-panel tap gives.
        MultipleSelectionActivity activity = Robolectric.buildActivity(MultipleSelectionActivity.class, pick).setup().get();
        Button done = activity.findViewById(R.id.btn_create_batch_announcement);
        assertEquals(activity.getString(R.string.done), done.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.filters_layout).getVisibility());
        // back without picking opens nothing
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // the tutor's own batches
        RecyclerView rv = list(activity);
        // Only the tutor's two batches are listed, whatever the stub holds for others.
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // After two ticks the header shows the batches_size string filled with 2.
        assertEquals(activity.getString(R.string.batches_size, 2),
                ((TextView) activity.findViewById(R.id.tv_header)).getText().toString());
        done.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // The home screen only reacts when the finished picker's code and intent are handed back
        // to it, and it then starts the compose screen.
        shadowOf(home).receiveResult(pick, shadow.getResultCode(), shadow.getResultIntent());

        CreateMessageActivity compose = Robolectric.buildActivity(CreateMessageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) compose.findViewById(R.id.et_message)).setText("No class on Friday");
        compose.findViewById(R.id.btn_send_message).performClick();
        DrawerBaseActivityTest.idle();
        // Robolectric only records started services, so the test hands the recorded bundle to the
        // service test's send to do the posting.
        SendNewNoticeServiceTest.send(shadowOf(compose).getNextStartedService().getBundleExtra("param_bundle"));
        ArrayList<String> codes = new ArrayList<>();
        for (JsonElement notice : stub.server().data().getAsJsonArray("noticeHistory")) {
            if ("No class on Friday".equals(notice.getAsJsonObject().get("description").getAsString())) {
                codes.add(notice.getAsJsonObject().get("batchCode").getAsString());
            }
        }
        // Exactly one notice per picked batch, in this order, with no duplicates.
        assertEquals("[MATH10, SCI9]", codes.toString());
    }

    @Test
    public void searchNarrowsTheListAndNoSelectionHidesTheButton() {
        // Rx work on the computation and io schedulers runs inline on the test thread, and the
        // finally block's reset puts the default handlers back for other tests.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            ArrayList<NameId> selected = new ArrayList<>();
            selected.add(batches().get(1));
            // One batch is chosen up front, and the copy comes from a separate call to batches().
            MultipleSelectionActivity activity = start(batches(), selected, "TYPE_OTHER");
            RecyclerView rv = list(activity);
            // Unticking the only chosen batch brings back the empty state and hides the button.
            rv.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_chat).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.btn_create_batch_announcement).getVisibility());

            ((EditText) activity.findViewById(R.id.et_search)).setText("chem");
            // Moves the main looper's clock ahead a second so delayed search work posted there
            // runs before the count is read.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            // The lowercase "chem" still keeps "Chemistry 12", so the filter is expected to ignore
            // case and leave one row.
            assertEquals(1, list(activity).getAdapter().getItemCount());
            // Clearing the search lists every batch again.
            ((EditText) activity.findViewById(R.id.et_search)).setText("");
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertEquals(batches().size(), list(activity).getAdapter().getItemCount());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
