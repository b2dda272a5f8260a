/*
 * Tests the unpaid fees list inside PaymentsActivity against the fee test server, both for a
 * signed-in tutor and for a student. Each test opens the activity, lets queued work finish, then
 * reads the outstanding total and the rows of recycler_unpaid. Tapping a row opens a details
 * sheet, taken as the latest dialog. Its reminder, record and pay actions are checked through
 * toasts, started intents, and the reminders and instalment requests the server stores. Filtering
 * goes through the filter dialog and the search view, and a pull-to-refresh is fired by calling
 * the layout's private listener.
 */
package co.valmera.app.ui.tutor.feemanagement.unpaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.ui.FeeServerTest;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.valmera.app.utils.AppConstants;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;

/**
 * The tall screen lets every row be laid out, so findViewHolderForAdapterPosition does not return
 * null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class UnpaidFragmentTest extends FeeServerTest {

    /**
     * No extras are given, so whether the tutor or the student view shows depends on who is signed
     * in before this is called.
     */
    private static PaymentsActivity open() {
        PaymentsActivity activity = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(PaymentsActivity activity) {
        return activity.findViewById(R.id.recycler_unpaid);
    }

    /**
     * Reads one text view inside a laid-out row; it throws for a position that has no view holder.
     */
    private static String row(PaymentsActivity activity, int position, int id) {
        return text(list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id));
    }

    /**
     * Taps the row and gives the details sheet it opens.
     */
    private static Dialog details(PaymentsActivity activity, int position) {
        // Returns whatever dialog is latest, so it gives a stale sheet if the tap opened none.
        click(list(activity).findViewHolderForAdapterPosition(position).itemView);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aTutorSeesWhatIsOutstandingByStudent() {
        PaymentsActivity activity = open();

        assertEquals("Outstanding payment", text(activity, R.id.tv_total_label));
        // 5,900 twice for Ravi (tax on top), 4,000 for Priya; Priya's inactive 3,000 is not due.
        assertEquals("15,800", text(activity, R.id.tv_total_amount));
        // All four unpaid rows are listed, the inactive one included, even though the total leaves
        // that one out.
        assertEquals(4, list(activity).getAdapter().getItemCount());
        assertEquals("Priya Sharma", row(activity, 0, R.id.tv_student_name));
        assertEquals("Search by course or name", text(activity, R.id.tv_search));
    }

    @Test
    public void theDetailsOfADueFeeShowItWithTheOrganisationsTax() {
        PaymentsActivity activity = open();
        int ravi = 0;
        // Walks the rows until the name matches. If no row does, a position past the end has no
        // view holder and row() throws.
        while (!row(activity, ravi, R.id.tv_student_name).equals("Ravi Kumar")) {
            ravi++;
        }
        assertEquals("5,900", text(details(activity, ravi).findViewById(R.id.tv_amount)));
    }

    @Test
    public void aTutorRemindsRecordsAndIsRefusedOnAnInactiveInstalment() {
        PaymentsActivity activity = open();

        // Row 0 holds the instalment with transaction id 804, which the reminder below is stored
        // under.
        Dialog sheet = details(activity, 0);
        assertEquals("Priya Sharma", text(sheet.findViewById(R.id.tv_name)));
        click(sheet.findViewById(R.id.tv_send_reminder));
        assertEquals("Reminder sent", ShadowToast.getTextOfLatestToast());
        assertEquals(804, server.data().getAsJsonArray("feeReminders").get(0).getAsJsonObject().get("transactionId").getAsInt());

        // A fresh sheet is opened for the record action. That action starts RecordPaymentActivity
        // for a result, with the transaction under param_fee_transaction.
        click(details(activity, 0).findViewById(R.id.tv_record_payment));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecordPaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        FeeTransaction toRecord = started.intent.getParcelableExtra("param_fee_transaction");
        assertEquals(804, toRecord.getId());

        // Position 2 is taken to be the inactive instalment. The next assertion checks its title,
        // so a change of order fails there rather than later.
        int inactive = 2;
        assertEquals("Science Class 9 fees - Instalment 1", row(activity, inactive, R.id.tv_installment));
        click(details(activity, inactive).findViewById(R.id.tv_send_reminder));
        assertEquals("Make the instalment active first", ShadowToast.getTextOfLatestToast());
        // The refused reminder stored nothing, so only the first one is on the server.
        assertEquals(1, server.data().getAsJsonArray("feeReminders").size());
    }

    @Test
    public void aTutorFiltersByBatchAndSearchesByName() throws Exception {
        PaymentsActivity activity = open();

        click(activity.findViewById(R.id.tv_filter));
        Dialog filters = ShadowDialog.getLatestDialog();
        RecyclerView batches = filters.findViewById(R.id.rv_batches);
        // The dialog lists two batches. Checking the box directly sets the choice and updates the
        // count label at once.
        assertEquals(2, batches.getAdapter().getItemCount());
        ((CheckBox) batches.findViewHolderForAdapterPosition(1).itemView).setChecked(true);
        assertEquals("1 batch selected", text(filters.findViewById(R.id.tv_batches_count)));
        click(filters.findViewById(R.id.btn_apply_payment_filter));
        // Worked result: with only the second batch, one row stays and the total is 0, so that row
        // adds nothing to what is outstanding.
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("0", text(activity, R.id.tv_total_amount));

        click(activity.findViewById(R.id.tv_filter));
        // Clear all and apply drop the batch filter before the search, so the search runs over
        // every row.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear_all));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply_payment_filter));
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("ravi", false);
        Thread.sleep(800);
        idle();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // The second of the two matched rows is read from the fragment's transaction list rather
        // than from its view.
        assertEquals("Ravi Kumar", activity.unpaidFragment.getTransactions().get(1).getStudent().getName());
    }

    @Test
    public void theLastFortnightShowsWhatFellDueInItAndPullingToRefreshShowsAllAgain() throws Exception {
        PaymentsActivity activity = open();

        click(activity.findViewById(R.id.tv_filter));
        Dialog filters = ShadowDialog.getLatestDialog();
        // The second radio option limits the list to instalments due in the last fortnight.
        click(filters.findViewById(R.id.radio_btn_two));
        click(filters.findViewById(R.id.btn_apply_payment_filter));

        // The expected count is worked out from the server's own instalments, so the test holds on
        // any day. An unpaid instalment counts when its date, the first ten characters of dueDate,
        // lies from 14 days ago through today. For example, a date exactly 14 days back counts,
        // while 15 days back or tomorrow does not.
        LocalDate today = LocalDate.now();
        int dueInFortnight = 0;
        for (JsonElement element : server.data().getAsJsonArray("instalments")) {
            JsonObject instalment = element.getAsJsonObject();
            LocalDate due = LocalDate.parse(instalment.get("dueDate").getAsString().substring(0, 10));
            if (instalment.get("isPaid").getAsInt() == 0 && !due.isBefore(today.minusDays(14)) && !due.isAfter(today)) {
                dueInFortnight++;
            }
        }
        assertEquals(dueInFortnight, list(activity).getAdapter().getItemCount());

        // SwipeRefreshLayout has no getter for its refresh listener, so the private mListener
        // field is read by reflection and its onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        idle();
        // After the refresh, all four rows and the full 15,800 total come back, so a refresh drops
        // the date filter.
        assertEquals(4, list(activity).getAdapter().getItemCount());
        assertEquals("15,800", text(activity, R.id.tv_total_amount));
    }

    @Test
    public void aStudentSeesWhatIsDueAndPaysAnInstalment() {
        // Signs in as a student, and the student id is also stored in preferences before the
        // activity opens.
        signIn("student-token", AppConstants.UserType2.STUDENT, 201);
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setStudentId(21);
        PaymentsActivity activity = open();

        // A student sees only their own 11,800 still due. The rows are titled by course, and the
        // search hint drops the name.
        assertEquals("11,800", text(activity, R.id.tv_total_amount));
        assertEquals("Search by course", text(activity, R.id.tv_search));
        assertEquals("Maths Class 10 fees", row(activity, 0, R.id.tv_student_name));
        Dialog sheet = details(activity, 1);
        // A student's sheet hides the record action and offers paying instead.
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_record_payment).getVisibility());
        click(sheet.findViewById(R.id.tv_pay_fees));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayFeeActivity.class.getName(), started.intent.getComponent().getClassName());
        // The instalment to pay goes in a list under PARAM_TRANSACTIONS. A RESULT_OK handed back
        // makes the list reload to two rows.
        ArrayList<FeeTransaction> toPay = started.intent.getParcelableArrayListExtra("PARAM_TRANSACTIONS");
        assertEquals(803, toPay.get(0).getId());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aStudentAsksToPayThroughTheEmiPartner() {
        signIn("student-token", AppConstants.UserType2.STUDENT, 201);
        PaymentsActivity activity = open();

        Dialog sheet = details(activity, 0);
        assertEquals("Pay full fees", text(sheet.findViewById(R.id.tv_pay_fees)));
        // Choosing the EMI partner stores an instalment request for 802 on the server and shows
        // the offer in an alert dialog.
        click(sheet.findViewById(R.id.ll_pay_fees_with_ez_cred));

        assertEquals(802, server.data().getAsJsonArray("instalmentRequests").get(0).getAsJsonObject().get("instalmentId").getAsInt());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Worked numbers: 5900.0 split into 3 monthly parts is 1966.67 each, rounded to two
        // decimals.
        assertEquals("EzCred offers 5900.0 in 3 monthly parts of 1966.67 (3 months, no cost). Request EZ-1.",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
    }
}
