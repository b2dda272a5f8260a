/*
 * Robolectric tests for a course's content screen, run against a stub server signed in as a
 * student. They cover folders and locked files, a download through WorkManager, coupon checks,
 * buying outright or in instalments, free courses and the download receiver. open builds the
 * screen, top takes the last fragment as the current page, and item lays out that page's list so
 * rows can be read. click idles after each tap so server replies are handled before the next
 * assertion.
 */
package co.valmera.app.ui.common.videostore.batchdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.coupon.CouponCreateModel;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity;
import core.app.main.ui.common.videostore.batchdetail.installment.InstallmentAlertSheet;
import co.valmera.app.utils.FileUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class ContentActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.student();

    /**
     * Starts at folder -1 with the given price and course id, then idles; it is public so other
     * tests can reuse it.
     */
    public static ContentActivity open(int courseId, long amount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("PARAM_FOLDER_ID", -1)
                .putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_COURSE_ID", courseId);
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        SignedInServer.idle();
        return activity;
    }

    /** The view of the fragment on top of the content stack. */
    public static View top(ContentActivity activity) {
        // Takes the last fragment added as the visible page, so at least one fragment must exist
        // or the index becomes -1.
        java.util.List<androidx.fragment.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    /**
     * Lays out the current page's list at exactly 1000 by 1600 pixels so the row at that position
     * is bound and not null.
     */
    private static View item(ContentActivity activity, int position) {
        RecyclerView list = top(activity).findViewById(R.id.rv_contents);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View item) {
        return ((TextView) item.findViewById(R.id.tv_content_name)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        SignedInServer.idle();
    }

    @Test
    public void foldersOpenInTurnALockedFileIsRefusedAndAFreeOneDownloadsToTheOfflineList() throws Exception {
        ContentActivity activity = open(701, 89900);
        assertEquals("Chapter 1: Numbers", name(item(activity, 0)));

        // Opening the folder pushes a new page whose rows replace the chapter list.
        click(item(activity, 0));
        assertEquals("Numbers test paper.pdf", name(item(activity, 1)));
        assertEquals(View.VISIBLE, item(activity, 1).findViewById(R.id.iv_content_locked).getVisibility());
        click(item(activity, 1));
        assertEquals("Buy the course to open this", ShadowToast.getTextOfLatestToast());

        click(item(activity, 0));
        assertEquals("Numbers notes.pdf", ((TextView) top(activity).findViewById(R.id.tv_content_title)).getText().toString());
        Context context = RuntimeEnvironment.getApplication();
        // Gives the shadow connectivity manager an active network with internet and validated
        // capabilities, so the download sees a usable connection.
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        click(top(activity).findViewById(R.id.btn_download_content));

        // The worker runs on WorkManager's own thread and hears from the download on the main one.
        WorkManager workManager = WorkManager.getInstance(context);
        // Polls at most 150 times with 20 ms sleeps, about 3 s in all, and idles the main looper
        // each round. If the work never finishes, the state check below fails.
        for (int i = 0; i < 150 && !workManager.getWorkInfosForUniqueWork("Numbers notes.pdf").get().get(0).getState().isFinished(); i++) {
            Thread.sleep(20);
            SignedInServer.idle();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfosForUniqueWork("Numbers notes.pdf").get().get(0).getState());
        File file = new File(FileUtils.getDownloadDirectory(context), "Numbers notes.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Real numbers: notes"));
        // The finished download must also appear first in the application's download tracker.
        assertEquals("Numbers notes.pdf", ((ValmeraApplication) context).getDownloadTracker().getItems().get(0).getTitle());
    }

    @Test
    public void anInvalidCouponIsRefusedAndAValidOneIsApplied() {
        ContentActivity activity = open(701, 89900);
        EditText code = top(activity).findViewById(R.id.et_coupon_code);
        TextView status = top(activity).findViewById(R.id.tv_coupon_status);

        code.setText("NOPE");
        click(top(activity).findViewById(R.id.btn_apply_coupon));
        assertEquals("This coupon is not valid", status.getText().toString());

        code.setText("WELCOME10");
        click(top(activity).findViewById(R.id.btn_apply_coupon));
        assertEquals("Coupon applied", status.getText().toString());
        // Index 1 is the redemption this apply adds after the one already held, since the refusal
        // test below still counts one.
        assertEquals("[701]", server.server().data().getAsJsonArray("couponRedemptions").get(1).getAsJsonObject().get("courseIds").toString());
    }

    /** A tutor's coupon: 10% off from the start given, for all or the courses and students named. */
    private void tutorsCoupon(String code, long start, String courses, String students) {
        server.signIn("tutor", AppConstants.UserType2.TUTOR);
        // Gson's fromJson reads this lenient text with unquoted keys and single quotes. A null
        // students value makes the coupon PUBLIC for all students, and a null courses value makes
        // it valid for all courses; otherwise a CHECK filter names the given id.
        CouponCreateModel coupon = new Gson().fromJson("{name: 'Offer', code: '" + code + "', couponType: '"
                + (students == null ? "PUBLIC" : "PRIVATE") + "', applicableToAllStudents: " + (students == null)
                + ", applicableToAllCourses: " + (courses == null) + ", totalLimit: 10, userLimit: 1, visible: true,"
                + " discountType: 'PERCENTAGE', creditMode: 'DISCOUNT', amount: 10, maxAmount: -1, startDateTime: '" + start + "',"
                + " endDateTime: '-1', minimumCartValueAllowed: 1, active: true"
                + (courses == null ? "" : ", appliedFiltersCourses: [{event: 'CHECK', data: '" + courses + "'}]")
                + (students == null ? "" : ", appliedFiltersUsers: [{event: 'CHECK', data: '" + students + "'}]") + "}", CouponCreateModel.class);
        // Created while signed in as the tutor and waited on with blockingFirst, then the student
        // is signed back in before any screen opens.
        server.dataManager().createCoupon(coupon).blockingFirst();
        server.signIn("student", AppConstants.UserType2.STUDENT);
    }

    @Test
    public void aCouponIsRefusedBeforeItStartsForOthersStudentsOrCoursesAndUnderItsMinimum() {
        // 86400000 ms is one day, so this coupon has not started yet.
        tutorsCoupon("LATER10", System.currentTimeMillis() + 86400000L, null, null);
        tutorsCoupon("RANK10", 1765000000000L, null, "22");
        tutorsCoupon("SCIENCE10", 1765000000000L, "702", null);
        ContentActivity activity = open(701, 89900);
        TextView status = top(activity).findViewById(R.id.tv_coupon_status);
        String[][] cases = {{"LATER10", "This coupon is not valid now"}, {"RANK10", "This coupon is not valid"},
                {"SCIENCE10", "This coupon is not valid for these courses"}, {"DIWALI500", "The order is below this coupon's minimum value"}};
        for (String[] refused : cases) {
            ((EditText) top(activity).findViewById(R.id.et_coupon_code)).setText(refused[0]);
            click(top(activity).findViewById(R.id.btn_apply_coupon));
            assertEquals(refused[1], status.getText().toString());
        }
        // None of the four refusals recorded a redemption.
        assertEquals(1, server.server().data().getAsJsonArray("couponRedemptions").size());
    }

    @Test
    public void aCouponAppliedTakesItsDiscountOffWhatTheOrderAndTheGatewayCharge() {
        ContentActivity activity = open(701, 89900);
        ((EditText) top(activity).findViewById(R.id.et_coupon_code)).setText("WELCOME10");
        click(top(activity).findViewById(R.id.btn_apply_coupon));
        click(top(activity).findViewById(R.id.btn_buy_course));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A 10% coupon on 89900 takes off 8990, leaving 80910, and the gateway intent and the
        // server order must both carry this amount.
        assertEquals(80910, started.intent.getLongExtra("PARAM_AMOUNT", 0));
        JsonObject order = server.server().data().getAsJsonArray("courseOrders").get(0).getAsJsonObject();
        assertEquals(80910, order.get("amount").getAsLong());

        CommonOnlinePayActivity payment = Robolectric.buildActivity(CommonOnlinePayActivity.class, started.intent).setup().get();
        payment.onPaymentSuccess("pay_content_2");
        shadowOf(activity).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        SignedInServer.idle();
        assertEquals("PAID", server.server().data().getAsJsonArray("courseOrders").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void buyingLeavesTheCourseUnpaidUntilAPaymentIsMadeThenTheServerEnrolsTheStudent() {
        ContentActivity activity = open(701, 89900);
        click(top(activity).findViewById(R.id.btn_buy_course));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommonOnlinePayActivity.class.getName(), started.intent.getComponent().getClassName());
        CommonOnlinePayActivity payment = Robolectric.buildActivity(CommonOnlinePayActivity.class, started.intent).setup().get();
        JsonObject order = server.server().data().getAsJsonArray("courseOrders").get(0).getAsJsonObject();

        // Before any payment the gateway screen's result is still cancelled, and the order stays
        // CREATED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertEquals("CREATED", order.get("status").getAsString());

        payment.onPaymentSuccess("pay_content_1");
        shadowOf(activity).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        SignedInServer.idle();

        assertEquals("PAID", server.server().data().getAsJsonArray("courseOrders").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A fresh screen for the same course shows files unlocked and no buy bar after payment.
        ContentActivity bought = open(701, 89900);
        click(item(bought, 0));
        assertEquals(View.GONE, item(bought, 1).findViewById(R.id.iv_content_locked).getVisibility());
        assertEquals(View.GONE, top(bought).findViewById(R.id.ll_buy_course).getVisibility());
    }

    @Test
    public void aCourseBoughtInInstalmentsAsksForItsNextPartWhichTheGatewayLeavesUnpaidUntilAPaymentIsMade() {
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("PARAM_COURSE_ID", 702)).setup().get();
        SignedInServer.idle();
        RecyclerView batches = detail.findViewById(R.id.rv_batches);
        // The batch list is laid out by hand at 1000 by 1600 so its first row can be tapped.
        batches.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        batches.layout(0, 0, 1000, 1600);
        batches.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Kept as a controller so the screen can be recreated while the instalment alert is
        // showing.
        org.robolectric.android.controller.ActivityController<ContentActivity> screen = Robolectric.buildActivity(ContentActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup();
        SignedInServer.idle();
        // Turned while the alert shows, the page shows it once more, and only once.
        screen.recreate();
        SignedInServer.idle();
        ContentActivity activity = screen.get();
        // Exactly one alert sheet after recreation, so the restored sheet and a newly shown one
        // must not both exist.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof InstallmentAlertSheet).count());

        View sheet = ((InstallmentAlertSheet) activity.getSupportFragmentManager().findFragmentByTag("PaymentInstallmentBottomSheet")).getView();
        assertEquals("Instalment 2 is due", ((TextView) sheet.findViewById(R.id.tv_installment_title)).getText().toString());
        click(sheet.findViewById(R.id.btn_pay_installment));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        CommonOnlinePayActivity payment = Robolectric.buildActivity(CommonOnlinePayActivity.class, started.intent).setup().get();
        JsonObject order = server.server().data().getAsJsonArray("courseOrders").get(0).getAsJsonObject();
        // The order is for the next part: amount 75000 against instalment 31.
        assertEquals(75000, order.get("amount").getAsLong());
        assertEquals(31, order.get("installmentId").getAsInt());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());

        payment.onPaymentSuccess("pay_part_2");
        shadowOf(activity).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        SignedInServer.idle();

        // Paying part 2 marks parts 1 and 2 paid, and the server then enrols the student in course
        // 702.
        assertEquals("[1,2]", server.server().data().getAsJsonArray("storeInstallmentPlans").get(0).getAsJsonObject().get("paid").toString());
        assertEquals(702, server.server().data().getAsJsonArray("storeEnrolments").get(0).getAsJsonObject().get("courseId").getAsInt());
    }

    @Test
    public void aFreeCoursesFilesOpenWithoutBuying() {
        // A price of 0 hides the buy bar, and files open without a purchase.
        ContentActivity activity = open(703, 0);

        assertEquals(View.GONE, top(activity).findViewById(R.id.ll_buy_course).getVisibility());
        click(item(activity, 0));
        assertEquals("Lesson 1.pdf", ((TextView) top(activity).findViewById(R.id.tv_content_title)).getText().toString());
    }

    @Test
    public void cancellingADownloadTakesItsNotificationAway() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 112 directly, so the receiver alone is tested without a real
        // download.
        manager.notify(112, new androidx.core.app.NotificationCompat.Builder(context, "downloads").setSmallIcon(R.drawable.ic_download).build());

        new FileDownloadWorker.ZIPFileReceiver().onReceive(context, new Intent().putExtra("NOTIFICATION_ID", 112));

        assertEquals(0, shadowOf(manager).size());
    }
}
