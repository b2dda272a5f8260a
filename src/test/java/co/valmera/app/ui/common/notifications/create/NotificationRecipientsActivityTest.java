/*
 * Robolectric tests for the notification recipient picker. Each test opens the picker with an
 * empty intent, ticks batches, and checks the count label and the result intent that done returns.
 * row() lays the list out at a fixed 1000 by 1000 before asking for a row's view holder. The
 * full-list test builds RecipientDetailsActivity from the intent the picker started and then feeds
 * that screen's result back to the picker.
 */
package co.valmera.app.ui.common.notifications.create;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.notifications.RecipientModel;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class NotificationRecipientsActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        SignedInServer.idle();
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition only returns rows that have been laid out. The list is
     * therefore measured and laid out at 1000 by 1000 first, because without this the holder would
     * be null.
     */
    private static View row(Activity activity, int list, int position) {
        RecyclerView rv = activity.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String batchCount(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_batch_recipient_count)).getText().toString();
    }

    @Test
    public void aTickedBatchIsHandedBack() {
        NotificationRecipientsActivity activity = open(NotificationRecipientsActivity.class, new Intent());
        // The stub data holds two batches and three app-download entries.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_batches)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_app_downloads)).getAdapter().getItemCount());

        row(activity, R.id.rv_batches, 0).performClick();
        assertEquals("1 selected", batchCount(activity));
        activity.findViewById(R.id.b_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<RecipientModel> batches = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY");
        assertEquals(1, batches.size());
        // The batch comes back with value 1, the same value the notification form test hands back
        // for its picked batch.
        assertEquals(1, batches.get(0).getValue());
    }

    @Test
    public void allBatchesPickedInTheFullListReplaceTheSelection() {
        NotificationRecipientsActivity activity = open(NotificationRecipientsActivity.class, new Intent());
        activity.findViewById(R.id.tv_batch_view_all).performClick();
        Intent viewAll = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipientDetailsActivity.class.getName(), viewAll.getComponent().getClassName());
        // The recipient type extra tells the full list which kind of entries to show, batches in
        // this case.
        assertEquals("batch", viewAll.getStringExtra("PARAM_RECIPIENT_TYPE"));

        RecipientDetailsActivity details = open(RecipientDetailsActivity.class, viewAll);
        details.findViewById(R.id.cb_select_all).performClick();
        details.findViewById(R.id.b_done).performClick();
        Intent picked = shadowOf(details).getResultIntent();
        // 1 marks select-all. The default of -1 would show that the extra was missing.
        assertEquals(1, picked.getIntExtra("PARAM_ALL_SELECTED", -1));
        shadowOf(activity).receiveResult(viewAll, Activity.RESULT_OK, picked);

        // Select-all in the full list replaces the selection with every batch, which is 2 of the
        // 2.
        assertEquals("2 selected", batchCount(activity));
        activity.findViewById(R.id.b_done).performClick();
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("PARAM_ALL_BATCHES_SELECTED", -1));
    }

    @Test
    public void clearUnticksEverything() {
        NotificationRecipientsActivity activity = open(NotificationRecipientsActivity.class, new Intent());
        row(activity, R.id.rv_batches, 0).performClick();

        // The option_1 menu item clears the selection. Idling lets the list and the count label
        // update before they are read.
        shadowOf(activity).clickMenuItem(R.id.option_1);
        SignedInServer.idle();

        assertEquals("0 selected", batchCount(activity));
        activity.findViewById(R.id.b_done).performClick();
        assertEquals(0, shadowOf(activity).getResultIntent()
                .<RecipientModel>getParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY").size());
    }
}
