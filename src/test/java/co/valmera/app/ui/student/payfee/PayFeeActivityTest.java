/*
 * Robolectric tests for the fee payment screen, using the sign-in, server data and view helpers
 * inherited from FeeServerTest. Each test opens PayFeeActivity with a list of unpaid instalments
 * as a parcelable extra and taps Pay. It then drives the success path by calling onPaymentSuccess,
 * because Checkout here only reports failure. Results are checked in toasts, in each instalment's
 * isPaid flag and in the server's "feePayments" array.
 */
package co.valmera.app.ui.student.payfee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.ui.FeeServerTest;
import co.valmera.app.utils.AppConstants;

import com.google.gson.Gson;
import com.razorpay.Checkout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The tall screen qualifier leaves room to lay out every row, since
 * findViewHolderForAdapterPosition returns null for rows that are not laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class PayFeeActivityTest extends FeeServerTest {

    @Before
    public void signInAsStudent() {
        // Signs in as a student and stores the student id and currency symbol; the symbol appears
        // in the Pay button's text.
        signIn("student-token", AppConstants.UserType2.STUDENT, 201);
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.setStudentId(21);
        prefs.setCurrencySymbol("₹");
    }

    private static PayFeeActivity open(ArrayList<FeeTransaction> transactions) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayFeeActivity.class);
        // The screen reads its instalments from the PARAM_TRANSACTIONS extra.
        intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", transactions);
        PayFeeActivity activity = Robolectric.buildActivity(PayFeeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void showsWhatIsDueWithTaxAndTheHandlingFeeNote() {
        PayFeeActivity activity = open(unpaidOf(21));

        RecyclerView list = activity.findViewById(R.id.rv_transactions);
        // The two unpaid instalments are 5,900 each, giving the 11800.00 on the button.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Maths Class 10 fees - Instalment 2", text(row.findViewById(R.id.tv_installment_name)));
        assertEquals("Asha Rao", text(row.findViewById(R.id.tv_tutor_name)));
        assertEquals("5,900", text(row.findViewById(R.id.tv_fee_amount)));
        assertEquals("Pay ₹ 11800.00", text(activity, R.id.btn_pay_fee));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_note).getVisibility());
    }

    @Test
    public void theGatewayLeavesItUnpaidUntilAPaymentIsMadeThenTheServerRecordsIt() throws Exception {
        PayFeeActivity activity = open(unpaidOf(21));

        click(activity.findViewById(R.id.btn_pay_fee));

        // 11800 grossed up by the student's 2 % handling fee, in paise.
        assertEquals(1204082, Checkout.getLastOptions().getLong("amount"));
        // Here Checkout has no gateway, so the failure toast shows and nothing is recorded:
        // instalment 802 stays unpaid and no payment exists. The gross-up works out as 11800 /
        // 0.98 = 12040.82, that is 1204082 paise.
        assertEquals("Payment failed: (2) No payment gateway here: the payment was not made", ShadowToast.getTextOfLatestToast());
        assertEquals(0, instalment(802).get("isPaid").getAsInt());
        assertEquals(0, server.data().getAsJsonArray("feePayments").size());

        // Calling onPaymentSuccess directly drives the success path after the gateway.
        activity.onPaymentSuccess("pay_test_1");
        idle();

        assertEquals("Fee paid successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // One successful payment marks both listed instalments, 802 and 803, as paid.
        assertEquals(1, instalment(802).get("isPaid").getAsInt());
        assertEquals(1, instalment(803).get("isPaid").getAsInt());
        // The amount is 11800 in paise, and the handling fee below is the rest of the charge:
        // 1204082 - 1180000 = 24082.
        assertEquals(1180000, server.data().getAsJsonArray("feePayments").get(0).getAsJsonObject().get("amount").getAsLong());
        assertEquals(24082, server.data().getAsJsonArray("feePayments").get(0).getAsJsonObject().get("handlingFee").getAsLong());
        assertTrue(unpaidOf(21).isEmpty());
    }

    @Test
    public void aParentPaysForTheirCurrentChild() {
        // As a parent, the payment is recorded for the current child set in preferences, student
        // 21.
        signIn("parent-token", AppConstants.UserType2.PARENT, 301);
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setCurrentStudentId(21);
        PayFeeActivity activity = open(unpaidOf(21));

        click(activity.findViewById(R.id.btn_pay_fee));
        activity.onPaymentSuccess("pay_parent_1");
        idle();

        assertEquals(21, server.data().getAsJsonArray("feePayments").get(0).getAsJsonObject().get("studentId").getAsInt());
        assertTrue(unpaidOf(21).isEmpty());
    }

    @Test
    public void removingAnInstalmentRecomputesAndRemovingTheLastCloses() {
        PayFeeActivity activity = open(unpaidOf(21));

        // Removing row 1 leaves a single 5,900 instalment, so the total drops to 5900.00; removing
        // the last row closes the screen.
        click(((RecyclerView) activity.findViewById(R.id.rv_transactions)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.iv_remove_installment));
        assertEquals("Pay ₹ 5900.00", text(activity, R.id.btn_pay_fee));

        click(((RecyclerView) activity.findViewById(R.id.rv_transactions)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.iv_remove_installment));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAZeroTotalAPaidInstalmentAndAMissingList() {
        // Gson's lenient parsing reads this single free instalment, whose discountedAmount of 0
        // makes the total zero, so Pay is refused.
        PayFeeActivity free = open(new ArrayList<>(java.util.Collections.singletonList(new Gson().fromJson(
                "{id: 999, transactionName: 'Trial week', instalmentNumber: 1, discountedAmount: 0, isActive: 1}", FeeTransaction.class))));
        click(free.findViewById(R.id.btn_pay_fee));
        assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast());

        // The same list is reused after it has been paid; the server refuses the second payment,
        // names instalment 802, and keeps only one payment.
        ArrayList<FeeTransaction> unpaid = unpaidOf(21);
        PayFeeActivity activity = open(new ArrayList<>(unpaid));
        click(activity.findViewById(R.id.btn_pay_fee));
        activity.onPaymentSuccess("pay_test_2");
        idle();
        // Paying the same instalments again is refused by the server: they are paid.
        PayFeeActivity again = open(new ArrayList<>(unpaid));
        click(again.findViewById(R.id.btn_pay_fee));
        again.onPaymentSuccess("pay_test_3");
        idle();
        assertEquals("Instalment 802 can't be paid", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.data().getAsJsonArray("feePayments").size());

        // With no extras the screen shows a load error and closes.
        PayFeeActivity none = Robolectric.buildActivity(PayFeeActivity.class).setup().get();
        assertEquals("Could not load the data.", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
