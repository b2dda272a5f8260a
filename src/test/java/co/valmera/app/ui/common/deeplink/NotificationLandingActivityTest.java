/*
 * Robolectric tests that hand NotificationLandingActivity a JSON payload in the
 * "param_json_object" extra and check the screen it starts. A payload with a deep link, an in-app
 * page or an external URL goes there. Any other payload, including one that is not JSON, lands on
 * the signed-in user's home, or on login without a session. The tap helper builds the activity,
 * drains the main looper with the drawer test's idle, and returns the next started intent.
 */
package co.valmera.app.ui.common.deeplink;

import static co.valmera.app.ui.common.drawer.DrawerBaseActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.pickcontact.PickContactActivity;
import co.valmera.app.ui.student.home.StudentHomeActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tapped notification lands where its payload says, else on the user's home.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationLandingActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.tutor();

    private static Intent tap(String payload) {
        NotificationLandingActivity activity = Robolectric.buildActivity(NotificationLandingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationLandingActivity.class)
                        .putExtra("param_json_object", payload)).setup().get();
        // Lets deferred main-thread work run, so the routing decision has been made before the
        // intent is read.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aPushOpensItsLinkItsPageOrTheBrowser() {
        // The "deeplink" field is itself a JSON string, escaped twice inside the payload. With
        // openLinkExternally at -1 it routes by its "screen" value to the contact picker.
        Intent link = tap("{\"type\":\"new_push\",\"openLinkExternally\":-1,\"deeplink\":\"{\\\"screen\\\":\\\"UTIL_CONTACTS\\\"}\"}");
        assertEquals(PickContactActivity.class.getName(), link.getComponent().getClassName());

        // With openLinkExternally at 0, the openUrl is shown in the in-app web view and passed in
        // PARAM_URL.
        Intent page = tap("{\"type\":\"new_push\",\"openLinkExternally\":0,\"openUrl\":\"https://app.valmera.test/offer\"}");
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.valmera.test/offer", page.getStringExtra("PARAM_URL"));

        // With openLinkExternally at 1, the URL goes out as a plain VIEW intent, so only its
        // action and data are checked.
        Intent browser = tap("{\"type\":\"new_push\",\"openLinkExternally\":1,\"openUrl\":\"https://app.valmera.test/offer\"}");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app.valmera.test/offer", browser.getDataString());
    }

    @Test
    public void withoutALinkItLandsOnTheUsersHomeOrLogin() {
        // A payload with no link opens the tutor home, and the payload's "type" is forwarded as
        // the "type" extra.
        Intent tutorHome = tap("{\"type\":\"class_feedback\"}");
        assertEquals(HomeActivity.class.getName(), tutorHome.getComponent().getClassName());
        assertEquals("class_feedback", tutorHome.getStringExtra("type"));

        server.signIn("student", AppConstants.UserType2.STUDENT);
        // An unparsable payload still lands on home, here the student home after the student
        // sign-in.
        assertEquals(StudentHomeActivity.class.getName(), tap("not json").getComponent().getClassName());

        server.dataManager().clearSession();
        // An empty object with the session cleared falls back to the login landing.
        assertEquals(LoginLandingActivity.class.getName(), tap("{}").getComponent().getClassName());
    }
}
