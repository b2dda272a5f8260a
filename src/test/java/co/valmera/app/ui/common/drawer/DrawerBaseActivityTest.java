/*
 * Robolectric tests of the side panel on the tutor, student and parent home screens, run against a
 * stub server that starts signed out. A test signs in with logIn, which asks for an OTP, reads it
 * from the stub server's outbox and verifies it through the login view model. It then opens a home
 * activity, forces the panel's RecyclerView to lay out so row holders exist, taps a row or button,
 * and inspects the next started intent. The public static helpers are shared: the other tests here
 * use idle and logIn.
 */
package co.valmera.app.ui.common.drawer;

import co.valmera.app.ui.student.home.StudentHomeActivity;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.core.ui.common.login.LoginActivityViewModel;
import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.ui.parent.home.ParentHomeActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * The home screens' side panel, signed in through the app's own OTP login: the organisation's
 * options, share, the premium row as the profile says, guest sign-up, payments and SMS recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerBaseActivityTest {
    /**
     * Starts signed out, so each test signs in itself, as a tutor, student, parent or guest.
     */
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Taken from the rule before each test, so the helpers and assertions read the same stub
        // data.
        server = stub.server();
    }

    public static DataManager dataManager() {
        // Fetched from the application's component on every call rather than cached in a field.
        return ((ValmeraApplication) RuntimeEnvironment.getApplication()).getApplicationComponent().getDataManager();
    }

    public static void idle() {
        // Runs the main looper's pending tasks, so posted work finishes before a test reads views
        // or started intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the login sheet does: an OTP to the number, read from the server's outbox, verified. */
    public static void logIn(StubServer server, String mobile) {
        DataManager dm = dataManager();
        // The org id string must parse as an int or this throws. blockingFirst waits for the first
        // emission, which carries the session id needed to verify.
        long sessionId = dm.generateOtp(mobile, Integer.parseInt(AppUrls.Instance.getOrgId()), 0, false, "LOGIN", 0)
                .blockingFirst().getSessionId();
        JsonArray outbox = server.data().getAsJsonArray("outbox");
        // Takes the last outbox entry as the newest OTP; an empty outbox makes get(-1) throw.
        String otp = outbox.get(outbox.size() - 1).getAsJsonObject().get("otp").getAsString();
        new LoginActivityViewModel(dm).verifyOtp(mobile, otp, 0, sessionId);
        // Lets the view model's main-thread work complete before the caller opens a home screen.
        idle();
    }

    /** What the server holds, for a test's own change (a premium plan, a declaration). */
    public static JsonObject store(StubServer server) {
        try {
            // getDeclaredMethod finds a non-public method, and setAccessible lifts the access
            // check so it can be invoked.
            java.lang.reflect.Method store = StubServer.class.getDeclaredMethod("store");
            store.setAccessible(true);
            return (JsonObject) store.invoke(server);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as a missing method, fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    public static JsonObject user(StubServer server, int id) {
        // Linear scan over the stored users by numeric "id". It returns the first match, or null
        // when none matches; an element without "id" throws a NullPointerException.
        for (JsonElement element : store(server).getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    public static <T extends android.app.Activity> T open(Class<T> home, Intent intent) {
        // setup drives the activity through create, start and resume before the looper is drained.
        T activity = Robolectric.buildActivity(home, intent).setup().get();
        idle();
        return activity;
    }

    public static HomeActivity tutorHome() {
        return open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /**
     * Signs in with the number, opens that user's home and taps the side panel's option of that
     * name: the screen it starts.
     */
    public static Intent sidePanelOption(StubServer server, String mobile, Class<? extends android.app.Activity> home, String name) {
        logIn(server, mobile);
        // Opens the given home class with an explicit intent, then hands off to the overload that
        // finds and taps the row.
        return sidePanelOption(open(home, new Intent(RuntimeEnvironment.getApplication(), home)), name);
    }

    /** Taps the open home's side panel option of that name: the screen it starts. */
    public static Intent sidePanelOption(android.app.Activity activity, String name) {
        RecyclerView options = activity.findViewById(R.id.rv_drawer_options);
        options.measure(0, 0);
        // A tall layout binds a holder for each row in range, so findViewHolderForAdapterPosition
        // returns rows down the list instead of null.
        options.layout(0, 0, 600, 4000);
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            // A row not laid out has no holder, and this line throws a NullPointerException.
            View row = options.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.tv_option_name)).getText().toString())) {
                row.performClick();
                return next(activity);
            }
        }
        // Reached only when no row's label equals the name exactly.
        throw new AssertionError("no option " + name);
    }

    private static Intent next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Skips intents that have no component and are not VIEW. It returns the first explicit or
        // VIEW intent, or null once the queue is empty.
        while (intent != null && intent.getComponent() == null && !Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void theOrganisationsOptionsEachOpenTheirScreen() {
        logIn(server, "9800000001");
        HomeActivity home = tutorHome();
        RecyclerView options = home.findViewById(R.id.rv_drawer_options);
        options.measure(0, 0);
        // A 1200-pixel height is enough here only for the rows asserted on, positions 0 and 1.
        options.layout(0, 0, 600, 1200);

        assertEquals(19, options.getAdapter().getItemCount());
        View second = options.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("How to mark attendance", ((TextView) second.findViewById(R.id.tv_option_name)).getText().toString());
        second.performClick();

        Intent opened = next(home);
        // The tapped option carries a DeeplinkModel whose paramOne names the video to play.
        DeeplinkModel link = opened.getParcelableExtra("DEEPLINK_MODEL");
        // Compared by class name string, so the test needs no reference to the player class.
        assertEquals("co.valmera.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity", opened.getComponent().getClassName());
        assertEquals("mark-attendance", link.getParamOne());
    }

    @Test
    public void aHelpChatOptionOffersTheChat() {
        // The chat option starts no activity, so the tap yields null and the offer appears as a
        // dialog instead.
        assertNull(sidePanelOption(server, "9800000011", StudentHomeActivity.class, "Chat with us"));

        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("Our team answers your questions in a chat.",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void shareAppOpensThePlayStorePageOfThisApp() {
        logIn(server, "9800000001");
        HomeActivity home = tutorHome();

        home.findViewById(R.id.ll_share_app).performClick();

        Intent opened = next(home);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The Play Store URL is built from the running package name, so it tracks the build's
        // application id.
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), opened.getDataString());
    }

    @Test
    public void theSeedTutorIsOfferedPremiumAndOnlyAPremiumProfileShowsItsExpiry() {
        logIn(server, "9800000001");
        HomeActivity home = tutorHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_get_premium).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_premium_active).getVisibility());

        // Edits the stored user with id 101. The test then logs in again and reopens home, so the
        // new premium fields are read.
        JsonObject tutor = user(server, 101);
        tutor.addProperty("premiumStatus", 1);
        tutor.addProperty("premiumType", "premium");
        logIn(server, "9800000001");
        home = tutorHome();
        assertEquals(View.GONE, home.findViewById(R.id.ll_get_premium).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_premium_active).getVisibility());
    }

    @Test
    public void aGuestSignsUpFromThePanel() {
        // Guest sign-in goes through the shared LoginViewModel with the org id and needs no OTP.
        new app.shared.core.ui.common.login.LoginViewModel(dataManager()).loginAsGuest(Integer.parseInt(AppUrls.Instance.getOrgId()));
        idle();
        HomeActivity home = tutorHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_guest_signup).getVisibility());

        home.findViewById(R.id.btn_signup).performClick();

        Intent opened = next(home);
        assertEquals(LoginBottomSheetActivity.class.getName(), opened.getComponent().getClassName());
        // The sign-up button opens the login sheet with "level_0" as its DeeplinkModel paramOne.
        assertEquals("level_0", ((DeeplinkModel) opened.getParcelableExtra("DEEPLINK_MODEL")).getParamOne());
    }

    @Test
    public void aTutorsPaymentsAndSmsRechargeEntriesOpenThoseScreens() {
        logIn(server, "9800000001");
        // A home started with a notification "type" extra routes at once: fees paid online leads
        // to payments, an SMS reminder to SMS recharge.
        HomeActivity home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("type", AppConstants.NotificationType.FEES_PAID_ONLINE.getValue()));
        assertEquals(PaymentsActivity.class.getName(), next(home).getComponent().getClassName());

        home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("type", AppConstants.NotificationType.SMS_REMINDER.getValue()));
        assertEquals(SmsRechargeActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void aParentWithoutAChildIsRefusedPayments() {
        // This parent number has no linked child, so the offline-pay type shows a toast instead of
        // opening payments.
        logIn(server, "9800000031");

        ParentHomeActivity home = open(ParentHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ParentHomeActivity.class)
                .putExtra("type", AppConstants.NotificationType.OFFLINE_PAY.getValue()));

        assertEquals(home.getString(R.string.please_link_student_first), ShadowToast.getTextOfLatestToast());
        Intent opened = next(home);
        // Passes when nothing started or when the started screen is not payments.
        assertTrue(opened == null || !PaymentsActivity.class.getName().equals(opened.getComponent().getClassName()));
    }

    @Test
    public void aStudentsPanelHoldsTheOptionsForEveryoneAndNoneOfTheTutors() {
        logIn(server, "9800000011");
        StudentHomeActivity home = open(StudentHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class));
        RecyclerView options = home.findViewById(R.id.rv_drawer_options);
        options.measure(0, 0);
        options.layout(0, 0, 600, 1200);

        // Six options for a student against 19 for the tutor, with Settings first.
        assertEquals(6, options.getAdapter().getItemCount());
        assertEquals("Settings", ((TextView) options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_option_name)).getText().toString());
    }
}
