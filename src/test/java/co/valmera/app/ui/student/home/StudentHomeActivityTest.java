/*
 * Robolectric tests for the student home after an OTP login against the stub server. They check
 * its bottom tabs, the course card's store page, paying for the card's course, and the home and
 * chats tabs. Payments go through a private helper that taps Buy now and a "Pay with" method, then
 * skips started intents that name no class. A second helper hands the payment screen's result back
 * to the home and reads the server page the home opens next. Server state is read from the stub's
 * "courseOrders" and "storeEnrolments" arrays.
 */
package co.valmera.app.ui.student.home;

import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity;
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivityTest;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import co.valmera.app.ui.common.aboutus.CommonRefreshWebViewActivity;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import java.net.URL;
import java.util.Scanner;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.ui.common.dynamic.DynamicFragmentFactoryTest;
import java.util.List;

import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment;
import co.valmera.stubs.server.StubServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The student's home, signed in through the OTP login: its tabs are the server's tabs for a student. */
@RunWith(RobolectricTestRunner.class)
public class StudentHomeActivityTest {
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;

    /**
     * Each test starts signed in as the student with this phone number; one test later signs in as
     * a second student.
     */
    @Before
    public void startServer() throws Exception {
        server = stub.server();
        DrawerBaseActivityTest.logIn(server, "9800000011");
    }

    @Test
    public void theHomeShowsTheStudentsTabsAndTheReportsTabOpensTheDashboard() {
        StudentHomeActivity activity = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // This student has five tabs, with Reports fourth, at index 3.
        Menu menu = activity.binding.bottomView.getMenu();
        assertEquals(5, menu.size());
        assertEquals("Home", menu.getItem(0).getTitle().toString());
        assertEquals("Reports", menu.getItem(3).getTitle().toString());

        // Selecting the Reports menu item moves the pager to page 3 once the looper is idle.
        activity.binding.bottomView.setSelectedItemId(menu.getItem(3).getItemId());
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.binding.viewPagerHome;
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void theCourseCardOpensTheCoursesStorePage() throws Exception {
        StudentHomeActivity activity = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.binding.stickyCardLayout.cardContainer.performClick();

        // Intents without a component are skipped until an explicit one comes up; if the queue
        // runs out, getNextStartedActivity returns null and the loop throws.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        while (opened.getComponent() == null) {
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(StoreCommonWebViewActivity.class.getName(), opened.getComponent().getClassName());
        StoreCommonWebViewActivity page = Robolectric.buildActivity(StoreCommonWebViewActivity.class, opened).setup().get();
        SignedInServer.idle();
        // The store page's address is read from the URL its web view last loaded.
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.url() + "store/web/courses/701", url);
        // the server's page for the course, whose first button opens its details
        assertEquals("{\"screen\":\"COURSE_DETAILS\",\"paramOne\":\"701\"}", StoreCommonWebViewActivityTest.pageLinks(url).get(0));
        // no Edit course nor Go live, which are the course's tutors'
        assertFalse(StoreCommonWebViewActivityTest.pageLinks(url).toString().contains("COURSE_EDIT"));
        // A Scanner with the "\\A" delimiter returns the whole response as one token, so the check
        // covers the full page text.
        assertFalse(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("OPEN_GO_LIVE"));
    }

