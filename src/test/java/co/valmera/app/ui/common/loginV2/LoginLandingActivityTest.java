/*
 * Robolectric tests that open the login landing screen with different starting intents and check
 * which screen it starts next. A JUnit rule built by SignedInServer.signedOut() supplies the stub
 * server. Tests that need a user sign one in through the shared login helper before opening the
 * screen. open builds the activity through setup and then drains the main looper, so work posted
 * during creation has run before any assertion. nextScreen skips started intents that have no
 * component, so assertions see the first explicit screen launch. Tests that check server effects
 * read the stub server's JSON data before and after an action.
 */
package co.valmera.app.ui.common.loginV2;

import co.valmera.app.ui.tutor.grow.common.MarketingCollateralActivity;
import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonArray;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The login screen: a signed-in user goes to the home of their type with the tab the intent or
 * App Link names; a returning user continues with the saved contact or switches account; a
 * visitor explores as a guest when the organisation allows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginLandingActivityTest {
    /**
     * JUnit creates a new rule for each test, so no stub state carries over from one test to the
     * next.
     */
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = stub.server();
    }

    /**
     * Casts the Robolectric application to ValmeraApplication, so the test manifest must use that
     * application class. Tests use the DataManager to seed or read saved login state without going
     * through the UI.
     */
    private static DataManager dataManager() {
        return ((ValmeraApplication) RuntimeEnvironment.getApplication()).getApplicationComponent().getDataManager();
    }

    private void logIn(String mobile) {
        DrawerBaseActivityTest.logIn(server, mobile);
    }

    /** The next screen started, past the phone-number hint picker the screen asks for on its way. */
    private static Intent nextScreen(LoginLandingActivity activity) {
        // Robolectric queues every started intent and hands them back one at a time. An intent
        // with no component, which is an implicit request, is dropped and the next one taken.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The null check ends the loop when the queue is empty, and the method then returns null.
        // Callers dereference the result at once, so a screen that never starts anything fails
        // there with a NullPointerException.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    private static LoginLandingActivity open(Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the activity visible. The idle
        // afterwards runs tasks posted to the main looper during those callbacks, so any hand-off
        // has been queued before the test reads it.
        LoginLandingActivity activity = Robolectric.buildActivity(LoginLandingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aSignedInStudentGoesToTheStudentHomeWithTheTabAsked() {
        // The mobile number chooses which seeded user signs in. The assertions here and below
        // expect this number to land on the student home and 9800000001 to land on the tutor home.
        logIn("9800000011");

        LoginLandingActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), LoginLandingActivity.class)
                .putExtra("PARAM_TAB_NAME", "SCREEN_CHATS"));

        Intent home = nextScreen(activity);
        assertEquals(StudentHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("SCREEN_CHATS", home.getStringExtra("PARAM_TAB_NAME"));
        // The landing screen has to finish after it hands off, so that backing out of the home
        // does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppLinkToTheTimetableOpensThatTabOfTheTutorsHome() {
        logIn("9800000001");

        // This intent names no component, only ACTION_VIEW and a link path, the way the system
        // delivers an App Link. The path's last segment picks the timetable tab.
        LoginLandingActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://valmera.test/app/timetable")));

        Intent home = nextScreen(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("SCREEN_TIMETABLE", home.getStringExtra("PARAM_TAB_NAME"));
    }

    @Test
    public void anAppLinkToTheBrowserOpensItsAddressOutsideTheApp() {
        logIn("9800000001");
        // The browser target travels as the last path segment, Base64-encoded. NO_WRAP keeps the
        // encoded text on one line, because a line break would break the URI.
        String address = android.util.Base64.encodeToString("https://valmera.test/offers".getBytes(), android.util.Base64.NO_WRAP);

        LoginLandingActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://valmera.test/app/browser/" + address)));

        // Other intents may be started before the browser one, so the queue is read until an
        // ACTION_VIEW intent appears. Unlike nextScreen, an empty queue makes opened null and
        // fails at getAction().
        Intent opened = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(opened.getAction())) {
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("https://valmera.test/offers", opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReturningUserContinuesWithTheSavedNumberOrSwitchesAccount() {
        // Only the saved login mobile is seeded, with no sign-in, so the screen opens in its
        // returning-user state and offers to continue with that number.
        dataManager().setLoginMobile("9800000011");
        LoginLandingActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), LoginLandingActivity.class));

        TextView continueButton = activity.findViewById(R.id.continue_button);
        assertEquals(activity.getString(R.string.continue_with_lastSavedNumberOrEmail, "9800000011"), continueButton.getText().toString());
        continueButton.performClick();
        Intent sheet = nextScreen(activity);
        assertEquals(LoginBottomSheetActivity.class.getName(), sheet.getComponent().getClassName());

        // Switching account must swap the continue button for the input layout, so the user can
        // type a different contact.
        activity.findViewById(R.id.switch_account_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_layout).getVisibility());
        assertEquals(View.GONE, continueButton.getVisibility());
    }

    @Test
    public void aVisitorExploresAsAGuestWhenTheOrganisationAllowsIt() {
        LoginLandingActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), LoginLandingActivity.class));
        // The count is read after the screen has opened and before the tap. The +1 below therefore
        // counts only the account that the guest tap creates.
        int users = server.data().getAsJsonArray("users").size();

        View guest = activity.findViewById(R.id.explore_as_guest_button);
        assertEquals(View.VISIBLE, guest.getVisibility());
        guest.performClick();
        // Idling lets the guest sign-up's posted work finish before the users array is counted
        // again.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(users + 1, server.data().getAsJsonArray("users").size());
        assertEquals(HomeActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    @Test
    public void aUserWhoChoosesEmailGetsTheOtpByEmailAndLogsIn() {
        // User 201 is given an email so that email can be chosen as the channel for the one-time
        // code.
        DrawerBaseActivityTest.user(server, 201).addProperty("email", "ravi.k@valmera.test");
        LoginBottomSheetActivity sheet = co.valmera.app.ui.common.signup.SignUpTest.sheetFromLogin(true);
        EditText field = sheet.findViewById(R.id.et_credentials);
        assertEquals("", field.getText().toString());

        Intent next = co.valmera.app.ui.common.signup.SignUpTest.afterOtp(server, sheet, "ravi.k@valmera.test");

        JsonArray outbox = server.data().getAsJsonArray("outbox");
        // The last outbox entry is the one this login produced, so its channel shows whether the
        // code went by email.
        assertEquals("email", outbox.get(outbox.size() - 1).getAsJsonObject().get("channel").getAsString());
        assertEquals(LoginLandingActivity.class.getName(), next.getComponent().getClassName());
        // After login, the stored user type must be the STUDENT value for this account.
        assertEquals(AppConstants.UserType2.STUDENT.getValue(), dataManager().getUserType());
    }

    @Test
    public void anAppLinkToThePostersOpensTheTutorsMarketingPostersOfItsCategory() {
        logIn("9800000001");

        // Poster links use a different host and path shape from the /app/ links above, and carry
        // the category as a query parameter.
        LoginLandingActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.valmera.test/valmera/posters?categoryId=2")));

        Intent posters = nextScreen(activity);
        assertEquals(MarketingCollateralActivity.class.getName(), posters.getComponent().getClassName());
        // The started intent is then used to build the posters screen itself. The category it
        // carries is checked through the list that screen loads: one poster for category 2 in the
        // stub data.
        MarketingCollateralActivity screen = Robolectric.buildActivity(MarketingCollateralActivity.class, posters).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.rv_posters)).getAdapter().getItemCount());
    }
}
