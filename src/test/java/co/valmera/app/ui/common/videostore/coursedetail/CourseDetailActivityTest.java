/*
 * Exercises the course detail screen for the rule's signed-in student: what it shows, buying
 * through the payment screen, refusing a short payment, sharing, and a malformed link. open()
 * attaches the detail class to whatever intent a test builds, whether it carries PARAM_COURSE_ID
 * or a store link. buy() taps purchase and returns the recorded request. Payment results go back
 * through receiveResult, and enrolments are then read from the server's storeEnrolments data.
 */
package co.valmera.app.ui.common.videostore.coursedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CourseDetailActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.student();

    /**
     * Only the class is set on the caller's intent, so its extras, action and data reach the
     * screen unchanged.
     */
    private static CourseDetailActivity open(Intent intent) {
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)).setup().get();
        SignedInServer.idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Read fresh on each call, so it includes enrolments made since the test began.
     */
    private JsonArray enrolments() {
        return server.server().data().getAsJsonArray("storeEnrolments");
    }

    /** The payment screen the buy button started (6009), run as the gateway leaves it. */
    private static ShadowActivity.IntentForResult buy(Activity activity) {
        activity.findViewById(R.id.btn_purchase).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6009, started.requestCode);
        return started;
    }

    @Test
    public void showsTheCourseWithItsBatchesAndOpensABatchsPreview() {
        CourseDetailActivity activity = open(new Intent().putExtra("PARAM_COURSE_ID", 701));

        assertEquals("Class 10 Maths", text(activity, R.id.tv_course_name));
        assertEquals("Lifetime", text(activity, R.id.tv_timings));
        assertEquals("899/-", text(activity, R.id.tv_final_price));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_purchase).getVisibility());
        RecyclerView batches = activity.findViewById(R.id.rv_batches);
        assertEquals(2, batches.getAdapter().getItemCount());

        // The batch list is measured and laid out at 1000 by 1600 so that a view holder exists for
        // the click.
        batches.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        batches.layout(0, 0, 1000, 1600);
        batches.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContentActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals("Geometry", preview.intent.getStringExtra("PARAM_TITLE"));
        // 89900 is the displayed 899 times 100.
        assertEquals(89900, preview.intent.getLongExtra("PARAM_AMOUNT", 0));
    }

    @Test
    public void theGatewayLeavesItUnboughtUntilAPaymentIsMadeThenTheServerEnrolsTheStudent() {
        CourseDetailActivity activity = open(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://valmera.co/store/course/701")));
        ShadowActivity.IntentForResult started = buy(activity);
        // The payment screen is built from the exact intent the buy tap recorded, so it gets the
        // extras the detail screen sent.
        CommonOnlinePayActivity payment = Robolectric.buildActivity(CommonOnlinePayActivity.class, started.intent).setup().get();

        // Until a payment arrives, the result stays cancelled and the server holds no enrolment.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertEquals(0, enrolments().size());

        // The success callback sets the payment screen's result. That result code and intent are
        // then passed to the detail screen as if the payment screen had finished.
        payment.onPaymentSuccess("pay_course_1");
        shadowOf(activity).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        SignedInServer.idle();

        JsonObject enrolment = enrolments().get(0).getAsJsonObject();
        assertEquals(201, enrolment.get("userId").getAsInt());
        assertEquals(701, enrolment.get("courseId").getAsInt());
        // After enrolling, the detail screen starts a new copy of itself flagged as purchased.
        // Opening that intent shows the payment summary in place of the purchase bar.
        Intent relaunched = shadowOf(activity).getNextStartedActivity();
        assertTrue(relaunched.getBooleanExtra("PARAM_COURSE_PURCHASED", false));
        CourseDetailActivity bought = open(relaunched);
        assertEquals(View.GONE, bought.findViewById(R.id.ll_purchase).getVisibility());
        assertEquals(View.VISIBLE, bought.findViewById(R.id.ll_payment_summary).getVisibility());
    }

    @Test
    public void aPaymentForLessThanThePriceIsRefused() {
        CourseDetailActivity activity = open(new Intent().putExtra("PARAM_COURSE_ID", 702));

        // An OK result claiming 100 for course 702 is returned directly, without a payment screen.
        // The screen shows the mismatch message and no enrolment is made.
        shadowOf(activity).receiveResult(buy(activity).intent, Activity.RESULT_OK, new Intent()
                .putExtra("PARAM_RAZORPAY_ID", "pay_short").putExtra("PARAM_AMOUNT", 100L));
        SignedInServer.idle();

        assertEquals("The amount paid does not match the course's price", text(activity, R.id.tv_no_connection_msg));
        assertEquals(0, enrolments().size());
    }

    @Test
    public void aCourseIsSharedByTheLinkThatOpensIt() {
        CourseDetailActivity activity = open(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://valmera.co/store/course/701")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_share_course).getVisibility());

        activity.findViewById(R.id.ll_share_course).performClick();
        // The share tap starts a chooser, and the send intent wrapped in EXTRA_INTENT carries the
        // same link that opened the screen.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://valmera.co/store/course/701", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aStoreLinkWithoutACourseNumberClosesTheScreen() {
        // The last path segment must be a course number; "algebra" makes the screen finish during
        // setup.
        CourseDetailActivity activity = open(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://valmera.co/store/course/algebra")));
        assertTrue(activity.isFinishing());
    }
}
