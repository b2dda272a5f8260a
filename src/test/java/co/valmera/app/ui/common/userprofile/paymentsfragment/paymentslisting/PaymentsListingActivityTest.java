/*
 * Robolectric tests for the instalment list screen. Each test builds the screen from the
 * companion's intent around a list from transactionsOf, taps a row to open its sheet, then presses
 * one action on it. The tests then check a toast, what the stub server recorded, or the activity
 * started for result. The helpers keep a fixed order: open builds the screen and idles before
 * returning it, and sheet expects the rows to be laid out already so that it can tap one. Tutor
 * tests use the default sign-in, while the student and parent tests call signIn before the screen
 * is built.
 */
package co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.ui.FeeServerTest;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The tall 1600dp qualifier gives the list room to bind every row, so
 * findViewHolderForAdapterPosition in sheet finds rows 0 to 2 instead of returning null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class PaymentsListingActivityTest extends FeeServerTest {

    /**
     * Passes 0 and "Fees" as the other createIntent arguments, then calls the inherited idle()
     * before handing the screen back, so assertions run after setup's queued work.
     */
    private static PaymentsListingActivity open(ArrayList<FeeTransaction> instalments) {
        PaymentsListingActivity activity = Robolectric.buildActivity(PaymentsListingActivity.class,
                PaymentsListingActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 0, "Fees", instalments)).setup().get();
        idle();
        return activity;
    }

    /**
     * Taps the row and gives the sheet it opens.
     */
    private static Dialog sheet(PaymentsListingActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.rvInstalments);
        click(list.findViewHolderForAdapterPosition(row).itemView);
        // getLatestDialog is the most recently shown dialog, so the row's click must show its
        // sheet synchronously for this to return that sheet.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aTutorSeesAPaidInstalmentsReceiptDetailsAndItsRecord() {
        // The list for 21 gives three rows: row 0 is paid, and row 2 is the upcoming instalment
        // with id 803 used by the student tests.
        PaymentsListingActivity activity = open(transactionsOf(21));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvInstalments)).getAdapter().getItemCount());

        Dialog paid = sheet(activity, 0);
        assertEquals("Ravi Kumar", text(paid.findViewById(R.id.tv_name)));
        assertEquals("Paid by Cash", text(paid.findViewById(R.id.tv_payment_mode)));
        assertEquals("5,900", text(paid.findViewById(R.id.tv_amount)));
        assertEquals("28 Sep 2026", text(paid.findViewById(R.id.tv_receipt_date)));
        click(paid.findViewById(R.id.tv_view_record));
        // The record link must start its screen for result, since only such starts show up in
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentsInstallmentsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(13222, started.requestCode);
    }

    @Test
    public void aTutorRemindsOfAnUnpaidInstalmentButNotOfAnInactiveOne() {
        // The list for 22 puts an unpaid instalment (id 804) at row 0 and an inactive one at row
        // 1.
        PaymentsListingActivity activity = open(transactionsOf(22));

        click(sheet(activity, 0).findViewById(R.id.tv_send_reminder));
        assertEquals("Reminder sent", ShadowToast.getTextOfLatestToast());
        assertEquals(804, server.data().getAsJsonArray("feeReminders").get(0).getAsJsonObject().get("transactionId").getAsInt());

        Dialog inactive = sheet(activity, 1);
        click(inactive.findViewById(R.id.tv_record_payment));
        assertEquals("Make the instalment active first", ShadowToast.getTextOfLatestToast());
        // The count is still one, so the refused tap on the inactive row sent nothing to the
        // server.
        assertEquals(1, server.data().getAsJsonArray("feeReminders").size());
    }

    @Test
    public void aStudentPaysAnActiveInstalmentAndTheListCloses() {
        signIn("student-token", AppConstants.UserType2.STUDENT, 201);
        // The student id kept in preferences is set to 21, the same number given to
        // transactionsOf, before the screen is built.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setStudentId(21);
        PaymentsListingActivity activity = open(transactionsOf(21));

        Dialog upcoming = sheet(activity, 2);
        assertEquals("Maths Class 10 fees", text(upcoming.findViewById(R.id.tv_name)));
        // Students get no reminder action on the sheet.
        assertEquals(View.GONE, upcoming.findViewById(R.id.tv_send_reminder).getVisibility());
        click(upcoming.findViewById(R.id.tv_pay_fees));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayFeeActivity.class.getName(), started.intent.getComponent().getClassName());
        ArrayList<FeeTransaction> toPay = started.intent.getParcelableArrayListExtra("PARAM_TRANSACTIONS");
        assertEquals(803, toPay.get(0).getId());

        // Feeding RESULT_OK back from the pay screen must make the list pass RESULT_OK on and
        // finish itself.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStudentAsksTheEmiPartnerToPayAndTheListClosesOnReturn() {
        signIn("student-token", AppConstants.UserType2.STUDENT, 201);
        // Built through a controller rather than open so the test can pause and resume the same
        // screen later, and this test sets no student id in preferences.
        ActivityController<PaymentsListingActivity> controller = Robolectric.buildActivity(PaymentsListingActivity.class,
                PaymentsListingActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 0, "Fees", transactionsOf(21))).setup();
        idle();

        Dialog upcoming = sheet(controller.get(), 2);
        assertEquals("Pay full fees", text(upcoming.findViewById(R.id.tv_pay_fees)));
        click(upcoming.findViewById(R.id.ll_pay_fees_with_ez_cred));
        // The partner button must post an instalment request for 803 without starting any screen.
        assertEquals(803, server.data().getAsJsonArray("instalmentRequests").get(0).getAsJsonObject().get("instalmentId").getAsInt());

        // Pausing and resuming stands in for coming back from the partner, and the screen must
        // finish on that resume.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aParentCantPayAnInactiveInstalment() {
        ArrayList<FeeTransaction> instalments = transactionsOf(22);
        signIn("parent-token", AppConstants.UserType2.PARENT, 301);
        PaymentsListingActivity activity = open(instalments);

        click(sheet(activity, 1).findViewById(R.id.tv_pay_fees));
        assertEquals("You can pay fees of active instalments only", ShadowToast.getTextOfLatestToast());
        // A refused payment starts no screen at all, so the next started-for-result entry is null.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
