/*
 * Robolectric tests of the splash launcher against a signed-out stub server. One test checks that
 * a plain launch is refused with a toast and that the activity closes without starting another
 * screen. Two tests call the activity's presenter directly with the app id from AppUrls and see
 * what follows the config load. A fourth test sends an install-referrer broadcast to UtmReceiver.
 * Every activity test goes through launch(), which drains the main looper so that work posted
 * during creation has run before any assertion.
 */
package co.valmera.app.ui.common.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.valmera.app.R;
import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService;
import co.valmera.stubs.server.StubServer;
import core.app.shared.utils.LocalePrefs;

import org.junit.Before;
import co.valmera.app.tests.SignedInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


/**
 * The launcher refuses this build (its anti-cloning check stays in force); its other jobs run
 * behind the check, from the presenter's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class KSplashActivityTest {
    /**
     * Rule that supplies a stub backend with no user signed in; its server is taken in startServer
     * before each test body runs.
     */
    @Rule
    public final SignedInServer stub = SignedInServer.signedOut();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = stub.server();
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper
     * afterwards runs the tasks posted during startup, such as the toast and the finish checked in
     * the refusal test.
     */
    private static KSplashActivity launch() {
        KSplashActivity activity = Robolectric.buildActivity(KSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theLauncherRefusesACopyUnderAnotherPackageAndCloses() {
        KSplashActivity activity = launch();

        // A null result from getNextStartedActivity means no other screen was started after the
        // refusal.
        assertEquals(activity.getString(R.string.cloning_is_restricted), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void behindTheCheckTheOrganisationsSettingsAreKeptAndLoginOpens() {
        KSplashActivity activity = launch();

        // Calls the presenter directly, skipping the refused launch path; appId is held as a
        // string, so Integer.parseInt throws if it is not numeric.
        activity.presenter.loadAppConfig(Integer.parseInt(AppUrls.Instance.appId()), AppUrls.Instance.appKey());
        // Advances the looper clock by 1.5 seconds so that delayed posts run as well as pending
        // ones; a plain idle() would leave work scheduled after a delay still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // The stub organisation's settings are expected in LocalePrefs as language en and country
        // IN, with login as the next screen.
        LocalePrefs prefs = new LocalePrefs(activity);
        assertEquals("en", prefs.getLanguage());
        assertEquals("IN", prefs.getCountry());
        assertEquals(LoginLandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownAppOfflineGetsRetryAndExitAndRetryReachesLogin() {
        KSplashActivity activity = launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // A key that is not the app's own, combined with no network, leads to the error dialog
        // rather than straight to login.
        activity.presenter.loadAppConfig(Integer.parseInt(AppUrls.Instance.appId()), "not-this-app");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.network_connection_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button is the retry; after idling, login starts with country code IN and
        // guest login 1, and the default of -1 would show the extra was missing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginLandingActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("IN", login.getStringExtra(LoginLandingActivity.PARAM_COUNTRY_CODE));
        assertEquals(1, login.getIntExtra(LoginLandingActivity.PARAM_GUEST_LOGIN_ENABLED, -1));
    }

    @Test
    public void theInstallReferrerIsHandedToTheUtmService() {
        // The receiver is called directly with the application context; no activity is involved.
        Context context = RuntimeEnvironment.getApplication();

        // The referrer string is passed through unchanged: the started service receives it under
        // PARAM_UTM_DATA with the action ACTION_SAVE_UTM.
        new UtmReceiver().onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=school&utm_medium=poster"));

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UtmUpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("ACTION_SAVE_UTM", service.getAction());
        assertEquals("utm_source=school&utm_medium=poster", service.getStringExtra("PARAM_UTM_DATA"));
    }
}