    /** Taps the course card's Buy now and pays by card or UPI: the payment screen it starts. */
    public static Intent buyNow(StudentHomeActivity home) {
        Intent started = payWith(home, 0);
        assertEquals(CommonOnlinePayActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Taps the course card's Buy now and the "Pay with" sheet's method at that place: the screen it starts. */
    private static Intent payWith(StudentHomeActivity home, int method) {
        // Taps the card's call-to-action, idles so the bottom sheet shows, then taps the sheet row
        // at the given index; index 0 is card or UPI, index 1 the bank transfer in the test below.
        home.binding.stickyCardLayout.btnCardCta.performClick();
        SignedInServer.idle();
        ((LinearLayout) home.getSupportFragmentManager().findFragmentByTag("PaymentMethodBottomSheet").requireView()
                .findViewById(R.id.ll_home_page_items)).getChildAt(method).performClick();
        SignedInServer.idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        while (started.getComponent() == null) {
            started = shadowOf(home).getNextStartedActivity();
        }
        return started;
    }

    /** The payment's result handed to the home, and the text of the server's page it then opens. */
    private static String pageAfter(StudentHomeActivity home, Intent started, CommonOnlinePayActivity payment) throws Exception {
        // Delivers the payment screen's result code and data to the home as the result for the
        // started intent; the home then starts the page read below.
        shadowOf(home).receiveResult(started, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        return page(shadowOf(home).getNextStartedActivity());
    }

    private static String page(Intent opened) throws Exception {
        // Fetches the whole page named by the PARAM_URL extra.
        return new Scanner(new URL(opened.getStringExtra("PARAM_URL")).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void theCardsCourseIsPaidAtItsPriceInPaiseOnTheServersPagesAndTheCompletedOrderEnrolsTheStudentWhoIsNotSoldItAgain() throws Exception {
        StudentHomeActivity home = DrawerBaseActivityTest.open(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class));
        assertEquals("Class 10 Maths", home.binding.stickyCardLayout.tvCardTitle.getText().toString());
        Intent started = buyNow(home);
        CommonOnlinePayActivity payment = Robolectric.buildActivity(CommonOnlinePayActivity.class, started).setup().get();
        SignedInServer.idle();

        // The amount is read from the options last passed to Checkout. No payment callback has run
        // yet, so the result is RESULT_CANCELED and the order stays CREATED.
        assertEquals(89900, Checkout.getLastOptions().getLong("amount"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertTrue(pageAfter(home, started, payment).contains("The payment failed: order ORD1 is not paid"));
        JsonObject order = server.data().getAsJsonArray("courseOrders").get(0).getAsJsonObject();
        assertEquals("CREATED", order.get("status").getAsString());

        // Calling onPaymentSuccess directly drives the success path; the same started intent is
        // reused to carry the new result to the home.
        payment.onPaymentSuccess("pay_card_1");
        assertTrue(pageAfter(home, started, payment).contains("Payment received"));
        order = server.data().getAsJsonArray("courseOrders").get(0).getAsJsonObject();
        assertEquals("PAID", order.get("status").getAsString());
        JsonObject enrolment = server.data().getAsJsonArray("storeEnrolments").get(0).getAsJsonObject();
        // The JSON numbers print without quotes, so the pair reads as user id and course id.
        assertEquals("201 701", enrolment.get("userId") + " " + enrolment.get("courseId"));

        // Once the student is enrolled, paying again creates no second order.
        payWith(home, 0);
        assertEquals(1, server.data().getAsJsonArray("courseOrders").size());
        // After a fresh login the reopened home hides the course card.
        DrawerBaseActivityTest.logIn(server, "9800000011");
        home = DrawerBaseActivityTest.open(StudentHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class));
        assertEquals(View.GONE, home.binding.stickyCardLayout.cardContainer.getVisibility());
    }

    @Test
    public void aBankTransferOpensTheOrdersPageWhereTheOrderStaysUnpaid() throws Exception {
        // Method 1 on the sheet opens the orders page instead of the payment screen.
        Intent opened = payWith(DrawerBaseActivityTest.open(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)), 1);

        assertEquals(CommonRefreshWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(page(opened).contains("The payment failed: order ORD1 is not paid"));
        assertEquals("CREATED", server.data().getAsJsonArray("courseOrders").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void theHomeTabHoldsTheStudentsRowsAndNoneOfTheTutors() {
        StudentHomeActivity activity = DrawerBaseActivityTest.open(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class));

        // The home tab's rows, read in order from ll_home_page_items.
        assertEquals(List.of("Your batches", "Timetable", "Courses in the store", "Free videos and notes"),
                DynamicFragmentFactoryTest.Companion.texts(activity.findViewById(R.id.ll_home_page_items)));
    }

    @Test
    public void theSecondStudentsHomeHasNoGrowTabWithNoRowsForStudents() {
        // The second student's home has three tabs, and none of them has the GROW tab's id.
        DrawerBaseActivityTest.logIn(server, "9800000012");
        StudentHomeActivity activity = DrawerBaseActivityTest.open(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class));

        assertEquals(3, activity.binding.bottomView.getMenu().size());
        assertNull(activity.binding.bottomView.getMenu().findItem(AppConstants.TabScreen.GROW.getValue()));
    }

    @Test
    public void theChatsTabListsTheStudentsConversations() {
        StudentHomeActivity activity = DrawerBaseActivityTest.open(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class));

        // A tab is selected by its TabScreen value, which serves as the menu item id.
        activity.binding.bottomView.setSelectedItemId(AppConstants.TabScreen.CHATS.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_conversations)).getAdapter().getItemCount());
    }
}
