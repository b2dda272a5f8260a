/*
 * Exercises the SMS recharge screen on the fee server base. It covers the balance shown, the price
 * of what is picked, the refusal to pay with nothing picked, and a gateway result that credits the
 * balance. For the credit case the payment screen is not run; paid takes the intent the recharge
 * screen started and returns an OK result carrying payment details.
 */
package co.valmera.app.ui.tutor.smsrecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.FeeServerTest;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class SmsRechargeActivityTest extends FeeServerTest {

    /**
     * Reads the balance from the app's data manager, blocking for the first answer, so the check
     * does not depend on what the screen shows.
     */
    private static int smsLeft() {
        return ((ValmeraApplication) RuntimeEnvironment.getApplication()).getApplicationComponent()
                .getDataManager().getSmsDetails().blockingFirst().getData().getSmsLeft();
    }

    private SmsRechargeActivity open() {
        SmsRechargeActivity activity = Robolectric.buildActivity(SmsRechargeActivity.class).setup().get();
        idle();
        return activity;
    }

    /** What the gateway screen hands back, as CommonOnlinePayActivity answers a made payment. */
    private static void paid(SmsRechargeActivity activity, String paymentId, long amount, String units) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonOnlinePayActivity.class.getName(), started.getComponent().getClassName());
        // The units go back as a string under PARAM_ID, next to the payment id and the amount.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent()
                .putExtra("PARAM_RAZORPAY_ID", paymentId).putExtra("PARAM_AMOUNT", amount).putExtra("PARAM_ID", units));
        idle();
    }

    @Test
    public void showsTheBalanceAndPricesWhatIsPicked() {
        SmsRechargeActivity activity = open();

        assertEquals("120", text(activity, R.id.tv_sms_left));
        click(activity.findViewById(R.id.tv_min_sms));
        click(activity.findViewById(R.id.tv_min_sms_2x));
        // Both picks add up to 300 after the two clicks.
        assertEquals("300", text(activity, R.id.tv_total_sms));
        // 300 SMS at 0.25 each and 18% GST
        assertEquals("75", text(activity, R.id.tv_subtotal_sms));
        // The GST is 75 × 0.18 = 13.5.
        assertEquals("13.5", text(activity, R.id.tv_gst_sms));
        // The price is 75 + 13.5 = 88.5.
        assertEquals("88.5", text(activity, R.id.tv_price));
    }

    @Test
    public void nothingPickedIsRefusedBeforeTheGateway() {
        SmsRechargeActivity activity = open();

        click(activity.findViewById(R.id.btn_pay));

        // A null next start means no gateway screen was opened.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPaymentTheGatewayReportsMadeCreditsTheSmsOnce() {
        SmsRechargeActivity activity = open();
        click(activity.findViewById(R.id.tv_min_sms));
        click(activity.findViewById(R.id.btn_pay));

        paid(activity, "pay_1", 2950, "100");

        // The starting balance of 120 plus the 100 units reported back gives 220.
        assertEquals(220, smsLeft());
        assertEquals(activity.getString(R.string.sms_recharge_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theGatewaysStandInLeavesTheBalanceAsItWas() {
        ActivityController<CommonOnlinePayActivity> pay = Robolectric.buildActivity(CommonOnlinePayActivity.class,
                new Intent().putExtra("PARAM_AMOUNT", 2950L).putExtra("PARAM_ID", "100").putExtra("PARAM_ID_LABEL", "SMS Recharge"))
                .setup();
        idle();

        // Built on its own with an amount and units, the payment screen finishes cancelled. The
        // balance read afterwards is still the 120 it started with.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay.get()).getResultCode());
        assertEquals(120, smsLeft());
    }
}
